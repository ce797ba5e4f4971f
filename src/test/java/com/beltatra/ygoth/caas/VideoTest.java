/*
 * Tests the video parts of the plugin, starting from a signed-in, connected audio call: upgrading
 * to video from either side, accepting an incoming video call, turning the results of the video
 * screen into page events, and video sharing in both directions. Screens that the plugin opens are
 * checked through the next activity started for result on the host, which must be the expected
 * class with request code 0. The share tests rely on the call API giving sessions consecutive ids,
 * so a share started after the call has the call's id plus 1.
 */
package com.beltatra.ygoth.caas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beltatra.ygoth.AppTest;
import com.beltatra.ygoth.caas.call.ACT_CallTalkingVideo;
import com.beltatra.ygoth.caas.call.ACT_CallVideoSharing;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.FarEnd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class VideoTest extends AppTest {

    /**
     * Connected audio call shared by all tests; the set-up clears its events so each test sees
     * only its own.
     */
    private CallSession session;

    @Before
    public void connectedAudioCall() throws Exception {
        startApp();
        signIn();
        exec("initAudioCall", "[\"5550199\", \"5550100\"]");
        session = CallApi.getForegroudCallSession();
        FarEnd.answer(session);
        idle();
        page.results.clear();
    }

    private Intent startedScreen(Class<?> screen) {
        // Taking the started activity uses it up, so each call reads the next screen the plugin
        // opened.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
        return started.intent;
    }

    @Test
    public void upgradeAcceptedByTheFarEndOpensTheVideoScreen() throws Exception {
        // Arguments are traced from the extras: the first sets isMute, the second speakerState and
        // the third callTime; the fourth does not show in any asserted extra.
        exec("videoCallInvite", "[\"true\", \"false\", \"0\", \"5\"]");
        FarEnd.acceptVideo(session);
        idle();

        assertEquals(Arrays.asList("videoCallConnecting"), page.events());
        assertEquals(CallSession.TYPE_VIDEO, session.getType());
        Intent screen = startedScreen(ACT_CallTalkingVideo.class);
        assertEquals(0, screen.getIntExtra("callTime", -1));
        assertTrue(screen.getBooleanExtra("isMute", false));
        assertFalse(screen.getBooleanExtra("speakerState", true));
        // The plugin hands its callback to the video screen through a static field, so the screen
        // reports to the same page.
        assertSame(page, ACT_CallTalkingVideo.callBackContext);
    }

    @Test
    public void upgradeRefusedOrImpossibleIsReported() throws Exception {
        // The first invite is refused and the video is then removed; the second invite is
        // accepted. Both sets of events are cleared.
        exec("videoCallInvite", "[\"false\", \"false\", \"0\", \"0\"]");
        FarEnd.refuseVideo(session);
        idle();
        session.removeVideo();
        exec("videoCallInvite", "[\"false\", \"false\", \"0\", \"0\"]");
        FarEnd.acceptVideo(session);
        idle();
        page.results.clear();
        exec("videoCallInvite", "[\"false\", \"false\", \"0\", \"0\"]");

        // With the call already carrying video after the accepted second invite, the third invite
        // is reported at once as addVideoFailed.
        assertEquals(Arrays.asList("addVideoFailed"), page.events());
    }

    @Test
    public void farEndRequestForVideoIsRejectedOrAccepted() throws Exception {
        FarEnd.askForVideo(session);
        idle();
        exec("rejectVideoCallInvite", "[]");
        // After the rejection the call stays audio, and the rejection sends nothing to the page.
        assertEquals(CallSession.TYPE_AUDIO, session.getType());

        FarEnd.askForVideo(session);
        idle();
        exec("acceptVideoCallInvite", "[\"false\", \"true\", \"0\", \"0\"]");

        // Each far-end request sends videoCallInvitation; accepting sends videoCallConnecting with
        // no "OK" before it.
        assertEquals(Arrays.asList("videoCallInvitation", "videoCallInvitation", "videoCallConnecting"),
                page.events());
        assertEquals(CallSession.TYPE_VIDEO, session.getType());
        assertTrue(startedScreen(ACT_CallTalkingVideo.class).getBooleanExtra("speakerState", false));
    }

    @Test
    public void incomingVideoCallIsAcceptedAsVideo() throws Exception {
        CallSession incoming = FarEnd.callIn("5550123", CallSession.TYPE_VIDEO);
        idle();
        // Arguments follow the same order as for invites: mute false, speaker true, call time 7
        // carried into the callTime extra.
        exec("acceptVideoCall", "[\"false\", \"true\", \"7\"]");

        assertEquals(Arrays.asList("callInComming", "OK", "videoCallSuccess"), page.events());
        assertEquals(CallSession.STATUS_CONNECTED, incoming.getStatus());
        Intent screen = startedScreen(ACT_CallTalkingVideo.class);
        assertEquals(7, screen.getIntExtra("callTime", -1));
        assertTrue(screen.getBooleanExtra("speakerState", false));
    }

    @Test
    public void screenResultsAreReported() throws Exception {
        Intent screen = new Intent(activity, ACT_CallTalkingVideo.class);
        // Four results to feed in: audio exit with 42 seconds, video exit with no time, a cancel
        // with no data, and an OK with no data.
        Intent[] results = {new Intent().putExtra("event", "AUDIO_EXIT").putExtra("totalTime", 42),
                new Intent().putExtra("event", "VIDEO_EXIT"), null, null};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int i = 0; i < codes.length; i++) {
            // The activity is started for result through the plugin's Cordova interface, so the
            // host sends the result back to this plugin.
            plugin.cordova.startActivityForResult(plugin, screen, 0);
            shadowOf(activity).receiveResult(screen, codes[i], results[i]);
        }

        // The mapping traced: AUDIO_EXIT gives callEnded, VIDEO_EXIT gives callVEnded, a cancel
        // gives cancelled, and an OK without an intent gives unknown.
        assertEquals(Arrays.asList("callEnded", "callVEnded", "cancelled", "unknown"), page.events());
        assertEquals(42, page.json(0).getInt("totalTime"));
        // A VIDEO_EXIT without a totalTime extra is reported with 0.
        assertEquals(0, page.json(1).getInt("totalTime"));
    }

    @Test
    public void shareInvitedByThisSideOpensTheShareScreenAsCaller() throws Exception {
        exec("videoSharedInvite", "[]");
        // The share session is found by id: the call's id plus 1, because it is the next session
        // created.
        CallSession share = CallApi.getCallSessionById(session.getSessionId() + 1);
        FarEnd.answer(share);
        idle();
        Intent screen = startedScreen(ACT_CallVideoSharing.class);
        FarEnd.hangUp(share);
        idle();

        // The invite gives "OK", the answer opens the share screen and gives videoShareConnecting,
        // and the far end's hang-up of the share gives videoShareRejected.
        assertEquals(Arrays.asList("OK", "videoShareConnecting", "videoShareRejected"), page.events());
        assertTrue(screen.getBooleanExtra(OpenVideo.PARAM_IS_CALLER, false));
        assertEquals(share.getSessionId(), screen.getLongExtra(OpenVideo.PARAM_SESSION_ID, -1));
    }

    @Test
    public void shareInvitationsAreAcceptedOrRejected() throws Exception {
        exec("acceptVideoSharedInvite", "[]");
        exec("rejectVideoSharedInvite", "[]");
        exec("videoSharedInvite", "[]");
        CallSession share = CallApi.getCallSessionById(session.getSessionId() + 1);
        exec("rejectVideoSharedInvite", "[]");

        // Accepting or rejecting when no share is pending still acknowledges with "OK". Rejecting
        // the share this side invited gives "OK" and videoShareRejected and ends that share.
        assertEquals(Arrays.asList("OK", "OK", "OK", "OK", "videoShareRejected"), page.events());
        assertEquals(CallSession.STATUS_ENDED, share.getStatus());
    }

    @Test
    public void shareDuringAnIncomingCallIsSentToItsCaller() throws Exception {
        // The first call ends, so the incoming call becomes the one the share targets, under the
        // call's id plus 2.
        FarEnd.hangUp(session);
        FarEnd.callIn("5550123", CallSession.TYPE_AUDIO);
        idle();
        exec("answerCall", "[]");
        exec("videoSharedInvite", "[]");

        // The share goes to the number of whoever called in, not to the callee of the ended call.
        assertEquals("5550123", CallApi.getCallSessionById(session.getSessionId() + 2).getPeer().getNumber());
    }

    @Test
    public void shareOfferedByTheFarEndOpensTheShareScreenAsCallee() throws Exception {
        acceptOfferedShare("acceptVideoShared", "[\"false\", \"false\", \"3\"]");
    }

    @Test
    public void shareInvitationAcceptedHereOpensTheShareScreenAsCallee() throws Exception {
        acceptOfferedShare("acceptVideoSharedInvite", "[]");
    }

    /**
     * The far end offers a share that the page accepts with the given action: one share screen
     * opens, as callee.
     */
    private void acceptOfferedShare(String action, String args) throws Exception {
        // The far end offers a share as an incoming session of the share type; the page is told
        // with videoShareInvitation.
        CallSession share = FarEnd.callIn("5550199", CallSession.TYPE_VIDEO_SHARE);
        idle();
        exec(action, args);

        assertEquals(Arrays.asList("videoShareInvitation", "OK", "videoShareConnecting"), page.events());
        assertEquals(CallSession.STATUS_CONNECTED, share.getStatus());
        Intent screen = startedScreen(ACT_CallVideoSharing.class);
        assertFalse(screen.getBooleanExtra(OpenVideo.PARAM_IS_CALLER, true));
        assertEquals(share.getSessionId(), screen.getLongExtra(OpenVideo.PARAM_SESSION_ID, -1));
        // Only one screen is started; a second open of the share screen would appear here.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
