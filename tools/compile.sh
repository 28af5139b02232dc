#!/usr/bin/env bash
# Helper for parallel work: compiles main and test code into target-<name>/ and prints the javac errors.
cd "$(dirname "$0")/.."
name=${1:-dev}
mvn -q -B -o -DbuildDir="$PWD/target-$name" test-compile 2>&1 | grep -E "ERROR|error:|BUILD" | grep -v "^\[ERROR\] *$" | head -${2:-80}
