#!/usr/bin/env bash
# Puts the AARs that maven-dependency-plugin copied into target/aar on the class path, then runs
# Debian's aapt: R.java for the app and for each AAR package that has resources, and the resource apk
# (target/littlebabysitter.ap_) that Robolectric loads. Called by the pom in generate-sources.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()

unpack() { # unpack AAR CLASSES_DIR
    local dir="$target/aar-x/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    (cd "$dir" && jar xf "$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    rm -rf "$2/META-INF"
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

for aar in "$target"/aar/test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done
res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
done

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/littlebabysitter.ap_"
