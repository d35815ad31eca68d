#!/usr/bin/env bash
# Usage: scripts/aapt-package.sh <android-platform.jar|framework-res.apk>
# Run from the project root (Maven runs it in generate-sources, after
# dependency:copy-dependencies has put the AAR files in target/aar-files and target/test-aar-files).
#  - unzips every AAR to target/aars/<name>/ (test AARs to target/test-aars/<name>/)
#  - puts every unpacked AAR's classes.jar (and libs/*.jar) into target/classes
#  - puts unpacked test AARs' classes into target/test-classes
#  - runs aapt over src/main/res + every AAR's res/ -> R.java (final ids) + target/resources.ap_
set -euo pipefail
PLATFORM="$1"
T=target
AARS=$T/aars
TEST_AARS=$T/test-aars
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$AARS" "$TEST_AARS"

unpack_aars() {   # $1 = folder of .aar files, $2 = folder to unzip them into
  local f n
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    rm -rf "$2/$n" && mkdir -p "$2/$n"
    unzip -qo "$f" -d "$2/$n"
  done
}
unpack_aars "$T/aar-files" "$AARS"
unpack_aars "$T/test-aar-files" "$TEST_AARS"

extract_classes() {   # $1 = unpacked AAR dir, $2 = destination classes dir
  local d="$1" out="$2" j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # leave out META-INF (jar manifests, *.version files). unzip exits 11 when nothing was extracted
    # or the exclusion matched nothing (e.g. support-v4's classes.jar holds only META-INF): not an error.
    unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
}

res_args=(-S src/main/res)
pkgs=()
for d in "$AARS"/*/; do
  d=${d%/}
  extract_classes "$d" "$T/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
for d in "$TEST_AARS"/*/; do
  [ -d "$d" ] && extract_classes "${d%/}" "$T/test-classes"
done

# the player SDK's R (its resources stand in src/main/res beside the app's)
pkgs+=(tv.velbedex.player)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  "${res_args[@]}" "${assets[@]}" \
  -I "$PLATFORM" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"
# the app keeps its own ng.gov.von.Manifest (the C2DM permission): drop aapt's copy of it
rm -f "$GEN/ng/gov/von/Manifest.java"
