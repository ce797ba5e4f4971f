/*
 * Tests the video call screen ACT_CallTalkingVideo on a connected video call. Its static
 * callBackContext points at the page, so the mute and speaker events can be checked. It covers the
 * remote and local video views, the timer and controls, back-key handling, the accelerometer
 * listener over the lifecycle, closing when the call turns to audio or there is no call, switching
 * cameras, and two private rotation helpers that are called by reflection with worked inputs.
 * Cameras come from ShadowCamera, so a test that adds none has only the default camera.
 */
package com.beltatra.ygoth.caas.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.ygoth.AppTest;
import com.beltatra.ygoth.R;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.FarEnd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Method;
import java.util.Arrays;

public class CallTalkingVideoTest extends AppTest {

    private CallSession session;

    @Before
    public void connectedVideoCall() {
        session = connectedCall(true);
        // Static and shared across screens, so it is set before any screen is built.
        ACT_CallTalkingVideo.callBackContext = page;
    }

    private ACT_CallTalkingVideo startScreen() {
        Intent intent = new Intent().putExtra("NAME", "Alice").putExtra("callTime", 0)
                .putExtra("isMute", false).putExtra("speakerState", false);
        ACT_CallTalkingVideo screen = Robolectric.buildActivity(ACT_CallTalkingVideo.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Adds a camera to ShadowCamera with the given facing and sensor orientation, which the next
     * screen started will see.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void videoCallScreenShowsAndControlsTheCall() throws Exception {
        ACT_CallTalkingVideo screen = startScreen();
        AudioManager audioManager = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        ViewGroup videoFrame = screen.findViewById(R.id.call_video_frame);

        assertEquals("Alice", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // In the video frame child 1 is the local view, visible from the start; child 0, the
        // remote view, shows once the far end sends video.
        assertEquals(View.VISIBLE, videoFrame.getChildAt(1).getVisibility());
        FarEnd.sendVideo(session);
        idle();
        assertEquals(View.VISIBLE, videoFrame.getChildAt(0).getVisibility());
        Thread.sleep(1500);
        idle();
        assertTrue(((TextView) screen.findViewById(R.id.tv_time)).getText().toString().matches("00:0[1-9]"));

        screen.findViewById(R.id.iv_unabletalk_on).performClick();
        assertFalse(FarEnd.hearsAudio(session));
        screen.findViewById(R.id.iv_unabletalk_on).performClick();
        assertTrue(FarEnd.hearsAudio(session));
        screen.findViewById(R.id.iv_loudspeaker_on).performClick();
        assertTrue(audioManager.isSpeakerphoneOn());
        screen.findViewById(R.id.iv_loudspeaker_on).performClick();
        assertFalse(audioManager.isSpeakerphoneOn());
        // Back is consumed and does not finish the screen, so the call can end only through the
        // hang-up control.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.iv_ringoff).performClick();
        idle();

        // Four clicks give one event each, in click order: the first mute click, which stops the
        // far end hearing audio, is reported as muteOff.
        assertEquals(Arrays.asList("muteOff", "muteOn", "speakerOff", "speakerOn"), page.events());
        assertEquals(CallSession.STATUS_ENDED, session.getStatus());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("VIDEO_EXIT", shadowOf(screen).getResultIntent().getStringExtra("event"));
        // After the sleep above at least one second has passed, so totalTime is 1 or more.
        assertTrue(shadowOf(screen).getResultIntent().getIntExtra("totalTime", -1) >= 1);
    }

    @Test
    public void videoArrivingWhileStoppedShowsOnReturnAndTheClosedScreenLeavesTheSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<ACT_CallTalkingVideo> controller =
                Robolectric.buildActivity(ACT_CallTalkingVideo.class, new Intent()).setup();
        ViewGroup videoFrame = controller.get().findViewById(R.id.call_video_frame);
        // A single accelerometer listener is registered once setup has run.
        assertEquals(1, shadowOf(sensors).getListeners().size());

        controller.pause().stop();
        FarEnd.sendVideo(session);
        idle();
        controller.start().resume();
        // Video that arrives while the screen is stopped is shown on resume, with the frame still
        // holding exactly two views.
        assertEquals(2, videoFrame.getChildCount());
        assertEquals(View.VISIBLE, videoFrame.getChildAt(0).getVisibility());

        controller.pause().stop().destroy();
        // Destroying the screen removes its sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void screenClosesWhenTheCallTurnsToAudioOrThereIsNoCall() {
        ACT_CallTalkingVideo screen = startScreen();
        // The video-off control turns the call back to audio, and the screen closes on that
        // change.
        screen.findViewById(R.id.iv_videoff).performClick();
        idle();

        assertEquals(CallSession.TYPE_AUDIO, session.getType());
        assertTrue(screen.isFinishing());

        session.terminate();
        idle();
        // With the call terminated, a newly started screen finishes at once.
        assertTrue(startScreen().isFinishing());
    }

    @Test
    public void cameraSwitchNeedsTwoCameras() {
        ACT_CallTalkingVideo oneCamera = startScreen();
        // With only the default camera the switch is disabled, and clicking it leaves the camera
        // at 0.
        assertFalse(oneCamera.findViewById(R.id.iv_switch_on).isEnabled());
        oneCamera.findViewById(R.id.iv_switch_on).performClick();
        assertEquals(0, CallApi.getCamera());

        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ACT_CallTalkingVideo screen = startScreen();
        View localView = ((ViewGroup) screen.findViewById(R.id.call_video_frame)).getChildAt(1);
        View cameraSwitch = screen.findViewById(R.id.iv_switch_on);
        assertTrue(cameraSwitch.isEnabled());

        cameraSwitch.performClick();
        assertEquals(1, CallApi.getCamera());
        // The local view is hidden as the switch starts and shown again once the posted work has
        // run.
        assertEquals(View.GONE, localView.getVisibility());
        idle();
        assertEquals(View.VISIBLE, localView.getVisibility());
    }

    @Test
    public void cameraRotationFollowsTheDisplayAndTheCamera() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ACT_CallTalkingVideo screen = startScreen();
        Method cameraOrientation = ACT_CallTalkingVideo.class.getDeclaredMethod("getCameraOrientation", int.class);
        cameraOrientation.setAccessible(true);

        int[] front = new int[4];
        for (int rotation = 0; rotation < 4; rotation++) {
            front[rotation] = (Integer) cameraOrientation.invoke(screen, rotation);
        }
        CallApi.switchCamera();
        int backAt90 = (Integer) cameraOrientation.invoke(screen, 1);

        // Traced: the camera in use at start, with orientation 270, gives 270 minus 90 for each
        // rotation step, that is 270, 180, 90, 0.
        assertEquals(Arrays.toString(new int[] {270, 180, 90, 0}), Arrays.toString(front));
        // After the switch, the camera with orientation 90 at rotation 1 gives 180.
        assertEquals(180, backAt90);
    }

    @Test
    public void orientationBandsChangeTheDisplayRotation() throws Exception {
        ACT_CallTalkingVideo screen = startScreen();
        Method orientationChanged = ACT_CallTalkingVideo.class.getDeclaredMethod("orientationChanged", int.class);
        orientationChanged.setAccessible(true);
        java.lang.reflect.Field lastDisplayRotation = ACT_CallTalkingVideo.class.getDeclaredField("lastDisplayRotation");
        lastDisplayRotation.setAccessible(true);

        // Traced against the expected rotations: 250 keeps the starting 0, 135 and 170 give 1, 200
        // gives 2, 10 and 350 give 0, and 280 gives 3.
        int[] orientations = {250, 135, 170, 200, 10, 280, 350};
        int[] rotations = new int[orientations.length];
        for (int i = 0; i < orientations.length; i++) {
            orientationChanged.invoke(screen, orientations[i]);
            rotations[i] = lastDisplayRotation.getInt(screen);
        }

        assertEquals(Arrays.toString(new int[] {0, 1, 1, 2, 0, 3, 0}), Arrays.toString(rotations));
    }
}
