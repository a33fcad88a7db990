#!/usr/bin/env bash
# Runs a main class of the project with its arguments, against the hosts on this machine:
#   ./run.sh hosts.LocalHosts                                   (starts the hosts)
#   ./run.sh com.garmevan.cloudstorage.server.adapter.HDFSAdapter
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
# Hadoop 2 and HBase 1 reach into the JDK by reflection, as in the pom's jvm.opens
opens="--add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.lang.reflect=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED"
exec java $opens -Djava.library.path=/usr/lib/jni -cp "target/classes:$(cat target/classpath.txt)" "$@"
