#!/bin/sh
# Run by Maven at generate-sources (argument: the JDK's include folder). Unpacks the AARs that
# copy-dependencies left in target/aar, links the app's and their resources with aapt into the R
# classes and the resource APK that Robolectric reads, and builds the native library's stand-in.
set -e
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native
RES="-S src/main/res"
PKGS=""
for aar in $T/aar/*/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/classes
    [ "$(basename "$(dirname "$aar")")" = test ] && out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ $out = $T/test-classes ] && continue
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -n 1)"
    if [ -d "$d"/res ]; then
        find "$d"/res -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        RES="$RES -S $d/res"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $RES \
    --extra-packages "${PKGS#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.velravo.ourhomemall
PROPS
gcc -shared -fPIC -I"$1" -I"$1"/linux stubs/native/android.c -o $T/native/libAndroid.so
