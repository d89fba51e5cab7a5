#!/usr/bin/env bash
# Android resource + AAR step for a Maven build (no Android SDK, no Gradle, Debian's aapt 10).
#  1. unpacks every AAR Maven resolved (lists from maven-dependency-plugin:build-classpath,
#     in classpath order = overlay priority) into target/aar/<artifact>-<version>/
#  2. puts each AAR's classes.jar (+ libs/*.jar) on the classpath by unzipping it into
#     target/classes (compile/runtime AARs) or target/test-classes (test-only AARs)
#  3. rewrites what aapt 10 rejects in AAR res: <id name=".."/> shorthand, format= on android: attrs;
#     predeclares all library ids (forward @id/ references in AAR layouts)
#  4. merges library manifests into target/AndroidManifest.xml (tools/ManifestMerge.java)
#  5. aapt package against the API-29 framework-res.apk: app res first, AAR res as overlays ->
#     app R.java (target/generated-sources/aapt), R.txt, target/resources.ap_ (android_resource_apk)
#  6. lean R.java per library package from the library's R.txt + the final ids (tools/rtxt2java.awk);
#     for the library packages of this tree (4th argument), from the R.x.y their sources read
# usage: android-res.sh <basedir> <builddir> <app-package> [<tree-library-packages, comma separated>]
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; TREELIBS=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARDIR=$OUT/aar; GEN=$OUT/generated-sources/aapt; ASSETS=$OUT/aapt-assets
mkdir -p "$AARDIR" "$GEN" "$OUT/classes" "$OUT/test-classes"
rm -rf "$ASSETS"; mkdir -p "$ASSETS"

split() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -E '\.aar$' || true; }
mapfile -t MAIN < <(split "$OUT/aar-main.txt")
mapfile -t ALL  < <(split "$OUT/aar-test.txt")

unpack() { # $1 aar -> echo dir
  local aar=$1 d="$AARDIR/$(basename "$1" .aar)"
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then   # aapt2-only shorthand -> aapt1 syntax
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    touch "$d/.stamp"
  fi
  echo "$d"
}
jars_into() { # $1 aar dir, $2 classes dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    # ("caution: excluded filename not matched" is only a warning, exit code stays 0)
    unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' \
      -d "$2" 2> >(grep -v '^caution: excluded filename not matched' >&2)
  done
}

RES_ARGS=(); LIBR=()
declare -A ISMAIN=()
for aar in "${MAIN[@]}"; do
  ISMAIN[$aar]=1
  d=$(unpack "$aar")
  jars_into "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && LIBR+=("$p=$d/R.txt")
  fi
done
# assets: libraries first, app last (app wins)
for aar in "${MAIN[@]}"; do d="$AARDIR/$(basename "$aar" .aar)"; [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"; done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
# test-only AARs (e.g. androidx.test:monitor pulled in by Robolectric): classes only
for aar in "${ALL[@]}"; do [ -n "${ISMAIN[$aar]:-}" ] && continue; d=$(unpack "$aar"); jars_into "$d" "$OUT/test-classes"; done

# aapt 10 resolves @id/x only if x was already defined (aapt2 collects ids globally): predeclare
# every id the libraries know (their R.txt) so forward references inside AAR layouts compile.
IDS=$OUT/aapt-ids; rm -rf "$IDS"; mkdir -p "$IDS/values"
{ echo '<resources>'
  for aar in "${MAIN[@]}"; do d="$AARDIR/$(basename "$aar" .aar)"; [ -f "$d/R.txt" ] && awk '$2=="id"{print $3}' "$d/R.txt"; done \
    | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/values/aar_ids.xml"
RES_ARGS=(-S "$IDS" "${RES_ARGS[@]}")

rm -rf "$GEN"; mkdir -p "$GEN"
ASSET_ARGS=(); [ -n "$(ls -A "$ASSETS")" ] && ASSET_ARGS=(-A "$ASSETS")
# Library manifests are merged into target/AndroidManifest.xml (components, meta-data, permissions)
LIBMAN=(); for aar in "${MAIN[@]}"; do d="$AARDIR/$(basename "$aar" .aar)"; [ -f "$d/AndroidManifest.xml" ] && LIBMAN+=("$d/AndroidManifest.xml"); done
java "$(dirname "$0")/ManifestMerge.java" "$OUT/AndroidManifest.xml" "$MANIFEST" "${LIBMAN[@]}"
MANIFEST=$OUT/AndroidManifest.xml

CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$MANIFEST" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}"
  -I "$FRAMEWORK" -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
if ! "${CMD[@]}" > "$OUT/aapt.log" 2>&1; then cat "$OUT/aapt.log" >&2; echo "aapt failed; command in $OUT/aapt-command.txt" >&2; exit 1; fi
# Library R classes (instead of aapt --extra-packages, which writes the full ~2 MB R.java per package)
rm -f "$OUT"/aar-R-*.txt
for e in "${LIBR[@]}"; do p=${e%%=*}; f=${e#*=}; mkdir -p "$GEN/${p//.//}"; cat "$f" >> "$OUT/aar-R-$p.txt"; done
for e in "${LIBR[@]}"; do p=${e%%=*}; [ -f "$OUT/aar-R-$p.txt" ] || continue
  awk -v pkg="$p" -f "$(dirname "$0")/rtxt2java.awk" "$OUT/R.txt" "$OUT/aar-R-$p.txt" > "$GEN/${p//.//}/R.java" 2>> "$OUT/aar-R-skipped.txt"
  rm -f "$OUT/aar-R-$p.txt"; done
# Library packages of this tree (bare R. in their sources): the symbols those sources read
for p in ${TREELIBS//,/ }; do
  src=$BASE/src/main/java/${p//.//}; mkdir -p "$GEN/${p//.//}"
  grep -rhoE '(^|[^.[:alnum:]_])R\.[a-z]+\.[A-Za-z0-9_]+' "$src" | sed 's/^[^R]*//' | sort -u | awk -F. '{print "int", $2, $3, 0}' > "$OUT/tree-R-$p.txt"
  awk -v pkg="$p" -f "$(dirname "$0")/rtxt2java.awk" "$OUT/R.txt" "$OUT/tree-R-$p.txt" > "$GEN/${p//.//}/R.java"
done
