#!/usr/bin/env bash
# Installs and starts what the project needs beside Maven: MariaDB from Debian, with the database
# and user that src/main/resources/hibernate.cfg.xml names, and Sigar (libhyperic-sigar-java).
set -e
need=""
[ -x /usr/sbin/mariadbd ] || need="$need mariadb-server"
[ -f /usr/share/java/sigar.jar ] || need="$need libhyperic-sigar-java"
if [ -n "$need" ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q $need
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start >/dev/null
	for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS cloudstorage;
	CREATE USER IF NOT EXISTS 'cloudstorage'@'localhost' IDENTIFIED BY 'cloudstorage';
	GRANT ALL ON cloudstorage.* TO 'cloudstorage'@'localhost';"
echo "MariaDB is up with database cloudstorage"
