#!/bin/bash
# Called by the pom in generate-sources: unpacks the AARs that Maven copied to target/aars, puts
# their classes on the class path (target/classes), makes R for the app and every library package
# plus the resource package with aapt, and writes the file that tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    touch "$d/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # AndroidX repeats the support library's resources under the same names: its R classes are
  # made from those, and its own copies are left out, since aapt refuses the duplicates.
  [ -d "$d/res" ] && [[ $pkg != androidx.* ]] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/applockone.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/applockone.ap_
android_custom_package=com.quamevo.applockone
PROPS
