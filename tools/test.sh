#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework-res, when missing), prepares the
# AARs, resources and sources (tools/prep.py), then builds and runs the tests with Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
python3 tools/prep.py
mvn -B -ntp test "$@"
