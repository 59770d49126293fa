#!/bin/sh
# AAR classes -> target/classes (test-scope AARs -> target/test-classes); aapt over app + library res;
# Robolectric's test_config.properties; TLS key store, trust store and hosts file for the server replacement.
set -eu
T=target; B=$(pwd); RES="-S src/main/res"; PKGS=""
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/tls
for scope in compile runtime test; do
  [ -d $T/aars/$scope ] || continue
  dest=$T/classes; if [ $scope = test ]; then dest=$T/test-classes; fi
  for a in $T/aars/$scope/*.aar; do
    d=$T/aar/$(basename $a .aar); rm -rf $d; unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do   # unzip exit 11 = jar has only META-INF (support-v4)
      if [ -f "$j" ]; then unzip -qo "$j" -d $dest -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi; done
    if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then RES="$RES -S $d/res"; fi
    if [ -s $d/R.txt ]; then PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd:)" -M src/main/AndroidManifest.xml $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=freecash.watchearn.referral\n' \
  "$B/src/main/AndroidManifest.xml" "$B/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
H="api.example app.example api.rewards-app.example api.rewardhub.example api.service.example api.videoapp.example backend.example"
if [ ! -f $T/tls/trust.p12 ]; then K="keytool -storepass changeit -alias api"
  $K -genkeypair -keystore $T/tls/server.p12 -storetype PKCS12 -keyalg RSA -keysize 2048 -validity 3650 \
     -dname CN=api.example -ext SAN=$(echo $H | sed 's/^/dns:/; s/ /,dns:/g') 2>/dev/null
  $K -exportcert -keystore $T/tls/server.p12 -file $T/tls/api.cer >/dev/null 2>&1
  $K -importcert -noprompt -keystore $T/tls/trust.p12 -storetype PKCS12 -file $T/tls/api.cer 2>/dev/null; fi
echo "127.0.0.1 $H" > $T/tls/hosts
