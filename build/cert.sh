#!/usr/bin/env bash
# Makes the backend stand-in's self-signed certificate (every host of stubs/server/hosts as a
# SAN) and a trust store holding it, for the JVM that runs the app. Called by the pom.
set -euo pipefail
T="$1"; cd "$(dirname "$0")/.."
D="$T/server"; mkdir -p "$D"
[ -f "$D/truststore.p12" ] && exit 0
san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/server/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.portal.example" \
  -ext "SAN=$san,ip:127.0.0.1" -keystore "$D/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$D/keystore.p12" -storepass changeit -file "$D/stub.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$D/stub.cer" -keystore "$D/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
