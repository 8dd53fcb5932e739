#!/usr/bin/env bash
# Unpacks the classes of each AAR into target/classes and has Debian's aapt make every R and the
# resource table that Robolectric reads (target/resources.ap_, test_config.properties).
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qqo "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
  if [ -d "$d/res" ]; then sed -i -E '/android:lStar/d; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<id name=("[^"]*")( ?/>|></id>)#<item type="id" name=\1/>#g' "$d"/res/values*/*.xml 2>/dev/null || true; res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
for a in $T/test-aars/*.aar; do unzip -p "$a" classes.jar > $T/test.jar && unzip -qqo $T/test.jar -d $T/test-classes -x 'META-INF/*'; done
# The R packages that the code imports beside the app's own (com.hihonor.ouc).
pkgs+=(com.hihonor.uimodule update.config res resources com.hihonor.uikit.hwrecyclerview com.hihonor.uikit.hwdotspageindicator
  com.hihonor.uikit.hwarcbutton com.hihonor.uikit.hnblurbasepattern com.hihonor.uikit.watch.hwswitch com.hihonor.uikit.watch.hwscrollview
  com.hihonor.uikit.watch.hwrecyclerview com.hihonor.uikit.watch.hwbutton com.hihonor.uikit.tv.hwswitch com.hihonor.uikit.tv.hwrecyclerview
  com.hihonor.uikit.tv.hwlistpattern com.hihonor.uikit.tv.hwimageview)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.hihonor.ouc
P
