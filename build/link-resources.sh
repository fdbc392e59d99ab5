#!/usr/bin/env bash
# Links src/main/res with the res/ of every AAR taken out into target/aar (see pom.xml) against
# Debian's framework-res.apk, writes the R classes and the resource package, and tells Robolectric
# where they are through com/android/tools/test_config.properties.
set -euo pipefail
base="$1"; target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
args=(); packages=(com.veldavex.sdk com.elnono.rapidoreachsdk)
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] || continue
  args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is given in the sources
  [ "$package" = androidx.cardview ] || packages+=("$package")
done
# this aapt knows no <id> tag in values: write those as <item type="id">
grep -rl '<id ' "$target"/aar/*/res/values*/ 2>/dev/null | xargs -r sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' || true
# nor a format given again to a framework attribute
grep -rl 'format="[^"]*" name="android:' "$target"/aar/*/res/values*/ 2>/dev/null | xargs -r sed -i 's|<attr format="[^"]*" name="android:|<attr name="android:|g' || true
# and wants each id that a layout names declared there
grep -rl '"@id/' "$target"/aar/*/res/layout*/ 2>/dev/null | xargs -r sed -i 's|"@id/|"@+id/|g' || true
mkdir -p "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" -F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_custom_package=net.youmi.overseas.android
android_resource_apk=$target/resources.ap_
PROPS
