#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, gathers the sources to compile
# (src/main/java and stubs/*, less stubs/servers) and runs Debian's aapt, which writes the
# resource table and the R classes. Usage: bash build/prepare.sh <target dir>
set -euo pipefail
shopt -s nullglob
target=$(realpath -m "${1:-target}")
aars=$target/aar
classes=$target/classes
src=$target/src-main
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$src"

# 1. AARs: unpack each once, make its ids readable by aapt v1, put its classes on the class path
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -e "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
      # Kotlin finds a library's top-level functions (SharedPreferences.edit, viewModelScope ...) through its module file
      [ -e "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true; }
    done
    touch "$dir/.unpacked"
  fi
done

# 2. sources: copy what is compiled into one root, keeping unchanged files untouched
list=$target/sources.txt
{
  (cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./#src/main/java/#')
  for stub in stubs/*/; do
    [ "$stub" = "stubs/servers/" ] && continue
    find "$stub" -type f \( -name '*.java' -o -name '*.kt' \)
  done
} | sort > "$list"
declare -A keep
while read -r f; do
  case $f in
    src/main/java/*) rel=${f#src/main/java/} ;;
    stubs/*) rel=${f#stubs/*/} ;;
  esac
  keep[$rel]=1
  if ! cmp -s "$f" "$src/$rel"; then mkdir -p "$(dirname "$src/$rel")"; cp "$f" "$src/$rel"; fi
done < "$list"

# 3. resources: aapt makes the resource table and every R class but the hand-held beta R
packages=com.welrovan.smart.android.beta.snakegame:com.welrovan.smart.android.beta.theme:com.welrovan.smart.android.beta.dytheme
packages=$packages:com.welrovan.smart.android.beta.widget:com.welrovan.smart.android.beta.weather:com.welrovan.smart.android.news
resdirs=(-S src/main/res)
for dir in stubs/*/res; do resdirs+=(-S "$dir"); done
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages=$packages:$pkg
done
gen=$target/r-gen
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${resdirs[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I "$framework" -F "$target/resources.ap_" -J "$gen" \
  --custom-package com.android.launcher3 --extra-packages "$packages"
while read -r f; do
  rel=${f#$gen/}
  keep[$rel]=1
  if ! cmp -s "$f" "$src/$rel"; then mkdir -p "$(dirname "$src/$rel")"; cp "$f" "$src/$rel"; fi
done < <(find "$gen" -name R.java)

# the hand-held beta R.java keeps its numbers: each of its entries that the table holds must be pinned (anim aside,
# aapt v1 makes type 1 attr); res/values/public.xml pins them
python3 - "$gen/com/android/launcher3/R.java" src/main/java/com/welrovan/smart/android/beta/R.java <<'PY'
import re, sys
def table(path):
    out, kind = {}, None
    for line in open(path):
        m = re.search(r'class (\w+) \{', line)
        if m: kind = m.group(1); continue
        m = re.search(r'public static int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+);', line)
        if m: out[(kind, m.group(1))] = int(m.group(2), 0)
    return out
made, held = table(sys.argv[1]), table(sys.argv[2])
bad = [f"{k}/{n}: R.java 0x{v:08x}, table 0x{made[(k, n)]:08x}" for (k, n), v in held.items()
       if k != 'anim' and (k, n) in made and made[(k, n)] != v]
if bad:
    sys.exit("beta R.java numbers not kept (pin them in res/values/public.xml):\n  " + "\n  ".join(bad))
PY

# drop what is no longer compiled
while read -r f; do
  rel=${f#$src/}
  [ -n "${keep[$rel]:-}" ] || rm -f "$f"
done < <(find "$src" -type f)

# 4. Robolectric reads the resource table and the manifest from here
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.welrovan.smart.android.beta
EOF
