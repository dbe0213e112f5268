#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aar (classes into target/classes, test-only ones into target/test-classes), then links
# the app's and the libraries' resources with Debian's aapt into target/resources.ap_ and R.java.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar/x $t/generated-sources/r $t/generated-sources/app-r
mkdir -p $t/aar/x $t/classes $t/test-classes $t/assets $t/generated-sources/r $t/generated-sources/app-r
res=() pkgs=()
unpack() { # aar, classes dir
  local d=$t/aar/x/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ "$2" = $t/classes ] && [ -d "$d/res" ]; then
    # aapt v1 takes no <id> tag in values files
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$d/res")
  fi
  if [ "$2" = $t/classes ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  return 0
}
for a in $t/aar/main/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar/test/*.aar; do [ -f "$t/aar/main/$(basename "$a")" ] || unpack "$a" $t/test-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $fw -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/generated-sources/app-r/org/calvelin/church
mv $t/generated-sources/r/org/calvelin/church/R.java $t/generated-sources/app-r/org/calvelin/church/
