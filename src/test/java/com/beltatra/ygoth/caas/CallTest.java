/*
 * Tests the call actions end to end through the plugin, against the FarEnd test double: outgoing
 * audio and video calls, failures while signed out, answering and rejecting incoming calls, mute
 * and speaker toggles, and quality reports. Each test asserts on the ordered page.events(). "OK"
 * entries are the acknowledgements that some actions send at once; the event names come from the
 * session events the library posts while the looper is drained.
 */
package com.beltatra.ygoth.caas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.beltatra.ygoth.AppTest;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.FarEnd;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

public class CallTest extends AppTest {

    @Before
    public void start() {
        startApp();
    }

    private CallSession placeCall(String action) throws Exception {
        // Arguments are the callee number followed by the caller's own number.
        exec(action, "[\"5550199\", \"5550100\"]");
        // The plugin keeps the session to itself, so the test reads back the session the call API
        // marks as foreground.
        return CallApi.getForegroudCallSession();
    }

    private CallSession answeredCall() throws Exception {
        signIn();
        CallSession session = placeCall("initAudioCall");
        FarEnd.answer(session);
        idle();
        // Clearing the results here means later assertions see only the events that follow the
        // connected call.
        page.results.clear();
        return session;
    }

    @Test
    public void outgoingCallsConnectAndHangUp() throws Exception {
        signIn();
        CallSession audio = placeCall("initAudioCall");
        FarEnd.answer(audio);
        idle();
        exec("hangUpCall", "[]");
        CallSession video = placeCall("initVideoCall");
        FarEnd.answer(video);
        idle();

        // login gives "0" and then loginSuccess; each call action gives "OK" before its connected
        // event; hangUpCall gives "OK" and then callEnded.
        assertEquals(Arrays.asList("0", "loginSuccess", "OK", "audioCallSuccess", "OK", "callEnded",
                "OK", "videoCallSuccess"), page.events());
        assertEquals(CallSession.STATUS_ENDED, audio.getStatus());
        assertEquals("5550199", video.getPeer().getNumber());
    }

    @Test
    public void callWhileSignedOutFails() throws Exception {
        placeCall("initAudioCall");
        // The plugin keeps its current session in a private static field, which is read here by
        // reflection to check its error code.
        Field current = OpenVideo.class.getDeclaredField("session");
        current.setAccessible(true);

        assertEquals(CallApi.ERR_NOT_SIGNED_IN, ((CallSession) current.get(null)).getErrCode());
        placeCall("initVideoCall");
        // Without a sign-in, neither call action sends "OK"; each reports only callFailed.
        assertEquals(Arrays.asList("callFailed", "callFailed"), page.events());
    }

    @Test
    public void incomingCallsAreAnsweredOrRejected() throws Exception {
        signIn();
        CallSession first = FarEnd.callIn("5550123", CallSession.TYPE_AUDIO);
        idle();
        exec("answerCall", "[]");
        exec("hangUpCall", "[]");
        CallSession second = FarEnd.callIn("5550124", CallSession.TYPE_AUDIO);
        idle();
        exec("rejectCall", "[]");
        CallSession video = FarEnd.callIn("5550125", CallSession.TYPE_VIDEO);
        idle();
        exec("answerCall", "[]");

        // Every incoming call first produces callInComming. Answering gives "OK" plus
        // audioCallSuccess, even for the video call, and rejecting gives "OK" plus callEnded.
        assertEquals(Arrays.asList("0", "loginSuccess", "callInComming", "OK", "audioCallSuccess",
                "OK", "callEnded", "callInComming", "OK", "callEnded", "callInComming", "OK",
                "audioCallSuccess"), page.events());
        assertEquals(CallSession.STATUS_ENDED, first.getStatus());
        assertEquals(CallSession.STATUS_ENDED, second.getStatus());
        assertEquals(CallSession.STATUS_CONNECTED, video.getStatus());
    }

    @Test
    public void muteAndSpeakerToggle() throws Exception {
        CallSession session = answeredCall();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        exec("muteOn", "[]");
        // muteOn works as a toggle: the first call stops the far end hearing audio, and the second
        // restores it.
        assertFalse(FarEnd.hearsAudio(session));
        exec("muteOn", "[]");
        assertTrue(FarEnd.hearsAudio(session));

        exec("speakerOn", "[]");
        assertTrue(audioManager.isSpeakerphoneOn());
        exec("speakerOn", "[]");
        assertFalse(audioManager.isSpeakerphoneOn());
        // Neither toggle sends anything back to the page.
        assertTrue(page.results.isEmpty());
    }

    @Test
    public void qualityReportsAndOtherSessionsAreReported() throws Exception {
        CallSession session = answeredCall();
        // Qualities 0 to 3 are reported in turn; the expected list shows they produce three
        // quality events, one for each of good, normal and bad.
        for (int quality = 0; quality <= 3; quality++) {
            FarEnd.reportQuality(session, quality);
        }
        FarEnd.callIn("5550125", CallSession.TYPE_AUDIO);
        idle();
        FarEnd.reportQuality(session, 0);
        FarEnd.hangUp(session);
        idle();

        // Once a second session has come in, the later quality report adds no event and the
        // hang-up is reported as callError rather than callEnded.
        assertEquals(Arrays.asList("qosGoodQuality", "qosNormalQuality", "qosBadQuality", "callInComming",
                "callError"), page.events());
    }
}
