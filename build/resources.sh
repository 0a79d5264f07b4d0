#!/bin/bash
# Build step run by Maven (exec plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into the build output,
# runs Debian's aapt for the R classes and the resource package, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

RES_ARGS=()
PACKAGES=si.quasara.android.commons
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
        done
        # Debian's aapt reads <item type="id" name="x"/> only
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*/values*' -exec \
                sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ]; then
        RES_ARGS+=(-S "$dir/res")
        pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
    fi
done

GEN=$T/aapt-gen
rm -rf $GEN && mkdir -p $GEN
aapt package -f -m -J $GEN -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    --auto-add-overlay --extra-packages "$PACKAGES" -I $FRAMEWORK -F $T/androidpos.ap_

# copy only what changed, so that a changed R recompiles its users and an unchanged one does not
(cd $GEN && find . -name '*.java') | while read -r f; do
    if ! cmp -s "$GEN/$f" "$T/generated-sources/r/$f"; then
        mkdir -p "$(dirname "$T/generated-sources/r/$f")"
        cp "$GEN/$f" "$T/generated-sources/r/$f"
    fi
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/androidpos.ap_
android_custom_package=si.quasara.androidpos
PROPS
