#!/bin/bash
# Stops the PubNub stand-in that start.sh started.
cd "$(dirname "$0")"
if [ -f run/pubnub.pid ]; then
  kill "$(cat run/pubnub.pid)" 2>/dev/null || true
  rm -f run/pubnub.pid
fi
