#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AARs to target/aar-files/<artifactId>.aar (test scope: target/test-aar-files/);
# unpack-dependencies can't open them itself: Maven's archiver knows no 'aar' type.
#   1. builds the bundled database target/gen-res/raw/italiaphrases_v2 from src/main/sql
#   2. unpacks the AARs to target/aars/<artifactId>/ (test scope: target/test-aars/<artifactId>/)
#   3. unzips their classes.jar (and libs/*.jar) into target/classes (test scope: target/test-classes)
#   4. runs aapt once: R.java for the app and every AAR package in target/generated-sources/r,
#      and target/resources.ap_, the resource package that Robolectric reads
#   5. writes Robolectric's com/android/tools/test_config.properties into target/test-classes
# Each step is skipped when its inputs did not change, and outputs are written under a temporary
# name and then moved, so that two builds in one tree don't trip over each other.
# An AAR taken out of the pom stays in target/ until `mvn clean`.
set -euo pipefail
root=$(cd "${1:-.}" && pwd)
t="$root/target"
manifest="$root/src/main/AndroidManifest.xml"
assets="$root/src/main/assets"
aapt_bin=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$t"
tmp=$(mktemp -d "$t/.prepare.XXXXXX")
trap 'rm -rf "$tmp"' EXIT
mkdir -p "$t/gen-res/raw" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

# 1. The database (only when src/main/sql/italiaphrases_v2.sql exists)
db="$t/gen-res/raw/italiaphrases_v2"
sql="$root/src/main/sql/italiaphrases_v2.sql"
if [ -f "$sql" ]; then
  if [ ! -f "$db" ] || [ "$sql" -nt "$db" ]; then
    sqlite3 "$tmp/db" < "$sql"
    mv -f "$tmp/db" "$db"
  fi
else
  rm -f "$db"
fi

# 2 and 3. Unpack each AAR when its content changed; its classes go onto the class path
unpack() {  # $1: the .aar, $2: folder of unpacked AARs, $3: classes dir
  local name dir stamp sum j
  name=$(basename "$1" .aar)
  dir="$2/$name"
  stamp="$3/.aars/$name"  # kept in the classes dir: gone when that dir is cleaned
  sum=$(cksum < "$1")
  if [ ! -d "$dir" ] || [ "$(cat "$stamp" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$tmp/aar" && unzip -q -o "$1" -d "$tmp/aar"
    rm -rf "$dir" && mv "$tmp/aar" "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
    mkdir -p "$3/.aars" && echo "$sum" > "$stamp"
  fi
}
mkdir -p "$t/aars" "$t/test-aars"
for f in "$t"/aar-files/*.aar; do
  if [ -f "$f" ]; then unpack "$f" "$t/aars" "$t/classes"; fi
done
for f in "$t"/test-aar-files/*.aar; do
  if [ -f "$f" ]; then unpack "$f" "$t/test-aars" "$t/test-classes"; fi
done

# 4. aapt, when any input changed since the last run
[ -f "$manifest" ] || { echo "prepare.sh: $manifest is missing" >&2; exit 1; }
res_args=() packages=()
for d in "$t"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -n 1)
  if [ -n "$p" ]; then packages+=("$p"); fi
done
app_res=() asset_args=() extra=()
if [ -d "$root/src/main/res" ]; then app_res=(-S "$root/src/main/res"); fi
if [ -d "$assets" ]; then asset_args=(-A "$assets"); fi
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
ap="$t/resources.ap_"
inputs=("$manifest" "$t/gen-res" "$t/aars" "$root/pom.xml" "$0")
[ -d "$root/src/main/res" ] && inputs+=("$root/src/main/res")
[ -d "$assets" ] && inputs+=("$assets")
if [ ! -f "$ap" ] || [ -n "$(find "${inputs[@]}" -newer "$ap" -print -quit 2>/dev/null)" ]; then
  mkdir -p "$tmp/r"
  "$aapt_bin" package -f -m --auto-add-overlay \
    -M "$manifest" "${app_res[@]}" -S "$t/gen-res" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" -J "$tmp/r" "${extra[@]}" -F "$tmp/resources.ap_"
  rm -rf "$t/generated-sources/r.old"
  mv "$t/generated-sources/r" "$t/generated-sources/r.old" 2>/dev/null || true
  mv "$tmp/r" "$t/generated-sources/r"
  rm -rf "$t/generated-sources/r.old"
  mv -f "$tmp/resources.ap_" "$ap"
fi

# 5. Robolectric: where the manifest, resources and assets are (absolute paths of this tree)
cfg="$t/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$tmp/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$ap
android_merged_assets=$assets
android_custom_package=com.bratedex.app.italianphrases
EOF
mv -f "$tmp/test_config.properties" "$cfg/test_config.properties"
