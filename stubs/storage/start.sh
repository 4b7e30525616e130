#!/bin/bash
# Starts the storage stand-in (see index.js) on 127.0.0.1:4568 (env PORT) in the background.
# Returns once /time/0 answers. The pid and log are in run/.
cd "$(dirname "$0")"
DIR=$(pwd)
mkdir -p run

: "${PORT:=4568}"
export PORT

if [ -f run/storage.pid ] && kill -0 "$(cat run/storage.pid)" 2>/dev/null; then
  echo "storage stand-in already running (pid $(cat run/storage.pid))"
else
  nohup node index.js > run/storage.log 2>&1 &
  echo $! > run/storage.pid
fi
for i in $(seq 1 30); do
  if curl -s -m 2 -o /dev/null -w "%{http_code}" "http://127.0.0.1:$PORT/" | grep -q 200; then
    echo "storage stand-in is up on http://127.0.0.1:$PORT (pid $(cat run/storage.pid))"
    exit 0
  fi
  if ! kill -0 "$(cat run/storage.pid)" 2>/dev/null; then break; fi
  sleep 1
done
echo "storage stand-in did not start; see $DIR/run/storage.log" >&2
tail -20 run/storage.log >&2
exit 1
