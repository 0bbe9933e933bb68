#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Maven puts no AAR on a class path, so this unpacks
# each library AAR's classes into target/classes (androidx.test's monitor into target/test-classes),
# then has Debian's aapt make R.java for the app and the libraries, and the resource apk that
# Robolectric reads (with the assets).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # aar, classes dir
    local d="$t/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

res=() packages=()
for aar in "$t"/aars/*.aar; do
    unpack "$aar" "$t/classes"
    d="$t/aar/$(basename "$aar" .aar)"
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$t"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/resources.ap_"
