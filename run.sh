#!/usr/bin/env bash
# Runs a main class of the project with its arguments, in the current folder, against the hosts
# on this machine:
#   ./run.sh hosts.LocalHosts                                   (starts the hosts)
#   ./run.sh com.garmevan.cloudstorage.server.adapter.HDFSAdapter
set -e
here=$(cd "$(dirname "$0")" && pwd)
mvn -q -f "$here/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$here/target/classpath.txt"
# Hadoop 2 and HBase 1 reach into the JDK by reflection, as in the pom's jvm.opens
opens="--add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.lang.reflect=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED"
exec java $opens -Djava.library.path=/usr/lib/jni -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" "$@"
