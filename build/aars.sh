#!/usr/bin/env bash
# Run by the pom in target/: unpacks each AAR, puts its classes on the class paths (test-only AARs
# on the test one) and has Debian's aapt make R for the app and every library, and resources.ap_.
set -e
framework_res=$1
mkdir -p classes test-classes generated-sources/r
res=(-S ../src/main/res)
pkgs=()
for kind in main test; do
  into=classes
  [ $kind = test ] && into=test-classes
  for aar in aar/$kind/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $into -x 'META-INF/*'
    [ $kind = main ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  done
done
aapt package -f -m -M ../src/main/AndroidManifest.xml -I "$framework_res" "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
