#!/usr/bin/env bash
# Runs in generate-sources (called from maven-antrun-plugin).
#   $1 = project basedir, $2 = project.build.directory, $3 = java.home
# Input : target/aars/{main,test}/*.aar (dependency:copy-dependencies -DincludeTypes=aar)
# Output: target/generated-sources/r/**/R.java, target/resources.ap_,
#         AAR classes in target/classes (main) and target/test-classes (test),
#         target/native/liboleg.so (the stand-in in stubs/jni)
set -euo pipefail
BASE=$1; TARGET=$2; JHOME=$3
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# 1. explode each AAR into its own folder (dependency:unpack has no 'aar' unarchiver)
for aar in "$AARS"/main/*.aar "$AARS"/test/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}
  [ "$d/.stamp" -nt "$aar" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  # make AAR resources (written for aapt2) digestible for Debian's aapt (aapt1)
  find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;' {} + 2>/dev/null || true
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} + 2>/dev/null || true
  case $(basename "$d") in
    refresh-*|roundedimageview-*) java "$BASE/tools/Jetify.java" "$d/classes.jar" ;;
  esac
  touch "$d/.stamp"
done

# 2. aapt: the app's R.java + R.txt and the resource apk; then one small R.java per library package
#    (the library's own R.txt names with the app's final ids); stubs/res-symbols names the
#    library resources that the app reads from stand-in libraries
S=(); for d in "$AARS"/main/*/res; do S+=(-S "$d"); done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$GEN" "$TARGET/r-txt"; mkdir -p "$GEN" "$TARGET/r-txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${S[@]}" "${ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$TARGET/r-txt" -F "$TARGET/resources.ap_"
for r in "$AARS"/main/*/R.txt; do
  [ -s "$r" ] || continue
  pkg=$(grep -o '[[:space:]]package="[^"]*"' "$(dirname "$r")/AndroidManifest.xml" | head -1 | sed 's/.*package="//;s/"//')
  perl "$BASE/tools/gen-lib-r.pl" "$TARGET/r-txt/R.txt" "$r" "$pkg" "$GEN"
done
for r in "$BASE"/stubs/res-symbols/*.txt; do
  [ -e "$r" ] || continue
  perl "$BASE/tools/gen-lib-r.pl" "$TARGET/r-txt/R.txt" "$r" "$(basename "$r" .txt)" "$GEN"
done

# 3. AAR classes onto the class paths
mkdir -p "$TARGET/classes" "$TARGET/test-classes"
for j in "$AARS"/main/*/classes.jar "$AARS"/main/*/libs/*.jar; do
  [ -e "$j" ] && unzip -q -o "$j" -d "$TARGET/classes"
done
for j in "$AARS"/test/*/classes.jar "$AARS"/test/*/libs/*.jar; do
  [ -e "$j" ] && unzip -q -o "$j" -d "$TARGET/test-classes"
done
# Kotlin-2 .kotlin_module files crash kotlinc 1.7.21 (-Xskip-metadata-version-check): drop them
rm -f "$TARGET"/test-classes/META-INF/*.kotlin_module

# 4. the stand-in of the native library oleg, for the JVM: target/native/liboleg.so
mkdir -p "$TARGET/native"
gcc -shared -fPIC -O2 -I"$JHOME/include" -I"$JHOME/include/linux" \
  -o "$TARGET/native/liboleg.so" "$BASE"/stubs/jni/*.c
