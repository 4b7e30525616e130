#!/bin/bash
# Stops the parse-server that start.sh started (the database cluster keeps running).
cd "$(dirname "$0")"
if [ -f run/parse-server.pid ]; then
  kill "$(cat run/parse-server.pid)" 2>/dev/null || true
  rm -f run/parse-server.pid
fi
