#!/usr/bin/env bash
# Runs inside `mvn` (module app, phase generate-sources): copies src/main/java to target/src, less the files
# that maven/skip-list.txt names (paths under src/main/java; '#' starts a comment). Both compilers read target/src.
set -euo pipefail
ROOT="$1"; SRC="$ROOT/src/main/java"; OUT="$(pwd)/target/src"; SKIP="$ROOT/maven/skip-list.txt"
rm -rf "$OUT"; mkdir -p "$(dirname "$OUT")"
cp -al "$SRC" "$OUT" 2>/dev/null || { rm -rf "$OUT"; cp -a "$SRC" "$OUT"; }
n=0
if [ -f "$SKIP" ]; then
  while IFS= read -r f; do
    f="${f%%#*}"; f="${f%"${f##*[![:space:]]}"}"; [ -n "$f" ] || continue
    [ -f "$SRC/$f" ] || { echo "sources.sh: $f is in the skip list but not in src/main/java" >&2; exit 1; }
    rm -f "$OUT/$f"; n=$((n+1))
  done < "$SKIP"
fi
echo "sources.sh: $(find "$OUT" -name '*.kt' -o -name '*.java' | wc -l) source files in the build, $n skipped"
