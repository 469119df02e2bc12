#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR that copy-dependencies left in target/aars,
# puts its classes into target/classes (test-only ones into target/test-classes), runs aapt over the
# app's and the AARs' resources to write R and target/resources.ap_, and tells Robolectric where
# they are. Usage: android-resources.sh FRAMEWORK_RES_APK
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for a in $t/aars/$kind/*.aar; do
    [ -e "$a" ] || continue
    [ $kind = test ] && [ -e "$t/aars/main/$(basename "$a")" ] && continue
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
    done
    [ $kind = main ] && [ -d "$d/res" ] && res+=(-S "$d/res")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.graphics.drawable:com.bumptech.glide
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.app.artiindia\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
