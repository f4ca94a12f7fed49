#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that dependency:copy-dependencies put
# in target/aar, puts their classes on the class paths, makes R with Debian's aapt 1 and writes the
# resource apk and the config that Robolectric reads.
set -euo pipefail
framework=$1
t=$PWD/target
mkdir -p "$t/tmp" "$t/aar-unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
for scope in compile runtime provided test; do
  [ -d "$t/aar/$scope" ] || continue
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        # aapt 1 reads only what API 29 knows: these edits make newer library res pass.
        rm -rf "$dir"/res/*-v3?
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's/<id name=/<item type="id" name=/g' \
          -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
          -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
          -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" > /dev/null; then
      packages+=("$pkg")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" > "$t/aapt.log" 2>&1; then
  cat "$t/aapt.log"; exit 1
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=eu.talnetia.racesresults
CONF
