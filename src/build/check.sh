#!/bin/sh
# Compiles the given source files against a finished build in $1 (its classes, R and the dependency class path),
# with the project's sources on the source path; prints javac's errors. Usage: src/build/check.sh OUTDIR FILE...
set -u
T="$1"; shift
CP="$T/classes:$(cat "$T/cp.txt")"
mkdir -p "$T/check"
javac -nowarn -encoding UTF-8 -proc:none -implicit:none -Xmaxerrs 2000 -d "$T/check" -cp "$CP" \
  -sourcepath "src/main/java:stubs:$T/generated-sources/r" "$@" 2>&1
