#!/usr/bin/env bash
# Stops the stand-in backend that start.sh started: parse-server by its pid, then PostgreSQL.
here=$(cd "$(dirname "$0")" && pwd)
run=$here/run
[ -f "$run/parse.pid" ] && kill "$(cat "$run/parse.pid")" 2> /dev/null && rm -f "$run/parse.pid"
if [ -f "$run/pg/postmaster.pid" ]; then
  if [ "$(id -u)" = 0 ]; then
    runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$run/pg" -w stop > /dev/null
  else
    /usr/lib/postgresql/15/bin/pg_ctl -D "$run/pg" -w stop > /dev/null
  fi
fi
exit 0
