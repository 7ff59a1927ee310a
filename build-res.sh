#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars.txt, target/test-aars.txt) and runs Debian's
# aapt over the app's res/ and theirs: R.java for the app and each AAR package, and the resource
# apk (target/resources.ap_) that Robolectric reads.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")"
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
extra=()
unpack() { # $1 list of AAR paths, $2 where their jars go, $3 "res" to add their resources
  tr ':' '\n' < "$1" | while IFS= read -r aar || [ -n "$aar" ]; do [ -n "$aar" ] && echo "$aar"; done > $t/aar/list
  while IFS= read -r aar; do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null; fi
    done
    if [ "$3" = res ] && [ -d "$d/res" ]; then
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
      res+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done < $t/aar/list
}
unpack $t/aars.txt $t/classes res
if [ -f $t/test-aars.txt ]; then unpack $t/test-aars.txt $t/test-classes none; fi
rm -f $t/resources.ap_
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  --custom-package "$pkg" $( [ ${#extra[@]} -gt 0 ] && printf -- '--extra-packages %s' "$(IFS=:; echo "${extra[*]}")" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
