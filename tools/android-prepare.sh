#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths,
# makes the resource apk with Debian's aapt and the AndroidX R classes, and tells
# Robolectric where the manifest and the apk are.
set -euo pipefail
base=$1
target=$base/target
work=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" && mkdir -p "$work/aar" "$work/res" "$work/gen" "$target/classes" "$target/test-classes" "$target/src-main"

packages=()
resdirs=()
assetdirs=()
unpack() { # unpack AAR into class dir
  local aar=$1 classes=$2 name
  name=$(basename "$aar" .aar)
  [ -d "$work/aar/$name" ] && return 0
  mkdir -p "$work/aar/$name"
  unzip -qo "$aar" -d "$work/aar/$name"
  for jar in "$work/aar/$name/classes.jar" "$work/aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' >/dev/null 2>&1 || true
  done
  if [ -d "$work/aar/$name/res" ] && [ -n "$(ls -A "$work/aar/$name/res")" ]; then
    # aapt (API 29) fixes: <id name=".."/> in values, and the API 31 attribute android:lStar.
    cp -r "$work/aar/$name/res" "$work/res/$name"
    find "$work/res/$name" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$work/res/$name" -name '*.xml' -exec sed -i -e 's#android:lStar#android_lStar#g' {} +
    resdirs+=(-S "$work/res/$name")
  fi
  # The app's AARs' assets (pdfbox's fonts and glyph lists, ...) go into the apk, as a Gradle build merges them.
  [ "$classes" = "$target/classes" ] && [ -d "$work/aar/$name/assets" ] && assetdirs+=(-A "$work/aar/$name/assets")
  if [ -s "$work/aar/$name/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/aar/$name/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/all/*.aar; do unpack "$aar" "$target/test-classes"; done

# The manifest given to aapt leaves out attributes newer than API 29.
sed -E 's/android:(dataExtractionRules|foregroundServiceType)="[^"]*"//' \
  "$base/src/main/AndroidManifest.xml" > "$work/AndroidManifest.xml"
# Tests' manifest: the app's, plus the empty activity of androidx.compose.ui:ui-test-manifest.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$base/src/main/AndroidManifest.xml" > "$work/TestAndroidManifest.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'fr.jaldeza.app' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$work/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$work/gen" --output-text-symbols "$work" \
  $( [ -d "$base/src/main/assets" ] && echo "-A $base/src/main/assets" ) "${assetdirs[@]}" -F "$work/resources.apk"

# The app keeps its hand-written R.java: each of its ids must be aapt's.
while read -r type name id; do
  grep -q "^int $type $name $id\$" "$work/R.txt" || { echo "R.java: $type.$name=$id differs from aapt" >&2; exit 1; }
done < <(awk '/class [a-z]+ \{/{t=$5} /public static int/{gsub(/;/,"");print t, $4, $6}' "$base/src/main/java/fr/jaldeza/app/R.java")
rm "$work/gen/fr/jaldeza/app/R.java"

# Sources given to the compiler: src/main/java (copied there by Maven) and the AndroidX R classes.
cp -r "$work/gen/." "$target/src-main/"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$work/TestAndroidManifest.xml
android_resource_apk=$work/resources.apk
android_custom_package=fr.jaldeza.app
PROPS
