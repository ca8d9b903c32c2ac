#!/usr/bin/env bash
# Unzips the AARs that Maven copied to TARGET/aars (classes into TARGET/classes, resources into
# TARGET/aar-res) and makes R and TARGET/resources.ap_ with Debian's aapt (shared/BUILD-NOTES.md).
# Usage: build/resources.sh TARGET EXTRA_R_PACKAGES
set -euo pipefail
target=$1
extra=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar-res"
res_args=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    case "$name" in
      support-*) rm -rf "$dir/res" ;;  # the old support library gives classes only: androidx has its resources
      *) [ -d "$dir/res" ] && python3 build/fix_aar_res.py "$dir/res" ;;
    esac
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -F "$target/resources.ap_"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, whose attribute (API 31) was
# dropped above: point it at the app's own lStar so that colour selectors inflate.
find "$target/generated-sources/r" -name R.java -exec sed -i \
  's/^\( *public static final int ColorStateListItem\)_lStar = \([0-9]*\);/&\n\1_android_lStar = \2;/' {} +
