#!/usr/bin/env bash
# Sets up the emospeech database on this machine's MariaDB: installs the server from Debian's
# packages when it is missing, starts it when it is not running, creates the user espeech (with the
# password the code names) and the latin1 database emospeech, then loads the schema and its seed
# rows. Re-runnable: the database is dropped and created again. Run as root from anywhere.
set -eu
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start >/dev/null
mariadb -uroot <<'SQL'
DROP DATABASE IF EXISTS emospeech;
CREATE DATABASE emospeech CHARACTER SET latin1 COLLATE latin1_swedish_ci;
CREATE USER IF NOT EXISTS 'espeech'@'localhost';
ALTER USER 'espeech'@'localhost' IDENTIFIED BY '<db-password>';
GRANT ALL PRIVILEGES ON emospeech.* TO 'espeech'@'localhost';
SQL
mariadb -uroot emospeech < src/main/resources/db/schema.sql
echo "database emospeech ready"
