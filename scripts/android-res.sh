#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/android-classes,
# runs aapt once over the app's and the AARs' resources (R classes and the resource apk that
# Robolectric reads), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=$top/target
classes=$out/android-classes
rm -rf "$out/aar" "$out/r" "$classes"
mkdir -p "$out/aar" "$out/r" "$classes"
res_args=() packages=()
for aar in "$out"/aars/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" -F "$out/resources.ap_" \
  --extra-packages "$extra"
find "$out/r" -name '*.java' > "$out/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$classes" @"$out/r-sources.txt"
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=cn.midedor.houseagent1
PROPS
