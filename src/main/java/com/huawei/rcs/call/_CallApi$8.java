/*
 * Runnable that only stops the call waiting tone when run.
 */
package com.huawei.rcs.call;

final class _CallApi$8 implements Runnable {

    @Override
    public final void run() {
        _CallApi.stopCallWaitTone();
    }
}
