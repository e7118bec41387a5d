#!/bin/sh
# Rebuilds res/raw/ibaduk_db.zip from ibaduk.sql (needs sqlite3 and zip).
set -e
cd "$(dirname "$0")"
tmp=$(mktemp -d)
sqlite3 "$tmp/ibaduk.db" < ibaduk.sql
rm -f ../res/raw/ibaduk_db.zip
(cd "$tmp" && zip -q -X "$OLDPWD/../res/raw/ibaduk_db.zip" ibaduk.db)
rm -rf "$tmp"
