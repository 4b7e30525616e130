#!/bin/bash
# Stops the storage stand-in that start.sh started.
cd "$(dirname "$0")"
if [ -f run/storage.pid ]; then
  kill "$(cat run/storage.pid)" 2>/dev/null || true
  rm -f run/storage.pid
fi
