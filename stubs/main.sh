#!/usr/bin/env bash
# Runs the main of part $1 (001, 002 or 003) after the build: starts the stand-in servers that the
# main names on this machine, runs it with its fixed hosts pointed at 127.0.0.1, then stops them.
set -eu
cd "$(dirname "$0")/.."
part=$1
servers=stubs/target/classes:stubs/target/lib/*
logs=$(mktemp -d)
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$logs"' EXIT
count=0

# Each server stops by itself after five minutes if this script does not stop it.
serve()
{
	count=$((count + 1))
	timeout 300 java "$@" > "$logs/$count.log" 2>&1 &
}

case $part in
001)
	serve -cp "$servers" stubs.AsJavaServer 50104 J2EE_ADMIN '<password>' 14120350 RS1
	;;
002)
	printf 'controlRole <password>\n' > "$logs/password"
	chmod 600 "$logs/password"
	serve -Dcom.sun.management.jmxremote.port=9090 -Dcom.sun.management.jmxremote.rmi.port=9090 \
		-Dcom.sun.management.jmxremote.host=127.0.0.1 -Djava.rmi.server.hostname=127.0.0.1 \
		-Dcom.sun.management.jmxremote.ssl=false -Dcom.sun.management.jmxremote.password.file="$logs/password" \
		-cp "$servers" stubs.TomcatServer "$logs/tomcat"
	;;
003)
	serve -cp "$servers" stubs.AsJavaServer 50104 J2EE_ADMIN PASSWORD_1 11577050 RST '""' '""'
	serve -cp "$servers" stubs.AsJavaServer 50004 Administrator PASSWORD_2
	serve -cp "$servers" stubs.AsJavaServer 50204 Administrator PASSWORD_2
	;;
esac

for wait in $(seq 60)
do
	[ "$(grep -lE '^(AsJavaServer listening|Tomcat started)' "$logs"/*.log | wc -l)" -eq $count ] && break
	sleep 1
done
java -Djdk.net.hosts.file=stubs/hosts -cp "${part}_dalteria/target/classes:${part}_dalteria/target/lib/*" com.dalteria.JMX
