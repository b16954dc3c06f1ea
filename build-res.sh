#!/bin/sh
# generate-sources step, run by exec-maven-plugin after dependency:copy-dependencies has put
# every resolved AAR into target/aar/<scope>/*.aar. It
#  1. extracts the AARs and puts their classes.jar contents into target/classes
#     (test-scoped AARs, e.g. androidx.test:monitor from Robolectric, into target/test-classes),
#  2. compiles app + library resources with aapt v1 into target/resources.ap_, writing R.java for
#     the app and for every library package whose bytecode references its R class,
#  3. writes Robolectric's com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
B=$PWD/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=yz.traffic.com.traffictrain

rm -rf "$B/aar-x" "$B/generated-sources/r"
mkdir -p "$B/aar-x" "$B/generated-sources/r" "$B/classes" "$B/test-classes/com/android/tools"

RES="-S src/main/res"
for aar in "$B"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d="$B/aar-x/$scope/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  case $scope in test) out="$B/test-classes" ;; *) out="$B/classes" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; unzip -p "$j" >> "$B/aar-x/bytecode.bin"; fi
  done
  if [ "$scope" != test ] && [ -d "$d/res" ]; then
    # aapt v1 rejects some aapt2-era forms found in newer AARs: <id name=../>, a format= on an
    # android: attr in a declare-styleable, and forward @id/ references in layouts
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    RES="$RES -S $d/res"
  fi
done

# library packages whose R class is used by library code (R classes are not shipped in AARs)
PKGS=""
for m in "$B"/aar-x/compile/*/AndroidManifest.xml "$B"/aar-x/runtime/*/AndroidManifest.xml; do
  [ -f "$m" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)
  if grep -aqF "$(echo "$pkg" | tr . /)/R\$" "$B/aar-x/bytecode.bin"; then PKGS="$PKGS:$pkg"; fi
done

# app res first: later -S dirs are overlays (earlier wins); --auto-add-overlay adds their new resources
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  $RES \
  --extra-packages "${PKGS#:}" \
  -J "$B/generated-sources/r" \
  -F "$B/resources.ap_"

# copy-dependencies never deletes files; drop the staging dir so old AAR versions cannot linger
rm -rf "$B/aar" "$B/aar-x/bytecode.bin"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
