#!/usr/bin/env bash
# A part's compile check while it is out of the build: javac over the given folders/files, with the
# whole tree on the source path; prints only the errors in the given paths. Run from the root.
# Usage: bash build/check.sh src/main/java/com/hihonor/nps [more paths]
set -u
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
out=$(mktemp -d); trap 'rm -rf "$out"' EXIT
mkdir -p "$out/r" && aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out/r" -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in target/aar/*/res; do echo -S $d; done) --extra-packages "$(grep -o 'pkgs+=(.*' build/resources.sh >/dev/null; ls target/generated-sources/r >/dev/null; find target/generated-sources/r -name R.java | xargs grep -h '^package' | sed 's/package //;s/;//' | grep -v '^com.hihonor.ouc$' | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk >"$out/aapt.log" 2>&1 || {
  echo "== aapt failed (R falls back to the last build's):"; grep error "$out/aapt.log" | head -5; rm -rf "$out/r"; cp -r target/generated-sources/r "$out/r"; }
files=$(find "$@" -name '*.java')
javac -nowarn -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -implicit:none -encoding UTF-8 -proc:none -d "$out/c" \
  -cp "$(cat target/cp.txt):target/classes" -sourcepath "src/main/java:stubs:$out/r" $files >"$out/log" 2>&1
pat=$(printf '%s\n' "$@" | sed 's/[.[\*^$]/\\&/g' | paste -sd'|')
grep -E "^($pat)[^:]*:[0-9]+: error" -A4 "$out/log"
n=$(grep -cE "^($pat)[^:]*:[0-9]+: error" "$out/log"); echo "== $n errors in the given paths ($(grep -c ': error' "$out/log") in all)"
