#!/usr/bin/env bash
# Links the app's resources with those of its AAR libraries: R classes and the resource APK; puts the AARs' classes on the class path.
set -e
t=target; res=(-S src/main/res)
# The app's own R packages (the code imports each), then those of the AARs.
pk=(com.ixledor.gta com.rennonex.app com.torvanor.iagent com.fyber.fairbid.sdk ie.nordavex.extremepush)
for a in $t/aar/*.aar; do
  d=$t/aar/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d" $t/classes; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A src/main/assets --extra-packages "$(IFS=:; echo "${pk[*]}")" --custom-package resources \
  -J $t/generated-sources/r -F $t/resources.ap_
# AARs that only the tests use (androidx.test monitor for Robolectric): their classes go on the test class path.
for a in $t/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$a")" ] && continue
  mkdir -p $t/test-classes; unzip -qo "$a" classes.jar -d $t/aar-test/x && unzip -qo $t/aar-test/x/classes.jar -d $t/test-classes; rm -rf $t/aar-test/x
done
