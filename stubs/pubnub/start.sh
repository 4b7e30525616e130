#!/bin/bash
# Starts the PubNub stand-in (see server.js) on 127.0.0.1:8089 (env PORT) in the background.
# Returns once /time/0 answers. The pid and log are in run/.
cd "$(dirname "$0")"
DIR=$(pwd)
mkdir -p run

: "${PORT:=8089}"
export PORT

if [ -f run/pubnub.pid ] && kill -0 "$(cat run/pubnub.pid)" 2>/dev/null; then
  echo "pubnub stand-in already running (pid $(cat run/pubnub.pid))"
else
  nohup node server.js > run/pubnub.log 2>&1 &
  echo $! > run/pubnub.pid
fi
for i in $(seq 1 30); do
  if curl -s -m 2 "http://127.0.0.1:$PORT/time/0" | grep -q '^\[[0-9]*\]$'; then
    echo "pubnub stand-in is up on http://127.0.0.1:$PORT (pid $(cat run/pubnub.pid))"
    exit 0
  fi
  if ! kill -0 "$(cat run/pubnub.pid)" 2>/dev/null; then break; fi
  sleep 1
done
echo "pubnub stand-in did not start; see $DIR/run/pubnub.log" >&2
tail -20 run/pubnub.log >&2
exit 1
