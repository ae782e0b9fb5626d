#!/bin/bash
# Unpacks the AARs that Maven copied (their classes onto the class path) and runs Debian's aapt
# over src/main/res and the AARs' resources: R classes for every package and the resource
# package that Robolectric reads.
set -e
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages="com.vellavo.aaf"
for aar in "$target"/aars/all/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$target/aars/unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    classes="$target/test-classes"
    [ -f "$target/aars/main/$name.aar" ] && classes="$target/classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ "$classes" = "$target/test-classes" ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
        case ":$packages:" in *":$package:"*) ;; *) packages="$packages:$package" ;; esac
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
