#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt) and runs
# Debian's aapt to make R and the resource table. Called by the pom in generate-sources.
set -euo pipefail
T="$1"; cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
jar() { unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; } # 11: only META-INF inside
unpack() { # aar-folder classes-folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
    if [ -f "$d/classes.jar" ]; then jar "$d/classes.jar" "$2"; fi
    for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then jar "$j" "$2"; fi; done
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
res=(); pkgs="com.example.kingsunlibrary"
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/aapt" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
