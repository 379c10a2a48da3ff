#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. Unpacks the AARs that Maven copied to target/aars (their
# classes onto the class path: target/classes, androidx.test's into target/test-classes), then
# compiles the libraries' and the app's resources with aapt2 and links them into the resource apk
# that Robolectric loads, writing R for the app and for each library package that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
OUT=$T/aar-unpacked
FLAT=$T/aapt-flat
mkdir -p "$OUT" "$FLAT" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

packages=()
res_args=()
while IFS= read -r aar; do
    name=$(basename "$aar" .aar)
    dir=$OUT/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        dest=$T/classes
        case "$aar" in */androidx/test/*) dest=$T/test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$FLAT/$name.zip"
        fi
        touch "$dir/.done"
    fi
    if [ -f "$FLAT/$name.zip" ]; then
        res_args+=(-R "$FLAT/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done < <(find "$AARS" -name '*.aar' | sort)

# The app's resources, linked last so that they win.
rm -f "$FLAT/app.zip"
aapt2 compile --dir src/main/res -o "$FLAT/app.zip"
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
rm -f "$T/app-res.ap_"
aapt2 link -o "$T/app-res.ap_" -I "$T/android-link.jar" \
    --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --java "$T/generated-sources/r" --custom-package com.app.nightmode.darkmode \
    --extra-packages "$extra" --auto-add-overlay \
    "${res_args[@]}" -R "$FLAT/app.zip" 2>&1 | grep -v "Unknown chunk type '200'" || true
test -f "$T/app-res.ap_"
