/*
 * Stand-in for the calling SDK's engine call layer (com.huawei.sci): takes the GSM call state. A
 * GSM call that goes off hook holds the connected call, and the idle state takes that hold back.
 */
package com.huawei.sci;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;

public final class SciCall {

    private static CallSession heldByCSCall = null;

    private SciCall() {
    }

    public static void notifyCSIncoming(String number) {
        SciLog.logNty("SciCall", "CS call incoming from " + number);
    }

    public static void notifyCSOutgoing(String number) {
        SciLog.logNty("SciCall", "CS call outgoing to " + number);
    }

    public static void notifyCSOffHook() {
        SciLog.logNty("SciCall", "CS call off hook");
        CallSession session = CallApi.getForegroudCallSession();
        if (session != null && session.isAbleToHold()) {
            session.hold();
            heldByCSCall = session;
        }
    }

    public static void notifyCSIdle() {
        SciLog.logNty("SciCall", "CS call idle");
        if (heldByCSCall != null && heldByCSCall.isAbleToUnhold()) {
            heldByCSCall.unHold();
        }
        heldByCSCall = null;
    }
}
