#!/usr/bin/env bash
# Android build steps that Maven lacks (run by exec-maven-plugin at generate-sources):
# unzips the AARs that maven-dependency-plugin copied into <build>/aars/{main,test}, puts their
# classes on the class paths (main AARs into classes, test AARs into test-classes), runs Debian's
# aapt 1 to make R for the app and its libraries plus the resource apk, and writes the
# test_config.properties through which Robolectric finds the app.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=
for scope in main test; do
    classes=$build/classes
    [ "$scope" = test ] && classes=$build/test-classes
    mkdir -p "$classes"
    for aar in "$build"/aars/"$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$build/aars/main/$name.aar" ] && continue
        dir=$build/aar/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
            res_args+=(-S "$dir/res")
            packages+=${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        fi
    done
done
rm -rf "$build/generated-sources/r"
mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$root/src/main/res" "${res_args[@]}" -J "$build/generated-sources/r" \
    --extra-packages "$packages" -F "$build/resources.ap_"
mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.onlinehindiclass
PROPS
