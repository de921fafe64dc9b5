#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AndroidX AARs' classes on the class paths,
# links the manifest and resources with Debian's aapt (R.java + resources.ap_), writes Robolectric's
# test_config.properties and builds the native core with Debian's cargo.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = folder of AARs, $2 = class output folder, $3 = folder for their res
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$3/$name"
    [ -f "$out/.done" ] && [ "$out/.done" -nt "$aar" ] && continue
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' 'libs/*' -d "$out" 2>/dev/null || true
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -x "META-INF/MANIFEST.MF" -d "$2" || [ $? = 11 ]; fi
    done
    if [ -d "$out/res" ]; then
      # aapt v1 reads neither aapt2's <id name=".."/> nor the lStar attribute Debian's framework lacks.
      find "$out/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i \
        -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\/>/d' -e '/<attr name="lStar"/,/<\/attr>/d' -e '/android:lStar/d' -e '/"lStar"/d'
    fi
    touch "$out/.done"
  done
}

mkdir -p "$t/classes" "$t/test-classes" "$t/aar" "$t/generated-sources/r"
unpack "$t/aars/main" "$t/classes" "$t/aar"
for aar in "$t"/aars/all/*.aar; do
  [ -e "$t/aars/main/$(basename "$aar")" ] || { mkdir -p "$t/aars/test"; cp -u "$aar" "$t/aars/test/"; }
done
unpack "$t/aars/test" "$t/test-classes" "$t/aar-test"

# Resources: the app's with every AAR's, one R class per package.
args=(); pkgs=()
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" -I "$fw" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

# Robolectric reads the app's manifest and linked resources.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.bravefen.inkwell
CFG

# The native core (libinkwell_ffi.so), found by JNA through jna.library.path.
if [ -f "$base/src/main/rust/Cargo.toml" ]; then
  (cd "$base/src/main/rust" && CARGO_TARGET_DIR="$t/rust" /usr/bin/cargo build --release --offline -q)
fi
