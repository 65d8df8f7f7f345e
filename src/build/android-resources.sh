#!/bin/bash
# Runs in target/ during generate-sources. Maven puts no AAR on a class path, so each AAR that
# copy-dependencies left in aar-files/ is unpacked: its classes go to classes/, and aapt makes R
# for the app and for every AAR that has resources.
# Usage: android-resources.sh <project dir> <framework-res.apk>
set -e
rm -rf aar
mkdir -p aar classes generated-sources/r
res=()
packages=
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -q -o "$d/classes.jar" -d classes -x 'META-INF/*'
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" "${res[@]}" \
  -I "$2" -J generated-sources/r -F resources.ap_ --extra-packages "${packages#:}"
