#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aars,
# runs aapt for R.java and the resource apk that Robolectric reads, and puts each AAR's classes on
# the main or test class path.
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/generated-sources/r target/classes target/test-classes
res=''; pkgs=''
for scope in main test; do
  out=target/classes; [ $scope = test ] && out=target/test-classes
  for f in target/aars/$scope/*.aar; do
    d=target/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    if [ -s "$d/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*'; fi
    done
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "${pkgs#:}" -F target/jigsaw.ap_
