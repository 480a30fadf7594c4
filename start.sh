#!/usr/bin/env bash
# The start: builds, then runs the app under Robolectric (com.pelledor.lunci.Start, a test-side class)
# with this script's standard input as the user's lines.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/test-classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    org.junit.runner.JUnitCore com.pelledor.lunci.Start
