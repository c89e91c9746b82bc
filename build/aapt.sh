#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes), makes R with Debian's aapt
# and the resource package of each app (atletiek, voetbal), and Robolectric's test_config.properties.
set -euo pipefail
target=$1 android_jar=$2 packages=$3
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/assets"
res_args=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res_args+=(-S "$dir/res"); fi
done
for app in atletiek voetbal; do
  aapt package -f -m --auto-add-overlay -M "src/$app/AndroidManifest.xml" \
    --custom-package com.dordezo.clubassistent -S "src/$app/res" -S src/main/res "${res_args[@]}" \
    -I "$android_jar" --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/$app.ap_"
  config="$target/test-config/$app/com/android/tools"
  mkdir -p "$config"
  cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/$app/AndroidManifest.xml
android_resource_apk=$target/$app.ap_
android_merged_assets=$target/assets
android_custom_package=com.dordezo.clubassistent
PROPS
done
