#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and builds the resource package that Robolectric loads
# (target/resources.ap_) with Debian's aapt, plus the R classes of the libraries that read their own.
# Run by Maven in generate-sources; see "Build notes" in the README.
set -euo pipefail
t=target
gen=$t/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk
libraries=androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.media:androidx.recyclerview:com.google.android.exoplayer2.ui

rm -rf "$t/aar-unpacked" "$t/aar-test-classes" "$gen"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/aar-test-classes" "$gen"

unpack() { # unpack AARS_DIR CLASSES_DIR
    for aar in "$1"/*.aar; do
        dir=$t/aar-unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}
unpack "$t/aar" "$t/classes"
unpack "$t/aar-test" "$t/aar-test-classes"

# aapt1 does not know the <id name="..."/> shorthand that some AARs use.
grep -rl '<id name=' "$t"/aar-unpacked/*/res/values* 2>/dev/null | xargs -r sed -i 's/<id name=/<item type="id" name=/g'

res_dirs=()
for dir in "$t"/aar-unpacked/*/res; do
    [ -d "$dir" ] && res_dirs+=(-S "$dir")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_dirs[@]}" -J "$gen" --custom-package androidx.core \
    --extra-packages "$libraries" -F "$t/resources.ap_"

# aapt1 wants attr as type 1; the committed R has anim there. public.xml pins them the other way
# round and this swaps them back.
java tools/SwapResTypes.java "$t/resources.ap_" "$gen"
