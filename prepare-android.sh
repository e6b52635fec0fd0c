#!/bin/bash
# Unpacks the support library's AARs (Maven puts none on a class path) and runs aapt,
# which writes R for the app, the library's R packages and the support packages.
set -e
out="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aar"
res=()
packages="com.zalmetix.library.res:com.zalmetix.library.resources:com.zalmetix.library.clientviewer"
for aar in "$out"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$out/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
    fi
    # androidx.test:monitor serves the tests only
    case "$name" in
        androidx.test.*) target="$out/test-classes" ;;
        *) target="$out/classes" ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target" && jar xf "$dir/classes.jar")
    fi
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] && [ "$target" = "$out/classes" ]; then
        res+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
