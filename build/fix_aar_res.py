#!/usr/bin/env python3
"""Rewrites an unzipped AAR's res/ folder so that Debian's aapt (v1) reads it (shared/BUILD-NOTES.md):
<id name="x"/> becomes <item type="id" name="x"/>; the API 31 attribute android:lStar is dropped;
a fraction dimen is written as an item; a format given on an android: attribute in a styleable is dropped; aapt2 macros are put in place of
their @macro/ references and their definitions removed; folders for APIs above 29 are dropped and
layouts define the ids that they name."""
import pathlib, re, shutil, sys

res = pathlib.Path(sys.argv[1])
for d in list(res.iterdir()):
    v = re.search(r'-v(\d+)$', d.name)
    if v and int(v.group(1)) > 29:  # the framework that aapt links against is API 29
        shutil.rmtree(d)
files = list(res.rglob('*.xml'))
macros = {}
for f in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text(encoding='utf-8')):
        macros[name] = value.strip()
for f in files:
    text = f.read_text(encoding='utf-8')
    new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
    new = re.sub(r'\s*android:lStar="[^"]*"', '', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
    new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], new)
    if f.parent.name.split('-')[0] != 'values':
        new = new.replace('"@id/', '"@+id/')  # aapt v1 wants an id defined before a reference to it
    if new != text:
        f.write_text(new, encoding='utf-8')
