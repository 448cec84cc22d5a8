#!/usr/bin/env bash
# Starts PostgreSQL and the local Parse server with the sample maps (in the background, its id in
# server/server.pid), and makes /sdcard, which stands in for the device storage.
set -e
cd "$(dirname "$0")"
here=$(pwd)
# A killed PostgreSQL leaves its socket lock behind, naming a pid that another process may hold by now
if ! pg_ctlcluster 15 main status > /dev/null 2>&1; then
  rm -f /var/run/postgresql/.s.PGSQL.5432.lock
  pg_ctlcluster 15 main start
fi
psql() { su postgres -c "psql -tAc \"$1\""; }
[ "$(psql "SELECT 1 FROM pg_roles WHERE rolname='minemap'")" = 1 ] || psql "CREATE ROLE minemap LOGIN PASSWORD 'minemap'"
[ "$(psql "SELECT 1 FROM pg_database WHERE datname='minemap'")" = 1 ] || psql "CREATE DATABASE minemap OWNER minemap"
[ -d node_modules ] || npm ci --no-audit --no-fund
mkdir -p /sdcard /var/lib/minemap
# The uploaded files live beside the database, whichever checkout starts the server
cd /var/lib/minemap
node "$here/index.js" > "$here/server.log" 2>&1 &
echo $! > "$here/server.pid"
for i in $(seq 60); do
  grep -q "Parse server ready" "$here/server.log" && exit 0
  sleep 1
done
cat "$here/server.log"
exit 1
