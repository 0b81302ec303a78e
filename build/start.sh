#!/usr/bin/env bash
# The start command: starts the archery server stand-in on 127.0.0.1, then the app in Robolectric from its
# launcher activity, pointed at the stand-in; writes target/start.png and target/app.log.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8090}
mvn -B -q -ntp test-compile
java stubs/server/ArcheryServer.java "$port" > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 3
mvn -B -q -ntp surefire:test -Dtest=StartApp -Drcherz.server=http://127.0.0.1:$port
echo "Wrote target/start.png and target/app.log"
