#!/usr/bin/env bash
# Makes what the Android build makes and Maven can't: R for the code's packages and the AARs'
# packages, the resource apk and test_config.properties that Robolectric reads, and the NDK's
# libc++_shared.so, from Debian's libc++1. Called by the pom with the build folder.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/native" "$target/test-classes/com/android/tools" "$target/classes"

# The AARs' classes, as the compiler and the tests need them.
res=()
packages=(com.daldalor.polestar com.daldalor.rn.visioglobe com.visioglobe.visiomoveessential org.devio.rn.splashscreen)
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*')
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done

# The splash screen's res, less its alias of launch_screen: the app's own layout replaces it, as
# Gradle's resource merge does.
splash=$target/splash-res
rm -rf "$splash" && cp -r "$root/node_modules/react-native-splash-screen/android/src/main/res" "$splash"
rm "$splash/values/refs.xml"

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" --custom-package com.ixvilio.mybuilding \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -S "$root/src/main/res" -S "$root/stubs/res" -S "$splash" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.ixvilio.mybuilding
PROPS

libcxx=$(ls /usr/lib/*/libc++.so.1 | head -n 1)
ln -sf "$libcxx" "$target/native/libc++_shared.so"
