#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied
# the main AARs to target/aar and the test AARs to target/aar-test. It
#  1. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or
#     target/test-classes (test), so kotlinc/javac/surefire see them with no classpath tricks;
#     *.kotlin_module files are renamed per AAR so two AARs can never overwrite each other's;
#  2. runs aapt once over src/main/res + every AAR's res/ -> target/resources.ap_ (binary
#     resources + assets for Robolectric) and R.java with final ids for the app package and
#     for every AAR package that has resources (androidx.core.R, androidx.compose.ui.R, ...);
#     compiles those R classes into target/classes;
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resource mode;
#  4. makes the stand-in servers' key pair (target/stubs.p12), whose certificate names every host in
#     stubs/hosts; surefire trusts it, so the app's https URLs reach the stand-ins on 127.0.0.1.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aar-x" "$T/r" && mkdir -p "$T/r" "$T/aar-x" "$T/tmp" "$T/classes/META-INF" "$T/test-classes/META-INF"
res=() pkgs=()
for src in aar aar-test; do
  out=$T/classes; [ "$src" = aar-test ] && out=$T/test-classes
  for aar in "$T/$src"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar) x=$T/aar-x/$n
    unzip -qo "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] || continue
      # classes (META-INF left out: only *.version and *.kotlin_module files there, the latter copied below;
      # kotlinc needs them to find top-level functions such as setContent). unzip exits 11 = only META-INF.
      unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
      for m in $(zipinfo -1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null); do
        unzip -p "$j" "$m" > "$out/META-INF/$n-$(basename "$m")"
      done
    done
    [ -d "$x/res" ] && res+=(-S "$x/res")
    [ -s "$x/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  done
done

# Two fixes for aapt 1 (API 29 framework): it predates aapt2's <id name="x"/> shorthand, and it
# can't link framework attrs newer than API 29 (androidx.core's styleable ColorStateListItem uses
# android:lStar, API 31): that one becomes a local attr android_lStar, which yields the same R field
# name (R.styleable.ColorStateListItem_android_lStar) so androidx.core's bytecode still links.
find "$T/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's|<id name="([^"]+)" */>|<item name="\1" type="id"/>|g' \
  -e 's|<attr name="android:lStar" */>|<attr name="android_lStar" format="float"/>|g' {} +

extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -I "$FW" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -F "$T/resources.ap_" -J "$T/r" --extra-packages "$extra"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
EOF
[ -f "$T/stubs.p12" ] || keytool -genkeypair -keystore "$T/stubs.p12" -storetype PKCS12 -storepass changeit \
  -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
  -ext "SAN=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)"
echo "android-prep: $(( ${#res[@]} / 2 )) AAR res dirs; R classes for $APP_PKG:$extra"
