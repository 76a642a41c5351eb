#!/usr/bin/env bash
# Resources step of the build: fetches the libraries of build/libraries.txt, compiles src/main/res with
# their res folders through Debian's aapt (v1) into target/resources.ap_, writes and compiles the R
# classes of every library package and of miveren.hlibs, and unpacks the libraries' classes into
# target/classes. The two R classes given in src/main/java stay the compiled ones.
set -euo pipefail
T=${1:-target}
cd "$(dirname "$0")/.."
L=$T/libs
mkdir -p "$L" "$T/classes"

if [ ! -f "$L/fetched" ] || [ build/libraries.txt -nt "$L/fetched" ]; then
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    grep -v '^#' build/libraries.txt | while IFS=: read -r g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'
  } > "$L/pom.xml"
  rm -rf "$L/files"
  mvn -q -B -f "$L/pom.xml" dependency:copy-dependencies -DoutputDirectory=files -Dmdep.useRepositoryLayout=false
  touch "$L/fetched"
fi

# Robolectric loads the resources through these
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.zalroria.magnet
PROPS

# The stub server's certificate (stubs/StubServer.java) for the names in stubs/hosts, and a trust store
# holding it, which the test and start runs hand to the JVM (javax.net.ssl.trustStore)
if [ ! -f "$T/stub-trust.p12" ]; then
  rm -f "$T/stub.p12"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=notify.example \
    -ext SAN=dns:notify.example,dns:login-server.example,dns:updates.example,dns:notify.app.example \
    -storetype PKCS12 -keystore "$T/stub.p12" -storepass changeit
  keytool -exportcert -alias stub -keystore "$T/stub.p12" -storepass changeit -file "$T/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$T/stub.cer" -storetype PKCS12 \
    -keystore "$T/stub-trust.p12" -storepass changeit
fi

if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$L/fetched" -newer "$T/resources.ap_" | head -1)" ]; then
  exit 0
fi

rm -rf "$L/aar" "$L/res" "$T/generated-sources/r"
mkdir -p "$L/aar" "$L/res" "$T/generated-sources/r"
packages=miveren.hlibs
resdirs=()
for f in "$L"/files/*; do
  name=$(basename "${f%.*}")
  if [[ $f == *.aar ]]; then
    d=$L/aar/$name
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
      # aapt v1 reads no folder for API 30 and up (their fallbacks stand in the base folders)
      mkdir -p "$L/res/$name"
      for r in "$d"/res/*; do
        [[ $(basename "$r") =~ -v(3[0-9]|[4-9][0-9])($|-) ]] || cp -r "$r" "$L/res/$name/"
      done
      resdirs+=(-S "$L/res/$name")
    elif [ -f "$d/AndroidManifest.xml" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  else
    unzip -q -o "$f" -d "$T/classes"
  fi
done

rm -rf "$T"/classes/META-INF/*.MF "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/versions

# Rewrites of the aapt2-only forms in the libraries' resources
perl -0777 -e '
  my %macro;
  my @files = split /\n/, `find $ARGV[0] -name "*.xml"`;
  for my $f (@files) { open my $h, "<", $f; local $/; my $s = <$h>;
    while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $macro{$1} = $2 } }
  for my $f (@files) { open my $h, "<", $f; local $/; my $s = <$h>; close $h; my $o = $s;
    $s =~ s/<macro name="[^"]+">[^<]*<\/macro>//g;
    $s =~ s/\@macro\/([\w.]+)/$macro{$1}/g;
    $s =~ s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    $s =~ s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
    $s =~ s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
    $s =~ s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
    $s =~ s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    $s =~ s/\s+android:lStar="[^"]*"//g;
    $s =~ s/"\@id\//"\@+id\//g if $f =~ m{/layout[^/]*/};
    if ($s ne $o) { open $h, ">", $f; print $h $s; close $h } }
' "$L/res"

aapt package -f -m -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${resdirs[@]}" --auto-add-overlay -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$packages"
rm -f "$T/generated-sources/r/com/zalroria/magnet/R.java" "$T/generated-sources/r/androidx/cardview/R.java"
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"

