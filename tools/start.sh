#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in servers: the launcher activity's first
# screen is saved as target/start.png and its texts are printed. With an e-mail and password
# (for instance anna@mail.example anna123) the user has logged in before.
set -uo pipefail
cd "$(dirname "$0")/.."
python3 tools/prep.py || exit 1
props=()
if [ $# -ge 2 ]; then props=(-Dstart.user="$1" -Dstart.password="$2"); fi
mvn -B -ntp -o -q test -Dtest=StartApp -DskipStartTest=true -Dsurefire.failIfNoSpecifiedTests=false "${props[@]}"
status=$?
cat target/surefire-reports/lv.inbox.v2.StartApp-output.txt 2>/dev/null
exit $status
