#!/usr/bin/env bash
# Unpack the AARs, put their classes on the class path, make R.java for the app, its extra
# package(s) and every library, and the binary resources apk that Robolectric loads.
# Run by exec-maven-plugin in generate-sources:
#   android-res.sh BASEDIR BUILD_DIR EXTRA_PACKAGES(colon-separated, may be empty)
# Inputs:  BUILD_DIR/aar-files/main/*.aar   compile+runtime AARs (maven-dependency-plugin copy-dependencies)
#          BUILD_DIR/aar-files/test/*.aar   test-only AARs (androidx.test:monitor etc. from Robolectric)
#          BASEDIR/src/main/{AndroidManifest.xml,res,assets}, BASEDIR/stubs/res
# Outputs: BUILD_DIR/classes, BUILD_DIR/test-classes   AAR classes (classes.jar + libs/*.jar) unzipped
#          BUILD_DIR/generated-sources/r                R.java for every package (aapt -J)
#          BUILD_DIR/android/resources.ap_              resources.arsc + compiled XML + assets (aapt -F)
set -euo pipefail
B=$1; T=$2; EXTRA=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
shopt -s nullglob

unpack() {  # $1 aar file, $2 folder on the class path that receives its classes
  local f=$1 classes=$2 n d j
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ ! -f "$d/.done" ]; then   # file names carry the version: a new version is a new folder
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$f")
    if [ -d "$d/res" ]; then
      # aapt2-only syntax in AAR res that aapt 1 rejects:
      #   <id name="x"/>                          -> <item type="id" name="x"/>
      #   <attr name="android:x" format="..."/>   -> <attr name="android:x"/>   (framework attr re-declared in a styleable)
      #   "@id/x" in layouts (id made elsewhere)  -> "@+id/x"
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?[[:space:]]*/>#<attr name="\2"/>#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  if [ ! -f "$classes/.aars/$n" ]; then
    mkdir -p "$classes/.aars"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && "$JAR" xf "$j" && rm -rf META-INF/MANIFEST.MF module-info.class META-INF/versions)
    done
    touch "$classes/.aars/$n"
  fi
}

RES=(); PKGS=(); [ -n "$EXTRA" ] && PKGS+=("$EXTRA")
for f in "$T"/aar-files/main/*.aar; do
  unpack "$f" "$T/classes"
  d=$T/aar/$(basename "$f" .aar)
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && RES+=(-S "$d/res")
done
for f in "$T"/aar-files/test/*.aar; do unpack "$f" "$T/test-classes"; done

GEN=$T/generated-sources/r; APK=$T/android/resources.ap_; STAMP=$T/android/inputs.txt
MANIFEST=$B/src/main/AndroidManifest.xml
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
STUBRES=(); [ -d "$B/stubs/res" ] && STUBRES=(-S "$B/stubs/res")   # resources of the stand-ins in stubs/java
mkdir -p "$T/android"
# Up to date?  (same AARs, same app res/assets/manifest, same packages, same script)
sig() {
  echo "$EXTRA ${PKGS[*]}"; stat -c '%n %s' "$T"/aar-files/main/*.aar; stat -c '%n %s %Y' "$0" "$FRAMEWORK"
  find "$MANIFEST" "$B/src/main/res" ${ASSETS[1]:+"${ASSETS[1]}"} ${STUBRES[1]:+"${STUBRES[1]}"} -printf '%p %T@ %s\n' | sort
}
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$STAMP" ] && sig | cmp -s - "$STAMP"; then
  echo "android-res: up to date"; exit 0
fi
rm -rf "$GEN" "$STAMP"; mkdir -p "$GEN"
# App res first: on a name clash the first -S wins; the library res come in as overlays.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$B/src/main/res" "${STUBRES[@]}" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$APK"
sig > "$STAMP"
echo "android-res: R.java for the manifest package + ${#PKGS[@]} more, $((${#RES[@]}/2)) library res dirs -> $APK"
