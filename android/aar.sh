#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars-*.txt, nearest first), puts their classes on the class paths
# (main: target/classes, test only: target/aar-test-classes) and runs aapt over src/main/res and every AAR's res/:
# R sources in target/generated-sources/r, the resource package target/app.ap_ that Robolectric loads.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
stamp=$( { cat "$T/aars-main.txt" "$T/aars-test.txt"; find src/main/res src/main/assets src/main/AndroidManifest.xml android/aar.sh -type f -printf '%p %T@ %s\n' 2>/dev/null | sort; } | md5sum | cut -d' ' -f1)
if [ -f "$T/aapt.stamp" ] && [ "$(cat "$T/aapt.stamp")" = "$stamp" ] && [ -f "$T/app.ap_" ] && [ -d "$T/classes/android" ]; then
  exit 0
fi
rm -rf "$T/aars" "$T/generated-sources/r" "$T/aar-test-classes"
mkdir -p "$T/aars" "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/robolectric-config/com/android/tools"
unpack_classes() { # aar-dir dest
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
  done
  return 0
}
res_args=(-S src/main/res)
packages=()
IFS=':' read -r -a main_aars <<< "$(cat "$T/aars-main.txt")"
IFS=':' read -r -a test_aars <<< "$(cat "$T/aars-test.txt")"
for aar in "${main_aars[@]}"; do
  [ -n "$aar" ] || continue
  d="$T/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$T/classes"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] || continue
  case ":$(cat "$T/aars-main.txt"):" in *":$aar:"*) continue ;; esac
  d="$T/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$T/aar-test-classes"
done
packages+=(com.cyvolio.vodplayer com.eltetix.app.common com.xl.basic.push com.xl.share)
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" \
  -A src/main/assets -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/app.ap_"
cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.eltetix.videobox
PROPS
echo "$stamp" > "$T/aapt.stamp"
