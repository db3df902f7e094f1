#!/usr/bin/env bash
# Run by pom.xml in generate-sources, after dependency:copy-dependencies has put the AARs into
# target/aar-files (compile+runtime) and target/aar-files-test (all scopes).
#  1. unzip every AAR's classes.jar (+ libs/*.jar) into target/classes (test-only AARs into
#     target/test-classes): that is how they get on Maven's class paths;
#  2. aapt (v1, Debian): R.java for the app and for every library package (same, final ids)
#     + target/resources.ap_ (the binary resources Robolectric loads);
#  3. the view-binding classes of the app's layouts (tools/viewbinding.py).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ] ||
  { echo "android-prep: run: apt-get update && apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
rm -rf "$T/aar" "$T/aapt-ids" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" "$T/aapt-ids/values"

res_args=() pkgs=()
for aar in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA'; done
  if [ -d "$d/res" ]; then
    # aapt v1 cannot read two things newer tools write into library values: <id name=".."/> and
    # <attr name="android:x" format=".."/> inside <declare-styleable> ("already defined")
    sed -i -E -e 's#<id name="([^"]+)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' "$d"/res/values*/*.xml
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
for aar in "$T"/aar-files-test/*.aar; do
  [ -f "$T/aar-files/$(basename "$aar")" ] && continue
  d="$T/aar/test-$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/test-classes"; done
done

# aapt v1 rejects "@id/x" used before "@+id/x" is seen: declare all such ids up front
{ echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_.]+' src/main/res "$T"/aar/*/res | sort -u | sed -E 's#@id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/aapt-ids/values/ids.xml"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res -S "$T/aapt-ids" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
python3 tools/viewbinding.py src/main/res/layout src/main/java/com/oblaro/academiaanantu/databinding "$T/generated-sources/viewbinding"
echo "android-prep: $(ls "$T"/aar-files/*.aar | wc -l) AARs, R.java for the app + ${#pkgs[@]} library packages"
