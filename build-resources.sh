#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs in $1, puts their classes into target/classes,
# has aapt make R (into $2) and the resource apk $3, and points Robolectric at it.
set -e
aars=$1 gen=$2 apk=$3 classes=target/classes tools=target/test-classes/com/android/tools
mkdir -p "$gen" $classes $tools
res= pkgs=
for a in "$aars"/*.aar; do
  d=${a%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qn "$j" -d $classes
  done
  [ -d "$d/res" ] || continue
  # aapt v1 rejects these forms in the AARs' resources.
  find "$d/res" -path '*/values*' -name '*.xml' | xargs -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr) format="[^"]*" (name="android:)#\1 \2#g'
  find "$d/res" -name '*.xml' -not -path '*/values*' | xargs -r sed -i 's#"@id/#"@+id/#g'
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --custom-package landetix.mynameringtonemaker --extra-packages "${pkgs#:}" -F "$apk"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=landetix.mynameringtonemaker\n' \
  "$apk" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > $tools/test_config.properties
