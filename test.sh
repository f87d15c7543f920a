#!/usr/bin/env bash
# Installs and starts MariaDB (the MySQL server of the tests), then builds and tests the project.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
# The JDBC user of the tests and examples, and their databases
mysql <<'SQL'
CREATE USER IF NOT EXISTS 'dev'@'localhost' IDENTIFIED BY 'dev';
CREATE DATABASE IF NOT EXISTS melnorix_example;
CREATE DATABASE IF NOT EXISTS melnorix_test;
CREATE DATABASE IF NOT EXISTS excelutil_example;
CREATE DATABASE IF NOT EXISTS excelutil_test;
GRANT ALL PRIVILEGES ON melnorix_example.* TO 'dev'@'localhost';
GRANT ALL PRIVILEGES ON melnorix_test.* TO 'dev'@'localhost';
GRANT ALL PRIVILEGES ON excelutil_example.* TO 'dev'@'localhost';
GRANT ALL PRIVILEGES ON excelutil_test.* TO 'dev'@'localhost';
SQL
mvn -B verify "$@"
