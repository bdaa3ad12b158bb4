#!/usr/bin/env bash
# Maven puts no AAR on a classpath. This unpacks those that maven-dependency-plugin copied into
# target/aars: their classes go to target/classes; their resources and the app's go through
# Debian's aapt into R classes and the resource apk that Robolectric reads.
set -e
t=target; fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/r $t/classes $t/resources.ap_; mkdir -p $t/aar $t/r $t/classes $t/lstar/res/values $t/test-classes/com/android/tools
res=(); pkgs=()
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*.SF' 'META-INF/MANIFEST.MF'; done
  if [ -d "$d/res" ]; then
    # Android 10's aapt rejects <id name=.../> and a format on android: attributes.
    find "$d/res" -name '*.xml' -exec perl -pi -e 's/<id name=/<item type="id" name=/g;
      s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# androidx.core 1.7+ uses android:lStar, which Android 10's framework-res lacks: a stub declares it.
echo '<manifest package="android"/>' > $t/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $t/lstar/res/values/attrs.xml
aapt package -f -x -M $t/lstar/AndroidManifest.xml -S $t/lstar/res -I $fw -F $t/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $fw -I $t/lstar.apk \
  -J $t/r --custom-package velrato.virtuagym.client.android --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_ 2>&1 | grep -v 'is beyond type entryCount' || true
test -f $t/resources.ap_
javac -nowarn -encoding UTF-8 -d $t/classes $(find $t/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=velrato.virtuagym.client.android\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
