#!/bin/sh
# Usage: android-prep.sh <basedir> <builddir>. Runs after dependency:copy-dependencies put
# main AARs in <builddir>/aars/*.aar and test AARs in <builddir>/test-aars/*.aar.
set -eu
B=$1; T=$2
for f in "$T"/aars/*.aar "$T"/test-aars/*.aar; do rm -rf "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"; done
FW=/usr/share/android-framework-res/framework-res.apk
# 1. AAR classes.jar (+ libs/*.jar) -> class dirs (main AARs: target/classes, test AARs: target/test-classes)
jars() { for a in "$1"/*/; do for j in "$a"classes.jar "$a"libs/*.jar; do [ -f "$j" ] && echo "$j" || true; done; done; }
mkdir -p "$T/classes" "$T/test-classes"
for j in $(jars "$T/aars");      do unzip -qo "$j" -d "$T/classes"     ; done
for j in $(jars "$T/test-aars"); do unzip -qo "$j" -d "$T/test-classes"; done
# 2. aapt: the stand-in overlay (stubs/res) first, then the app res (both win over AARs), then every AAR's res as auto-added overlay; R.java for app + each AAR package
S=""; P=""
for a in "$T"/aars/*/; do
  [ -d "${a}res" ] || continue
  S="$S -S ${a}res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${a}AndroidManifest.xml" | head -1)"
done
P=$(echo "${P#:}" | tr ':' '\n' | sort -u | paste -sd:)
mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/stubs/res" -S "$B/src/main/res" $S \
  -I "$FW" -J "$T/generated-sources/aapt" -F "$T/resources.ap_" --extra-packages "$P"
# 3. Tell Robolectric (binary resources mode) where manifest + compiled resources are
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zensavan.hotviralvideos
P
