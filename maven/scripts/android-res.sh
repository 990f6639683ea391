#!/usr/bin/env bash
# Runs inside `mvn` (module app, phase generate-sources), from the module dir; $1 = src/main (manifest, res, assets).
# Input : target/aars/*.aar (every AAR of the app, copied by maven-dependency-plugin:copy-dependencies)
# Output: target/generated-sources/r/**/R.java  R of the app + of every AAR package (--extra-packages)
#         target/resources.ap_                  compiled res + manifest + assets (Robolectric binary mode)
#         target/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
MAIN="$1"; T="$(pwd)/target"
MANIFEST="$MAIN/AndroidManifest.xml"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
FRAMEWORK_API="${FRAMEWORK_API:-29}"   # Debian's android-framework-res is Android 10
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-res.sh: needs Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1; }
x() { if command -v unzip >/dev/null; then unzip -qo "$1" "${@:3}" -d "$2" || [ $? = 11 ]; else (mkdir -p "$2" && cd "$2" && jar xf "$1" "${@:3}"); fi; }

# 1. unpack res/, assets/, manifest and R.txt of every AAR
for aar in "$T"/aars/*.aar; do
  d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"; x "$aar" "$d" 'res/*' 'assets/*' AndroidManifest.xml R.txt
done

# 2. AARs are built by aapt2; rewrite the few aapt2-only forms that Debian's aapt (v1) rejects
for v in "$T"/aars/*/res/values*/*.xml; do
  [ -f "$v" ] || continue
  grep -q '<macro ' "$v" && { echo "android-res.sh: $v uses <macro> (aapt2 only): pick an older library version" >&2; exit 1; }
  sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' "$v"
done
# drop dirs qualified for an API above framework-res.apk's (-v30 and up): they refer to framework
# resources that API 29 lacks (@android:color/system_*, ...); the unqualified values stay
for r in "$T"/aars/*/res/*-v*; do
  lvl=$(sed -nE 's/.*-v([0-9]+)$/\1/p' <<<"$r"); [ -n "$lvl" ] && [ "$lvl" -gt "$FRAMEWORK_API" ] && rm -rf "$r"
done
# aapt2 accepts forward references to ids that a later @+id creates; aapt v1 does not
for f in "$T"/aars/*/res/layout*/*.xml; do [ -f "$f" ] && sed -i 's#="@id/#="@+id/#g' "$f"; done

# 3. res dirs (app first = highest priority) and the packages that need an R class
RES_ARGS=(-S "$MAIN/res"); PKGS=()
for d in "$T"/aars/*/; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && { [ -d "$d/res" ] || [ -s "$d/R.txt" ]; } && PKGS+=("$pkg")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# 4. assets: AARs', then the app's (app wins)
ASSETS="$T/merged-assets"; rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for d in "$T"/aars/*/assets; do [ -d "$d" ] && cp -r "$d"/. "$ASSETS"/; done
[ -d "$MAIN/assets" ] && cp -r "$MAIN/assets"/. "$ASSETS"/

# 5. aapt: R.java for the app package and every library package, and the resource APK
GEN="$T/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
APK="$T/resources.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" -A "$ASSETS" \
  -J "$GEN" -F "$APK" --extra-packages "$EXTRA"

# 6. tell Robolectric where the APK is (same file the usual Android build writes for unit tests)
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
CFG="$T/generated-test-resources/robolectric/com/android/tools"; mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<CFGEOF
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
CFGEOF
echo "android-res.sh: ${#PKGS[@]} library R packages, $(( ${#RES_ARGS[@]} / 2 - 1 )) library res dirs, APK $APK"
