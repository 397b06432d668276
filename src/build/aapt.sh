#!/usr/bin/env bash
# Unpacks each aar that Maven copied to target/aar, puts its classes on the class path
# (target/classes), and builds R and the resource apk with Debian's aapt from src/main and the aars.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/generated-sources/r"
args=()
packages=(app.lib)
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
