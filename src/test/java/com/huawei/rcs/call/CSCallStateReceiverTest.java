/*
 * Robolectric tests of CSCallStateReceiver, which follows circuit-switched phone calls through
 * system broadcasts. phoneState and outgoing send the phone-state and new-outgoing-call broadcasts
 * and then run queued work. The @After step always returns the phone to idle, so the state read by
 * isCSCallStateIdle does not carry into the next test. The first test shows a GSM call holding the
 * app's connected call and refusing a new one. The second shows which outgoing calls count.
 */
package com.huawei.rcs.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.beltatra.ygoth.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class CSCallStateReceiverTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every state broadcast carries the same incoming number; only the state changes.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        idle();
    }

    private void outgoing(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        idle();
    }

    @After
    public void gsmCallEnds() {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void gsmCallStateHoldsTheCallAndBlocksNewOnes() throws Exception {
        CallSession session = connectedCall(false);
        // The app must be running for exec and page.events below.
        startApp();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(CSCallStateReceiver.isCSCallStateIdle());
        assertTrue(session.isAbleToHold());
        // Going off-hook puts the app's call on hold, so it can now be unheld; ringing alone left
        // it holdable.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(session.isAbleToUnhold());
        // A new audio call during the GSM call takes the next session id and fails with
        // ERR_CS_CALL_ON; the page sees only callFailed.
        exec("initAudioCall", "[\"5550199\", \"5550100\"]");
        assertEquals(CallApi.ERR_CS_CALL_ON, CallApi.getCallSessionById(session.getSessionId() + 1).getErrCode());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(CSCallStateReceiver.isCSCallStateIdle());
        // Back at idle, the call is resumed and can be held again.
        assertTrue(session.isAbleToHold());
        assertEquals(Arrays.asList("callFailed"), page.events());
    }

    @Test
    public void onlyAllDigitOutgoingNumbersWithASimCardCount() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, the outgoing-call broadcast leaves the state idle.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        outgoing("5550100");
        assertTrue(CSCallStateReceiver.isCSCallStateIdle());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // A number with * and # is not all digits, so it is ignored even with a SIM.
        outgoing("*100#");
        assertTrue(CSCallStateReceiver.isCSCallStateIdle());
        outgoing("5550100");
        assertFalse(CSCallStateReceiver.isCSCallStateIdle());
    }
}
