#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# puts the classes of every AAR on the class path, links the app's and the libraries' resources
# with aapt2 into target/resources.apk, generates R for the app and each library package, and
# tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.telrania.superpowerseffects.photomontages
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/tmp"

libs=() pkgs=()
for scope in main test; do
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    out="$T/classes"
    if [ "$scope" = test ]; then
      [ -e "$T/aars/main/$name.aar" ] && continue
      out="$T/test-classes"
    fi
    if [ ! -e "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
      done
      if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
      fi
      touch "$dir/.done"
    fi
    if [ "$scope" = main ]; then
      [ -e "$dir/res.zip" ] && libs+=(-R "$dir/res.zip")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

aapt2 compile --dir src/main/res -o "$T/app-res.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v "^$APP_PKG$" | sort -u | paste -sd: -)
rm -rf "$T/generated-sources/r"
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml -A src/main/assets --auto-add-overlay \
  "${libs[@]}" -R "$T/app-res.zip" --java "$T/generated-sources/r" --extra-packages "$extra" \
  -o "$T/resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=$APP_PKG
PROPS
