#!/usr/bin/env bash
# Installs (once) and starts the stand-in servers on this machine: Parse Server on PostgreSQL,
# the PubNub stand-in and the upload storage stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d stubs/parse-server/node_modules ] || (cd stubs/parse-server && npm ci --no-audit --no-fund)
bash stubs/parse-server/start.sh
bash stubs/pubnub/start.sh
[ -d stubs/storage/node_modules ] || (cd stubs/storage && npm ci --no-audit --no-fund)
bash stubs/storage/start.sh
