#!/bin/sh
# Starts DaltaNix from the project root: builds it if needed, starts the stand-in online services
# (stubs/standin) on a loopback port, and runs org.daltanix.main.DaltaNix with libvlc on the search
# path and the stand-in as the HTTP proxy; without a desktop session, in the stand-in one
# (stubs/desktop/session.sh).
cd "$(dirname "$0")" || exit 1
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
CP="target/classes:$(cat target/classpath.txt)"
PORT="${DALTANIX_STANDIN_PORT:-18765}"
MULTIARCH="$(gcc -print-multiarch 2>/dev/null || echo x86_64-linux-gnu)"
export PATH="/usr/lib/$MULTIARCH:$PATH"

java -cp "$CP" standin.OnlineServicesStandIn "$PORT" &
STANDIN=$!
trap 'kill $STANDIN 2>/dev/null' EXIT INT TERM

stubs/desktop/session.sh java --add-exports java.desktop/com.sun.media.sound=ALL-UNNAMED \
  --add-exports java.desktop/sun.swing=ALL-UNNAMED \
  -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" \
  -cp "$CP" org.daltanix.main.DaltaNix "$@"
