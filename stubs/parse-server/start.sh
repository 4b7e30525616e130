#!/bin/bash
# Starts the Parse Server stand-in (see index.js): PostgreSQL cluster, role and database, then
# parse-server on 127.0.0.1:1337/parse in the background. Returns once /parse/health answers.
# Needs Debian's postgresql and `npm ci` done in this folder. The pid and log are in run/.
set -e
cd "$(dirname "$0")"
DIR=$(pwd)
mkdir -p run

: "${PARSE_APP_ID:=velvilio}"
: "${PARSE_PORT:=1337}"
: "${PG_DB:=velvilio}"
: "${PG_USER:=velvilio}"
: "${PG_PASSWORD:=velvilio}"
export PARSE_APP_ID PARSE_PORT
export PARSE_SERVER_LOGS_FOLDER="$DIR/run/logs"
export PARSE_DATABASE_URI="${PARSE_DATABASE_URI:-postgres://$PG_USER:$PG_PASSWORD@127.0.0.1:5432/$PG_DB}"

as_postgres() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

# Database cluster
if ! pg_isready -h 127.0.0.1 -p 5432 -q; then
  CLUSTER=$(pg_lsclusters -h | awk 'NR==1 {print $1" "$2}')
  if [ -n "$CLUSTER" ]; then
    pg_ctlcluster $CLUSTER start
  else
    service postgresql start
  fi
  for i in $(seq 1 30); do pg_isready -h 127.0.0.1 -p 5432 -q && break; sleep 1; done
fi

# Role and database (values go in as psql variables)
if [ "$(echo "SELECT 1 FROM pg_roles WHERE rolname = :'u'" | as_postgres psql -tA -v u="$PG_USER")" != 1 ]; then
  echo "CREATE ROLE :\"u\" LOGIN PASSWORD :'p' CREATEDB;" | as_postgres psql -q -v u="$PG_USER" -v p="$PG_PASSWORD"
fi
if [ "$(echo "SELECT 1 FROM pg_database WHERE datname = :'d'" | as_postgres psql -tA -v d="$PG_DB")" != 1 ]; then
  as_postgres createdb -O "$PG_USER" "$PG_DB"
fi

# Parse Server
if [ -f run/parse-server.pid ] && kill -0 "$(cat run/parse-server.pid)" 2>/dev/null; then
  echo "parse-server already running (pid $(cat run/parse-server.pid))"
else
  nohup node index.js > run/parse-server.log 2>&1 &
  echo $! > run/parse-server.pid
fi
for i in $(seq 1 60); do
  if curl -s -m 2 "http://127.0.0.1:$PARSE_PORT/parse/health" | grep -q ok; then
    echo "parse-server is up on http://127.0.0.1:$PARSE_PORT/parse/ (pid $(cat run/parse-server.pid))"
    exit 0
  fi
  if ! kill -0 "$(cat run/parse-server.pid)" 2>/dev/null; then break; fi
  sleep 1
done
echo "parse-server did not start; see $DIR/run/parse-server.log" >&2
tail -20 run/parse-server.log >&2
exit 1
