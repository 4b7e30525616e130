#!/usr/bin/env bash
# Installs (once) and starts the stand-in servers on this machine: Parse Server on PostgreSQL,
# and the PubNub stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d stubs/parse-server/node_modules ] || (cd stubs/parse-server && npm ci --no-audit --no-fund)
bash stubs/parse-server/start.sh
if [ -f stubs/pubnub/start.sh ]; then bash stubs/pubnub/start.sh; fi
