#!/bin/sh
# Starts the database stand-in for the Oracle server (H2 in Oracle mode, loaded with the schema
# and seed data) on 127.0.0.1, port $1 (default 9092, the port in stubs/install/dbconf.cfg).
# Needs the build (mvn package): classes in $BUILD_DIR/classes, libraries in $BUILD_DIR/lib.
cd "$(dirname "$0")/.." || exit 1
BUILD_DIR=${BUILD_DIR:-target}
exec java -cp "$BUILD_DIR/classes:$BUILD_DIR/lib/*" standin.db.DatabaseServer "${1:-9092}"
