#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources:  aapt.sh <module basedir> <app package> <project root>
# Needs Debian packages aapt (10.0.0+r36) and android-framework-res (API 29 framework-res.apk), and unzip.
set -euo pipefail
BASE=$1
APP_PKG=$2
SRC=$3/src/main
T=$BASE/target
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
ASSETS=$T/merged-assets
CFG_DIR=$T/test-classes/com/android/tools

rm -rf "$GEN" "$ASSETS" "$T/aar" "$T/aar-test-classes"
mkdir -p "$GEN" "$ASSETS" "$T/aar" "$T/aar-test-classes" "$CFG_DIR"

# 1. explode the AARs copied by maven-dependency-plugin (their classes are in module android-libs)
for f in "$T"/aar-files/main/*.aar; do
  unzip -qo "$f" -d "$T/aar/$(basename "$f" .aar)"
done
# test-only AARs: classes -> target/aar-test-classes (surefire additionalClasspathElements)
for f in "$T"/aar-files/test/*.aar; do
  [ -f "$f" ] || continue
  d=$(mktemp -d); unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/aar-test-classes"
  rm -rf "$d"
done

# 2. AARs are built for aapt2; aapt (v1) rejects three of their idioms:
#  <id name="x"/> in values                                  -> "Found tag id where item is expected"
#  <attr format="float" name="android:alpha"/> in a styleable -> "Attribute "android:alpha" has already been defined"
#  a layout using @id/x before any @+id/x                     -> "No resource found that matches the given name"
find "$T/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
find "$T/aar" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

# 3. one -S per AAR that has resources (app first: leftmost wins), package of every AAR for --extra-packages
res_args=(-S "$SRC/res")
pkgs=()
for d in "$T"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
if [ -d "$SRC/assets" ]; then cp -r "$SRC/assets/." "$ASSETS/"; fi

# 4. R.java for the app and every AAR package + the binary resource apk Robolectric loads
aapt package -f -m --auto-add-overlay \
  -M "$SRC/AndroidManifest.xml" \
  -I "$FW" \
  "${res_args[@]}" \
  -A "$ASSETS" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || { cat "$T/aapt.log" >&2; exit 1; }

# 5. what Robolectric's binary-resources mode reads from the test class path
cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$SRC/AndroidManifest.xml
android_merged_assets=$ASSETS
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files from $(( ${#res_args[@]} / 2 )) res dirs"
