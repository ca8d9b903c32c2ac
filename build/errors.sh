#!/usr/bin/env bash
# Compiles every source file, those still outside the build too, and lists the errors by file:
# kotlinc's (through Maven) and javac's. Usage: build/errors.sh [PATH-PREFIX] (default: all files)
# Output: target/errors/kotlin.txt, target/errors/java.txt, and a count per file on stdout.
set -uo pipefail
cd "$(dirname "$0")/.."
prefix=${1:-}
out=target/errors
mvn -B -q -Dstyle.color=never -Pall generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null || exit 1
mkdir -p $out target/all-classes
mvn -B -Dstyle.color=never -Pall compile 2>&1 | grep -E '^\[ERROR\] file://.*\.kt:' | sed 's#^\[ERROR\] file://##' | sort -u > $out/kotlin.txt
find target/src-in target/generated-sources/r $(ls -d stubs/java 2>/dev/null) -name '*.java' > $out/files.txt
javac -nowarn -proc:none -XDshould-stop.ifError=FLOW -encoding UTF-8 -Xmaxerrs 1000000 -d target/all-classes \
  -cp "$(cat target/cp.txt):target/classes" @$out/files.txt > $out/java.txt 2>&1
{
  sed -n 's#^\([^:]*\.kt\):.*#\1#p' $out/kotlin.txt
  grep -E '^target/src-in/.*\.java:[0-9]+: error:' $out/java.txt | sed 's#:[0-9]*: error:.*##'
} | sed "s#^$PWD/##; s#^target/src-in/#src/main/java/#" | grep "^src/main/java/$prefix" | sort | uniq -c | sort -rn
