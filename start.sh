#!/bin/bash
# Builds the game, starts the stand-in server on 127.0.0.1:12000 and the game in MicroEmulator's phone window.
# game.jad's Game-Server setting points the client at the stand-in server.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile
mvn -q -B dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/emulator.cp
ME=$(cat target/emulator.cp)
java -cp target/test-classes stubs.StandInServer 12000 &
SERVER=$!
trap 'kill $SERVER' EXIT
java -cp "$ME" org.microemu.app.Main --propertiesjad game.jad --resizableDevice 240 320 \
	--appclasspath target/classes main.GameMidlet
