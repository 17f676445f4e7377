#!/bin/bash
# Puts each AAR's classes on the class path (target/classes), compiles all resources with aapt into
# target/res.apk, makes R for the app and every library package, and tells Robolectric where they are.
# AndroidX AARs (brought by play-services) clash with the support library's resources in aapt, so
# their res/ is left out; their R classes are still made.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target; S=(-S src/main/res); P=()
for f in "$T"/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && [[ $d != */androidx.* ]] && S+=(-S "$d/res")
  [ -s "$d/R.txt" -o -d "$d/res" ] && P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -rf "$T/r"; mkdir -p "$T/r" "$T/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" -F "$T/res.apk" \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.galsalin.zpro\n' \
  "$T/res.apk" "$PWD/src/main/AndroidManifest.xml" > "$T/classes/com/android/tools/test_config.properties"
