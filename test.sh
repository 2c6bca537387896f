#!/usr/bin/env bash
# The suite's tests. Each starts the program as a user would, with ./run.sh, and reads what the
# client prints. Prints "N passed, N failed"; exits non-zero when a test fails.
cd "$(dirname "$0")"
passed=0
failed=0
check() {
    if "$@"; then
        passed=$((passed + 1))
        echo "PASS: $1"
    else
        failed=$((failed + 1))
        echo "FAIL: $1"
    fi
}

# The scenarios, as the remote interface declares them.
NAMES=$(sed -n 's/.*public void \(test[A-Za-z0-9_]*\)().*/\1/p' \
    001_ejb/src/main/java/com/belnonex/ct/jca/ejb/ConnectionPoolRAEJBRemote.java | sort)

# The scenarios whose counts Payara's pool does not give, with the assertion each fails on.
declare -A SETTLED=(
    [test012_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnReEstInMaxTime]='getInvalidConnectionMethodInvokeCount() should be 3 but is: 5'
    [test004_FailureOperation_OnAnyFailYes_SomeFailedConnInPool]='getManagedConnectionDestroyCount() should be 8 but is: 9'
    [test002_FailureNotification_OnAnyFailYes_OneFailedConnInPool]='getManagedConnectionDestroyCount() should be 8 but is: 9'
    [test004_FailureNotification_OnAnyFailYes_OneFailedConnInPool_InvokeConnErrOccuredNo]='getManagedConnectionDestroyCount() should be 0 but is: 1'
)

# What the client printed about one test, from its RUNNING line to its result.
block() {
    sed -n "/^$2: RUNNING/,/^$2: \(PASSED\|FAILED\)$/p" "$1"
}

lists_the_32_tests() {
    ./run.sh '*' >target/list.out 2>&1
    [ "$(grep '^test' target/list.out | sort)" = "$NAMES" ] && [ "$(echo "$NAMES" | wc -l)" = 32 ]
}

runs_named_tests() {
    ./run.sh test002_ConnectionValidation_CnnValNo_OnAnyFailNo_EISFailure test999_NoSuchTest \
        >target/named.out 2>&1
    grep -qx 'test002_ConnectionValidation_CnnValNo_OnAnyFailNo_EISFailure: PASSED' target/named.out \
        && grep -qx 'test999_NoSuchTest: FAILED' target/named.out
}

runs_all_tests() {
    ./run.sh >target/all.out 2>&1
    local name
    for name in $NAMES; do
        if [ -n "${SETTLED[$name]:-}" ]; then
            block target/all.out "$name" | grep -qF "${SETTLED[$name]}" \
                && block target/all.out "$name" | tail -n 1 | grep -qx "$name: FAILED" \
                || { echo "$name: not the settled failure"; return 1; }
        else
            grep -qx "$name: PASSED" target/all.out || { echo "$name: not PASSED"; return 1; }
        fi
    done
}

mkdir -p target
check lists_the_32_tests
check runs_named_tests
check runs_all_tests
echo "$passed passed, $failed failed"
[ "$failed" = 0 ]
