#!/usr/bin/env bash
# Starts the stand-in servers (stubs/server) on 127.0.0.1 until killed.
# Usage: bash tools/stub-server.sh [port, default 8080] [data folder, default: memory only]
# Needs gson in the local Maven repository (tools/prep.py or any build puts it there).
set -euo pipefail
cd "$(dirname "$0")/.."
GSON="${HOME}/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar"
[ -f "$GSON" ] || mvn -B -q dependency:get -Dartifact=com.google.code.gson:gson:2.11.0
mkdir -p target/stub-server
javac -d target/stub-server -cp "$GSON" stubs/server/stubs/server/*.java
exec java -cp "target/stub-server:$GSON" stubs.server.StubServer "${1:-8080}" ${2:+"$2"}
