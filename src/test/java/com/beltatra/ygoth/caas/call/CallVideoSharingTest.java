/*
 * Robolectric tests of the video-share screen, ACT_CallVideoSharing, opened for a share session on
 * a connected call. Each test sets up the call and the share through FarEnd and lets queued work
 * run with idle(). Only then does it open the screen with startScreen, which passes nothing but
 * the session id and the caller flag. The caller test follows the sensor listener and the camera
 * view from start to destroy, and the callee test checks the remote view without the camera
 * switch.
 */
package com.beltatra.ygoth.caas.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import com.beltatra.ygoth.AppTest;
import com.beltatra.ygoth.R;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.FarEnd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

public class CallVideoSharingTest extends AppTest {

    /**
     * The screen finds the share by its id alone, so the share must already exist in CallApi
     * before this is called; setup() runs create, start and resume.
     */
    private static ActivityController<ACT_CallVideoSharing> startScreen(CallSession share, boolean isCaller) {
        Intent intent = new Intent().putExtra(ACT_CallVideoSharing.PARAM_SESSION_ID, share.getSessionId())
                .putExtra(ACT_CallVideoSharing.PARAM_IS_CALLER, isCaller);
        return Robolectric.buildActivity(ACT_CallVideoSharing.class, intent).setup();
    }

    @Test
    public void callerSharesItsCameraUntilTheShareEnds() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Gives the screen an accelerometer to listen to, so the listener count below can be
        // checked against it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CallSession call = connectedCall(false);
        CallSession share = CallApi.initiateVideoShare(call.getPeer().getNumber());
        // The share is answered and idled before the screen opens, so the screen starts on a live
        // share.
        FarEnd.answer(share);
        idle();

        ActivityController<ACT_CallVideoSharing> controller = startScreen(share, true);
        ACT_CallVideoSharing screen = controller.get();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.call_video_frame_layout)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_switch_camera).getVisibility());

        // Ending the underlying call must not close the screen; only the end-share button below
        // does that.
        FarEnd.hangUp(call);
        idle();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btn_end_video_share).performClick();
        idle();

        assertEquals(CallSession.STATUS_ENDED, share.getStatus());
        assertTrue(screen.isFinishing());
        // 0 is Activity.RESULT_CANCELED, the result the screen leaves when it sets no other.
        assertEquals(0, shadowOf(screen).getResultCode());
        // The sensor listener is only expected to be gone after the full pause, stop and destroy
        // sequence.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void calleeShowsTheRemoteVideoWithoutCameraSwitch() {
        connectedCall(false);
        // Here the far end starts the share, and the callee accepts it before the screen opens.
        CallSession share = FarEnd.callIn("5550199", CallSession.TYPE_VIDEO_SHARE);
        share.acceptVideoShare();
        idle();

        ACT_CallVideoSharing screen = startScreen(share, false).get();

        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.call_video_frame_layout)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_switch_camera).getVisibility());
    }
}
