#!/usr/bin/env bash
# Starts the stand-in servers, then the app as its host would: the launcher activity created
# under Robolectric, printing what its screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/servers.sh
mvn -B -q test -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^caution:'
