#!/usr/bin/env bash
# Makes what a JVM needs to reach the stand-in servers (stubs/stubs/server/StandInServer) on this machine,
# in TARGET/standin: `hosts` (for -Djdk.net.hosts.file) resolving every host name the code calls to
# 127.0.0.1, the stand-in's key and self-signed certificate with one SAN per name (server.p12), and a
# trust store holding that certificate (trust.p12). Called by the pom: standin-tls.sh BASEDIR TARGET PASSWORD
set -euo pipefail
base=$1
out=$2/standin
pass=$3
# The https hosts written in the code's URLs (the app's REST backend, Contants.rootUrl, Matrix.java),
# then the Matrix cloud hosts that MatrixConfiguration puts together.
names=$(grep -rhoE 'https?://[A-Za-z0-9.-]+' "$base/src/main/java" | cut -d/ -f3 | sort -u)
for prefix in "" ea us eu; do
    names+=" ${prefix}router.galbetia.cn ${prefix}ws.galbetia.cn ${prefix}device.galbetia.cn"
done
names+=" sandbox.galbetia.cn test.galbetia.cn"

hosts=$(echo "127.0.0.1 localhost"; for name in $names; do echo "127.0.0.1 $name"; done)
# Made again only when the list of names changes.
[ -f "$out/trust.p12" ] && [ "$(cat "$out/hosts")" = "$hosts" ] && exit 0
rm -rf "$out" && mkdir -p "$out"
san=$(for name in $names; do printf 'dns:%s,' "$name"; done)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=${san%,}" -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" 2>/dev/null
keytool -exportcert -alias standin -rfc -file "$out/standin.pem" -keystore "$out/server.p12" -storepass "$pass" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$out/standin.pem" \
    -storetype PKCS12 -keystore "$out/trust.p12" -storepass "$pass" 2>/dev/null
echo "$hosts" > "$out/hosts"
