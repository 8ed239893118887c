#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-in backend on 127.0.0.1:8765 over stubs/data,
# then runs the example session under Robolectric (the Android host), and stops the backend.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
gson=$(find ~/.m2/repository/com/google/code/gson/gson/2.8.5 -name 'gson-2.8.5.jar')
java -cp "target/test-classes:$gson" standin.Backend 8765 stubs/data &
backend=$!
trap 'kill $backend' EXIT
mvn -B -q surefire:test -Dtest=ExampleSession -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
