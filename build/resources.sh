#!/usr/bin/env bash
# Unpacks each AAR (its classes onto the class path, its res/ for aapt), then makes R and the
# resource apk that Robolectric loads with Debian's aapt.
# Arguments: the target folder, the main AARs and the test AARs (space-separated paths).
set -eu
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
app=com.pririvo.xhzx
aars=$target/aar
rdir=$target/generated-sources/r
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$rdir"
res=()
packages=()

# aapt v1 reads what aapt2 wrote for the libraries once these are rewritten.
rewrite() {
  rm -rf "$1"/*-v3?
  find "$1" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$1" -name '*.xml' \( -path '*/layout*' -o -path '*/xml*' \) -exec sed -i 's/"@id\//"@+id\//g' {} +
}

unpack() { # $1: the AAR, $2: the classes folder
  local dir
  dir=$aars/$(echo "$1" | md5sum | cut -c1-8)-$(basename "$1" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    unzip -q -o "$1" -d "$dir"
    [ -d "$dir/res" ] && rewrite "$dir/res"
    touch "$dir/.done"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  return 0
}

for aar in $2; do unpack "$aar" "$target/classes"; done
for aar in ${3:-}; do unpack "$aar" "$target/test-classes"; done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" -J "$rdir" -F "$target/resources.ap_"

# One R for the app with open nested classes; each library's R extends them.
appr=$rdir/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$appr"
kinds=$(grep -o 'public static class [a-z_]*' "$appr" | cut -d' ' -f4)
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$app" ] && continue
  mkdir -p "$rdir/${pkg//.//}"
  {
    echo "package $pkg; public final class R {"
    for kind in $kinds; do echo "public static class $kind extends $app.R.$kind {}"; done
    echo "}"
  } > "$rdir/${pkg//.//}/R.java"
done
