#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class path), then links the app's
# res with theirs through Debian's aapt into R.java and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of copied AARs, $2: class output, $3: "link" to link their res with the app's
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ "${3:-}" = link ] && [ -d "$dir/res" ] || continue
    # aapt (v1) reads some res written for aapt2 only once these are spelled its way.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
}

res=(); packages=()
unpack "$target/aars" "$target/classes" link
unpack "$target/test-aars" "$target/test-classes"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
