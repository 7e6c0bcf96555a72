#!/usr/bin/env bash
# Starts the stand-ins (MongoDB and the converter service, see StandIns.java) in the background,
# waits for their ports, then runs the service; the stand-ins end when the service ends.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -f stubs/pom.xml compile exec:java &
stubs=$!
trap 'kill $stubs 2>/dev/null' EXIT
for port in 27017 8081; do
    until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do
        kill -0 $stubs || exit 1
        sleep 1
    done
done
mvn -B spring-boot:run
