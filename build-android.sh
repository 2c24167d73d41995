#!/usr/bin/env bash
# Run by Maven before compiling. Unpacks the AARs that Maven copied to target/aar, puts their
# classes beside the app's (androidx.test ones beside the tests'), and runs Debian's aapt over the
# app's and the AARs' resources: R for the app and for each library with resources, and
# target/resources.ap_ holding resources.arsc, the manifest and the assets, which Robolectric reads.
set -eu
cd target
res=() pkgs=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
  out=classes
  case $aar in aar/androidx.test*) out=test-classes ;; esac
  mkdir -p $out && (cd $out && jar xf "../$dir/classes.jar")
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
rm -rf generated-sources/r && mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
