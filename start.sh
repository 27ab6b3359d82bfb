#!/usr/bin/env bash
# Starts the app under Robolectric, its host here: builds if needed, starts the backend stand-in
# (stubs/server, seeded from stubs/server/seed.json) on a free port of 127.0.0.1, points the app at it
# through the oleg setting, and runs it from LaunchActivity to MainActivity. Each Activity that opens
# is printed; pictures of the launcher and the main screen are left in target/start/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B test -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  | grep -aoE "opened [A-Za-z0-9_.$]+|Tests run.*|FAIL.*" || true
ls target/start/*.png
