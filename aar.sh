#!/bin/sh
# Called by Maven (generate-sources) after maven-dependency-plugin copied every AAR
# dependency (transitive and test ones included) to target/aar/*.aar.
# 1. unpack each AAR; its classes.jar (and libs/*.jar) go into target/classes, which is on
#    both the compile and the test class path;
# 2. one aapt run over the app's res/ plus every AAR's res/ generates R.java for the app
#    and for each library package that has resources, and packages target/app.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
T=${1:-target}
RES=""; PKGS=""
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -q "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" \
  -J $T/generated-sources/r -F $T/app.ap_
# aapt also writes Manifest.java for the <permission> the manifest declares; the project holds its own.
rm -f $T/generated-sources/r/com/torlaVio/Manifest.java
