#!/usr/bin/env bash
# Build step (generate-sources): Maven puts no AAR on a class path, so this unpacks each AAR that
# maven-dependency-plugin copied into target/aar, puts its classes into target/classes, and runs
# Debian's aapt once over the app's and the AARs' resources: R.java for every package into
# target/generated-sources/r, the compiled resources into target/resources.ap_, and the
# test_config.properties through which Robolectric finds the manifest and those resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    touch "$d/.unpacked"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
# aapt writes into a folder of its own; only changed R.java files are moved into place, so that a
# build running beside this one never reads a half-written file.
tmp=$(mktemp -d "$t/aapt.XXXXXX")
mkdir -p "$tmp/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$tmp/r" -F "$tmp/resources.ap_"
(cd "$tmp/r" && find . -name R.java) | while IFS= read -r f; do
  if ! cmp -s "$tmp/r/$f" "$t/generated-sources/r/$f"; then
    mkdir -p "$(dirname "$t/generated-sources/r/$f")"
    mv "$tmp/r/$f" "$t/generated-sources/r/$f"
  fi
done
# Debian's aapt refuses asset names that are not ASCII (the help icons carry their service's
# Chinese name), so the assets are added to the package with jar instead.
[ -d src/main/assets ] && jar -u -M -f "$tmp/resources.ap_" -C src/main assets
mv "$tmp/resources.ap_" "$t/resources.ap_"
rm -rf "$tmp"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.pelledor.lunci
PROPS
