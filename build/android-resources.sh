#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aars on the classpath (their classes.jar and libs/*.jar
# into target/classes, test-only ones into target/test-classes), then makes R and the resource package
# target/resources.ap_ with Debian's aapt, for the app and every library whose res/ has files.
set -euo pipefail
fw="$1"
t=target
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r $t/assets
extract() { python3 -m zipfile -e "$1" "$2"; }
res=(); pkgs=()
for scope in main test; do
  [ $scope = main ] && out=$t/classes || out=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      extract "$aar" "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" $out; done
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)">[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    if [ $scope = main ] && [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A $t/assets -I "$fw" -J $t/generated-sources/r -F $t/resources.ap_
