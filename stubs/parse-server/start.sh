#!/usr/bin/env bash
# Stand-in for the app's gone cloud backend: Debian's PostgreSQL 15 in a folder of its own and the npm
# package parse-server, both on 127.0.0.1, seeded with the sample tour's cloud content (seed.sh).
# Waits until /parse/health answers. stop.sh stops both by their pids.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=$here/run
pg_port=${ITOUR_PG_PORT:-54329}
pg_bin=/usr/lib/postgresql/15/bin
cd "$here"
[ -d node_modules ] || npm ci --no-audit --no-fund
mkdir -p "$run"
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
if [ ! -f "$run/pg/PG_VERSION" ]; then
  mkdir -p "$run/pg"
  [ "$(id -u)" = 0 ] && chown postgres "$run" "$run/pg"
  as_postgres "$pg_bin/initdb" -D "$run/pg" -A trust -U postgres > "$run/initdb.log"
fi
as_postgres "$pg_bin/pg_ctl" -D "$run/pg" -l "$run/pg.log" -w \
  -o "-c listen_addresses=127.0.0.1 -p $pg_port -k /tmp" start > /dev/null
# A fresh database each start, so the seed is the whole cloud content.
as_postgres "$pg_bin/psql" -h 127.0.0.1 -p "$pg_port" -U postgres -q \
  -c "DROP DATABASE IF EXISTS itour" -c "CREATE DATABASE itour" 2> /dev/null
node node_modules/.bin/parse-server --appId itour --clientKey itour-client --masterKey itour-master \
  --databaseURI "postgres://postgres@127.0.0.1:$pg_port/itour" \
  --host 127.0.0.1 --port 1337 --mountPath /parse --logsFolder "$run/logs" > "$run/parse.log" 2>&1 &
echo $! > "$run/parse.pid"
for i in $(seq 1 120); do
  if curl -sf http://127.0.0.1:1337/parse/health > /dev/null; then
    bash "$here/seed.sh"
    echo "parse-server ready on http://127.0.0.1:1337/parse"
    exit 0
  fi
  sleep 0.5
done
echo "parse-server did not start; see $run/parse.log" >&2
exit 1
