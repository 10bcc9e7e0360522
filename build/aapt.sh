#!/usr/bin/env bash
# Part of the Maven build (generate-sources). Unpacks the AARs that Maven copied to target/aar/main
# (the app's) and target/aar/test (the tests'): their classes go to target/classes or
# target/test-classes. aapt links the app's res with the app AARs' res into R for the app and for
# each library, and into target/app.apk (manifest, resources, uncompressed models) for Robolectric.
set -euo pipefail
framework_res=$1
res=(-S src/main/res)
packages=()
for scope in main test; do
  classes=target/classes
  [ "$scope" = test ] && classes=target/test-classes
  mkdir -p "$classes"
  for aar in target/aar/"$scope"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" || [ $? = 11 ]
    unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$classes"
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      # aapt v1 refuses <id name="..."/>: it takes <item type="id" name="..."/>.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -0 tflite -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$framework_res" -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/app.apk
