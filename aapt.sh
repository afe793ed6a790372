#!/usr/bin/env bash
# Run by the build in target/: unpacks the AARs that maven-dependency-plugin copied to aars/,
# puts their classes into classes/ and makes R (for the app and each library package) and the
# resource apk that Robolectric reads with Debian's aapt.
set -e
app=$(dirname "$0")/src/main
res=(-S "$app/res")
pkgs=
mkdir -p classes generated-sources/r
for aar in aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs=$pkgs:$(grep -o 'package="[^"]*' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
