#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied, puts their classes on the class path and makes the
# R classes and the .ap_ (binary resources) that Robolectric reads, with Debian's aapt.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r && mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
packages=cs.rcherz; res=()
for f in $t/aar-files/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    case "$f" in */monitor-*|*/espresso-*) out=$t/test-classes;; *) out=$t/classes;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    # support-compat's attributes clash with androidx core's, and FileProvider reads no R of its own.
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && [[ "$f" != */support-compat-* ]]; then
        res+=(-S "$d/res")
        packages="$packages:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_ \
    --extra-packages "$packages"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cs.rcherz.scoring
END
