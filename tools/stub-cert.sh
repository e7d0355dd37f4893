#!/usr/bin/env bash
# Makes the TLS key of the stub server (stubs/server), valid for every name of the hosts file.
# Tests and the start trust it through -Djavax.net.ssl.trustStore (pom.xml, stub.jvmArgs).
#   stub-cert.sh HOSTS_FILE KEYSTORE
set -euo pipefail
HOSTS=$1; KS=$2
[ -f "$KS" ] && [ "$KS" -nt "$HOSTS" ] && exit 0
SAN=$(awk '!/^#/ && NF>1 {for (i=2; i<=NF; i++) print "dns:" $i}' "$HOSTS" | sort -u | paste -sd, -)
rm -f "$KS"; mkdir -p "$(dirname "$KS")"
"${JAVA_HOME:+$JAVA_HOME/bin/}keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=stub -ext "SAN=$SAN" -keystore "$KS" -storetype PKCS12 -storepass stubstub -keypass stubstub
echo "stub-cert: $KS for $(echo "$SAN" | tr ',' ' ' | wc -w) names"
