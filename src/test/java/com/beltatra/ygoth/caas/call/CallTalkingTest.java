/*
 * Tests the audio call screen ACT_CallTalking, started on a connected call with name, avatar, mute
 * and speaker extras. It covers the initial drawables and running timer; mute, speaker, hold and
 * hang-up; the dialog shown for a far-end video request; and the share buttons that swap when a
 * share invitation arrives. AsyncTasks run inline through the overridden executor, and each
 * far-end action is followed by idle() so its posted event reaches the screen before the
 * assertions.
 */
package com.beltatra.ygoth.caas.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltatra.ygoth.AppTest;
import com.beltatra.ygoth.R;
import com.beltatra.ygoth.caas.SimpleDialog;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.FarEnd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CallTalkingTest extends AppTest {

    private CallSession session;
    private ACT_CallTalking screen;

    @Before
    public void connectedAudioCall() {
        session = connectedCall(false);
        // Work queued on AsyncTasks now runs at once on the calling thread, so nothing waits on a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With "no avatar" as the AVATAR extra the screen falls back to the default avatar
        // drawable, as the assertion below shows.
        Intent intent = new Intent().putExtra("NAME", "Alice").putExtra("AVATAR", "no avatar")
                .putExtra("isMute", true).putExtra("speakerState", false);
        screen = Robolectric.buildActivity(ACT_CallTalking.class, intent).setup().get();
        idle();
    }

    private static int drawable(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void audioCallScreenShowsTheCallAndEndsWithIt() throws Exception {
        assertEquals("Alice", text(R.id.tv_name));
        assertEquals(R.drawable.default_avatar, drawable(screen.findViewById(R.id.iv_avatar)));
        // The extras isMute true and speakerState false are shown as the mute_off and
        // loudspeaker_on drawables.
        assertEquals(R.drawable.mute_off, drawable(screen.findViewById(R.id.iv_unabletalk_on)));
        assertEquals(R.drawable.loudspeaker_on, drawable(screen.findViewById(R.id.iv_loudspeaker_on)));
        // Real time must pass for the timer to read at least one second; the pattern accepts 1 to
        // 9 seconds.
        Thread.sleep(1500);
        idle();
        assertTrue(text(R.id.tv_time).matches("00:0[1-9]"));

        screen.findViewById(R.id.iv_unabletalk_on).performClick();
        // After the click the far end hears audio and the icon is mute_on, so the first click
        // undoes the starting state set by the extras.
        assertTrue(FarEnd.hearsAudio(session));
        assertEquals(R.drawable.mute_on, drawable(screen.findViewById(R.id.iv_unabletalk_on)));
        screen.findViewById(R.id.iv_loudspeaker_on).performClick();
        assertEquals(R.drawable.loudspeaker_off, drawable(screen.findViewById(R.id.iv_loudspeaker_on)));

        screen.findViewById(R.id.iv_ringoff).performClick();
        idle();

        // Hanging up finishes the screen with RESULT_OK and the event AUDIO_EXIT, which the plugin
        // maps to callEnded.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("AUDIO_EXIT", shadowOf(screen).getResultIntent().getStringExtra("event"));
    }

    @Test
    public void videoRequestIsAnsweredInTheDialogAndOpensTheVideoScreen() {
        FarEnd.askForVideo(session);
        idle();
        SimpleDialog refused = (SimpleDialog) ShadowDialog.getLatestDialog();
        // Refusing in the dialog keeps the call audio and closes the dialog.
        refused.findViewById(R.id.btn_refuse).performClick();
        idle();
        assertEquals(CallSession.TYPE_AUDIO, session.getType());
        assertFalse(refused.isShowing());

        FarEnd.askForVideo(session);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_allow).performClick();
        idle();

        assertEquals(CallSession.TYPE_VIDEO, session.getType());
        ShadowActivity.IntentForResult video = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ACT_CallTalkingVideo.class.getName(), video.intent.getComponent().getClassName());
        // The video screen started by the allow button receives the same name and mute state that
        // this screen was given.
        assertEquals("Alice", video.intent.getStringExtra("NAME"));
        assertTrue(video.intent.getBooleanExtra("isMute", false));
    }

    @Test
    public void shareInvitationSwapsTheShareButtons() {
        Button share = screen.findViewById(R.id.btn_vshare);
        Button acceptShare = screen.findViewById(R.id.btn_accept_vshare);
        CallSession invitation = FarEnd.callIn("5550199", CallSession.TYPE_VIDEO_SHARE);
        idle();
        // A pending share invitation hides the share button and shows the accept button instead.
        assertEquals(View.GONE, share.getVisibility());
        assertEquals(View.VISIBLE, acceptShare.getVisibility());
        // An incoming audio call in the meantime does not change the invitation being accepted
        // below, as the session id checked later shows.
        FarEnd.callIn("5550124", CallSession.TYPE_AUDIO);
        idle();

        acceptShare.performClick();
        idle();
        ShadowActivity.IntentForResult sharing = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ACT_CallVideoSharing.class.getName(), sharing.intent.getComponent().getClassName());
        // The share screen gets the invitation's session id, not the id of the later audio call.
        assertEquals(invitation.getSessionId(), sharing.intent.getLongExtra(ACT_CallTalking.PARAM_SESSION_ID, -1));

        screen.findViewById(R.id.btn_term_vshare).performClick();
        idle();
        // Ending the share ends the invitation session and puts the share button back.
        assertEquals(CallSession.STATUS_ENDED, invitation.getStatus());
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.GONE, acceptShare.getVisibility());
    }

    @Test
    public void holdAndUnholdChangeTheCallAndTheLabels() {
        Button hold = screen.findViewById(R.id.btn_hold);

        // Each click switches between hold and unhold; the label and the state text follow the
        // session.
        hold.performClick();
        assertTrue(session.isAbleToUnhold());
        assertEquals("Unhold", hold.getText().toString());
        assertEquals("Calling hold", text(R.id.tv_call_state));

        hold.performClick();
        assertTrue(session.isAbleToHold());
        assertEquals("Hold", hold.getText().toString());
        assertEquals("Calling", text(R.id.tv_call_state));
    }
}
