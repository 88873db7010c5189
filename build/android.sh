#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in `initialize`):
# unpacks the AARs that maven-dependency-plugin copied, links the app's sources (less $1, the pom's exclude list)
# into target/app-src, compiles the resources with Debian's aapt v1 and the R classes with javac.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar folder, $2 class output, $3 res output
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); tmp=$T/aar-x/$name
    rm -rf "$tmp"; mkdir -p "$tmp"; unzip -qo "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qqo "$jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
    done
    if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
      rm -rf "$3/$name"; mkdir -p "$3/$name"; cp -r "$tmp/res" "$3/$name/res"
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$3/$name/package"
    fi
  done
}
unpack $T/aar/main $T/classes $T/aar-res
unpack $T/aar/test $T/test-classes $T/aar-res-test

# aapt v1 rewrites (see shared/BUILD.md)
grep -rl '<id name=' $T/aar-res $T/aar-res-test 2>/dev/null | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
grep -rl 'android:lStar' $T/aar-res $T/aar-res-test 2>/dev/null | xargs -r sed -i 's/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g; s/android:lStar/android_lStar/g'

# the app's sources less the excluded ones
rm -rf $T/app-src; mkdir -p $T; cp -rs "$PWD/src/main/java" $T/app-src
for f in ${1:-}; do rm -f "$T/app-src/$f"; done

# resources
S=(); P=()
for d in $T/aar-res/* $T/aar-res-test/*; do S+=(-S "$d/res"); P+=("$(cat "$d/package")"); done
gen=$T/generated-sources/r; rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${S[@]}" --extra-packages "$(IFS=:; echo "${P[*]}")" -J "$gen" -F $T/resources.ap_ >/dev/null
rm -f "$gen/io/drarino/turbo/R.java"   # the committed R.java is the app's R
find "$gen" -name R.java > $T/r-sources.txt
javac -nowarn -d $T/classes @$T/r-sources.txt
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=io.drarino.turbo
PROPS
