#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs that Maven resolved into target/aar and
# target/aar-test, puts their classes on the class paths, links the app's resources with
# theirs by Debian's aapt (R classes and the .ap_ that Robolectric reads), and makes the key
# and hosts file that the departures stand-in (stubs/) is reached with.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-unpacked && mkdir -p $t/aar-unpacked $t/classes $t/test-classes $t/generated-sources/r $t/mvg
res=() packages=()
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar-unpacked/$name
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in */aar-test/*) classes=$t/test-classes;; *) classes=$t/classes;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
  [[ $aar == */aar-test/* ]] && continue
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know the <id name="x"/> tag.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

# The stand-in's key (for www.mvg.de) and the trust store and hosts file of the JVM that runs the app.
if [ ! -f $t/mvg/server.p12 ]; then
  keytool -genkeypair -alias mvg -keyalg RSA -dname CN=www.mvg.de -ext SAN=dns:www.mvg.de -validity 3650 \
    -storetype PKCS12 -keystore $t/mvg/server.p12 -storepass changeit -keypass changeit
  keytool -exportcert -alias mvg -keystore $t/mvg/server.p12 -storepass changeit -file $t/mvg/mvg.cer
  keytool -importcert -noprompt -alias mvg -file $t/mvg/mvg.cer -storetype PKCS12 -keystore $t/mvg/trust.p12 -storepass changeit
fi
echo "127.0.0.1 www.mvg.de localhost" > $t/mvg/hosts
