#!/usr/bin/env bash
# Runs the connection pool suite in Payara Server: builds it if needed, brings Payara from Maven
# Central, starts a fresh domain, deploys the resource adapter, its 32 resources, the EJB and the
# application client, runs the client in Payara's application client container, and stops the domain.
#   ./run.sh          runs every test
#   ./run.sh '*'      lists the tests
#   ./run.sh NAME...  runs the named tests
set -eu
cd "$(dirname "$0")"
ROOT=$(pwd)
GF=$ROOT/target/payara/payara5/glassfish
ASADMIN=$GF/bin/asadmin
DOMAIN=connectionpool

# Builds when an archive is missing or older than a pom or a source.
for archive in 000_ra/target/ConnectionPoolRA.rar 001_ejb/target/ConnectionPoolRAEJB.jar \
        002_client/target/ConnectionPoolRAClient.jar; do
    if [ ! -f "$archive" ] || [ -n "$(find pom.xml ./*/pom.xml ./*/src -newer "$archive" -print -quit)" ]; then
        mvn -B -q package >&2
        break
    fi
done
# Unpacks even when the plugin's marker under target/ says the zip was unpacked before.
if [ ! -x "$ASADMIN" ]; then
    mvn -B -q -N dependency:unpack -Dmdep.overWriteReleases=true \
        -Dartifact=fish.payara.distributions:payara:5.2022.5:zip -DoutputDirectory="$ROOT/target/payara" >&2
fi

# The counters are absolute and live in the server JVM, so every run starts a new copy of the
# untouched domain1.
rm -rf "${GF:?}/domains/$DOMAIN"
cp -a "$GF/domains/domain1" "$GF/domains/$DOMAIN"
trap '"$ASADMIN" stop-domain "$DOMAIN" >&2 || true' EXIT
"$ASADMIN" start-domain "$DOMAIN" >&2
# A standalone adapter's classes reach the EJB only with the global policy, after a restart.
"$ASADMIN" set configs.config.server-config.connector-service.class-loading-policy=global >&2
"$ASADMIN" restart-domain "$DOMAIN" >&2
"$ASADMIN" deploy 000_ra/target/ConnectionPoolRA.rar >&2
"$ASADMIN" add-resources glassfish-resources.xml >&2
"$ASADMIN" deploy 001_ejb/target/ConnectionPoolRAEJB.jar >&2
rm -rf target/appclient
"$ASADMIN" deploy --retrieve target/appclient 002_client/target/ConnectionPoolRAClient.jar >&2

# The stock appclient script fails on JDK 17, so the container is launched as it does.
CLIENT=$ROOT/target/appclient/ConnectionPoolRAClientClient.jar
ARGS=$ROOT/target/appclient/acc.args
OPENS=$(sed -n 's/.*<jvm-options>\[\(9\|17\)|\]\(--add-[^<]*\)<.*/\2/p' "$GF/domains/$DOMAIN/config/domain.xml" | sort -u)
client() {
    # The container deletes its arguments file once it has read it.
    echo "=mode=acscript,arg=-configxml,arg=\"$GF/domains/$DOMAIN/config/glassfish-acc.xml\",client=jar=\"$CLIENT\"" >"$ARGS"
    # shellcheck disable=SC2086
    java -cp "$GF/lib/gf-client.jar:$CLIENT" -javaagent:"$GF/lib/gf-client.jar=argsfile=$ARGS" \
        -Dcom.sun.aas.installRoot="$GF" -Djava.security.policy="$GF/lib/appclient/client.policy" \
        -Djava.security.auth.login.config="$GF/lib/appclient/appclientlogin.conf" $OPENS \
        org.glassfish.appclient.client.AppClientFacade "$@"
}
# The client lists the tests once the container hands it the EJB's reference.
for _ in $(seq 30); do
    client '*' 2>/dev/null | grep -q '^test' && break
    sleep 2
done
client "$@"
