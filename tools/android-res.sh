#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml, exec-maven-plugin).
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. compiles app + library resources with Debian's aapt (aapt1) against API 29 framework-res.apk
#     -> target/generated-sources/r/**/R.java (app + every library package) and target/app.ap_
#  3. unzips the AARs' classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test)
#     because Maven never puts .aar artifacts on a class path
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=$(cd "$1" && pwd); T=$(mkdir -p "$2" && cd "$2" && pwd)
APP_PACKAGE=${3:-com.weldelin.keralaconnect}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: see README (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: see README (apt-get install aapt android-framework-res)" >&2; exit 1; }

unpack() { # zip dest
  mkdir -p "$2"
  if [ -z "${NO_UNZIP:-}" ] && command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && "${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}/bin/jar" xf "$1"); fi
}

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

RES_ARGS=(-S "$BASEDIR/src/main/res")
EXTRA_PKGS=()
for scope in main test; do
  classes_dir=$T/classes; [ $scope = test ] && classes_dir=$T/test-classes
  for aar in "$T/aar-files/$scope"/*.aar; do        # glob is sorted
    [ -f "$aar" ] || continue
    d=$T/aar/$scope/$(basename "$aar" .aar)
    unpack "$aar" "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unpack "$jar" "$classes_dir"; fi
    done
    rm -f "$classes_dir/META-INF/MANIFEST.MF"
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_ARGS+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      EXTRA_PKGS+=("$pkg")
    fi
  done
done

EXTRA=$(IFS=:; echo "${EXTRA_PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/app.ap_"
{ set +x; } 2>/dev/null

# copy-dependencies never deletes stale AARs (e.g. after a version bump); re-copied on every build
rm -rf "$T/aar-files"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PACKAGE
PROPS
