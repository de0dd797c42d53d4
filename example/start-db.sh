#!/usr/bin/env bash
# Starts a local MariaDB on 127.0.0.1:3306 for the example project, creates the database and user
# that src/main/resources/application.yml names and loads schema.sql. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")"
export PATH="$PATH:/usr/sbin"
dir=${BUILDRUN_DB_DIR:-/tmp/buildrun-mariadb}
if ! command -v mariadbd >/dev/null; then
    apt-get update && apt-get install -y mariadb-server
fi
sql() { mariadb --socket="$dir/mysqld.sock" -uroot "$@"; }
if ! sql -e 'SELECT 1' >/dev/null 2>&1; then
    [ -d "$dir/data/mysql" ] || mariadb-install-db --user=root --datadir="$dir/data" >/dev/null 2>&1
    nohup mariadbd --user=root --datadir="$dir/data" --socket="$dir/mysqld.sock" \
        --bind-address=127.0.0.1 --port=3306 --skip-name-resolve >"$dir/mariadbd.log" 2>&1 &
    for _ in $(seq 60); do sql -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
fi
sql <<'SQL'
CREATE DATABASE IF NOT EXISTS buildrun_example;
CREATE USER IF NOT EXISTS 'buildrun'@'%' IDENTIFIED BY 'buildrun';
GRANT ALL ON buildrun_example.* TO 'buildrun'@'%';
SQL
sql buildrun_example <schema.sql
