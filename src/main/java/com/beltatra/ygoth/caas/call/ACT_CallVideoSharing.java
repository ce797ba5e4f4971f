/*
 * Shows the video-sharing screen for one call session, found by an id passed in the launching
 * intent, and keeps the camera rotation in step with how the device is held. onCreate reads the
 * extras, builds the video view, sets the first camera rotation from the display rotation, then
 * starts an orientation listener and two local broadcast receivers. Orientation changes,
 * camera-switch broadcasts and the switch button all recompute the rotation through
 * getCameraOrientation, sharing lastDisplayRotation. A status broadcast with status 0 for this
 * session closes the screen, and onDestroy undoes the registrations.
 */
package com.beltatra.ygoth.caas.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.log.LogApi;
import com.beltatra.ygoth.R;

public class ACT_CallVideoSharing extends Activity {

    public static int REQUEST_VIDEO_SHARE_OVER = 2;

    /**
     * Intent extra keys read by getIntentExtras; a missing session id falls back to -1 and a
     * missing caller flag to false.
     */
    public static String PARAM_SESSION_ID = "PARAM_SESSION_ID";
    public static String PARAM_IS_CALLER = "PARAM_IS_CALLER";

    private long sessionId;
    private boolean isCaller;
    private CallSession callSession;

    private ViewGroup videoFrame;
    private Button btnSwitchCamera;
    private SurfaceView localVideoView;
    private SurfaceView remoteVideoView;

    /**
     * Minimum change in device orientation, in degrees, before the camera rotation is updated.
     */
    private static final int ORIENTATION_SENSITIVITY = 45;
    /**
     * Starting at 270 means a first sensor reading between 226 and 314 degrees is ignored as too
     * small a change; lastDisplayRotation starts at ROTATION_0 whatever the display's real
     * rotation is.
     */
    private int lastOrientation = 270;
    private int lastDisplayRotation = 0;
    private OrientationEventListener orientationListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.call_video_share);

        // Must run before initView, which branches on isCaller, and before anything that uses
        // callSession.
        getIntentExtras();

        initView();

        // The rotation is pushed to CallApi before the video window is shown.
        setCameraRotate();

        callSession.showVideoWindow();

        orientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat; skipping it keeps the
                // last camera rotation.
                if (orientation != ORIENTATION_UNKNOWN) {
                    orientationChanged(orientation);
                }
            }
        };

        // Without an orientation sensor, the camera keeps the rotation set from the display
        // rotation in onCreate.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            LogApi.e("V2OIP", "OrientationEventListener enable failed!!");
        }

        registerReceivers();

    }

    private void getIntentExtras() {
        sessionId = getIntent().getExtras().getLong(PARAM_SESSION_ID, -1);
        isCaller = getIntent().getExtras().getBoolean(PARAM_IS_CALLER, false);
        callSession = CallApi.getCallSessionById(sessionId);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceivers();
        // Stops sensor callbacks so orientationChanged no longer calls CallApi after the screen is
        // gone.
        orientationListener.disable();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        videoFrame = (ViewGroup) findViewById(R.id.call_video_frame_layout);
        videoFrame.setBackgroundColor(Color.GRAY);

        btnSwitchCamera = (Button) findViewById(R.id.btn_switch_camera);

        remoteVideoView = CallApi.createRemoteVideoView(getApplicationContext());
        remoteVideoView.setVisibility(View.VISIBLE);

        // The caller sees only the local camera preview; the other side sees only the remote video
        // and has no camera switch button.
        if (this.isCaller) {
            localVideoView = CallApi.createLocalVideoView(getApplicationContext());
            localVideoView.setVisibility(View.VISIBLE);

            videoFrame.addView(localVideoView, getViewMetrics());

        } else {
            videoFrame.addView(remoteVideoView, getViewMetrics());
            btnSwitchCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the video view as a 3:4 portrait box whose width is the screen's shorter side. For a
     * 1920x1080 screen, metrics is [1920, 1080], so the view is 1080 wide and 1440 tall, centred
     * vertically. Because getDisplayMetrics puts the longer side first, the else branch only runs
     * on a square screen, where both sides are equal.
     */
    private RelativeLayout.LayoutParams getViewMetrics() {

        final int[] metrics = new int[2];
        getDisplayMetrics(this, metrics);

        int rmtHeight = 0;
        RelativeLayout.LayoutParams rp = null;

        if (metrics[0] > metrics[1]) {
            rmtHeight = metrics[1] * 4 / 3;
            rp = new RelativeLayout.LayoutParams(metrics[1], rmtHeight);
        } else {
            rmtHeight = metrics[0] * 4 / 3;
            rp = new RelativeLayout.LayoutParams(metrics[0], rmtHeight);
        }

        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        return rp;
    }

    /**
     * Fills metrics with the longer screen side first and the shorter second, whatever the current
     * rotation.
     */
    private void getDisplayMetrics(final Context context, int[] metrics) {
        if (metrics == null) {
            metrics = new int[2];
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        if (screenHeight > screenWidth) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        metrics[0] = screenWidth;
        metrics[1] = screenHeight;
    }

    private void setCameraRotate() {

        final Display display = getWindowManager().getDefaultDisplay();
        final int displayRotation = display.getRotation();
        final int cameraRotate = getCameraOrientation(displayRotation);
        CallApi.setCameraRotate(cameraRotate);
    }

    /**
     * Combines the camera's rotation with the display rotation. For ROTATION_90, degrees is 270;
     * with a camera rotation of 90 a front camera gives (90 + 270) % 360 = 0, and a back camera
     * gives (90 - 270 + 360) % 360 = 180. Adding 360 before the modulo keeps the back-camera
     * result in 0..359.
     */
    private int getCameraOrientation(final int displayRotation) {
        int degrees = 0;
        boolean isFrontCamera;

        // With fewer than two cameras the back-camera formula is always used.
        if (CallApi.getCameraCount() < 2) {
            isFrontCamera = false;
            LogApi.d("V2OIP", "getCameraOrientation getCameraCount " + CallApi.getCameraCount());
        } else {
            isFrontCamera = (CallApi.getCamera() == 0);
        }
        final int cameraOrientation = CallApi.getCameraRotate();
        final int result;

        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 270;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 90;
                break;
            // An unknown rotation leaves degrees at 0, so the result is the camera rotation
            // itself.
            default:
                LogApi.e("V2OIP", "getCameraOrientation wrong displayRotation " + displayRotation);
                break;
        }

        if (isFrontCamera) {
            result = (cameraOrientation + degrees) % 360;
        } else {
            result = (cameraOrientation - degrees + 360) % 360;
        }

        return result;
    }

    private BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession showSession = (CallSession) intent.getSerializableExtra("call_session");
            // Broadcasts for another session are ignored; one with no session attached is handled
            // as if it were for this one.
            if ((null != showSession) && (showSession.getSessionId() != callSession.getSessionId())) {
                LogApi.d("V2OIP", "ACT_CallVideoSharing callStatusChangedReceiver invalid callsession");
                return;
            }

            // A missing new_status extra defaults to 0 and so also closes the screen.
            final int newStatus = intent.getIntExtra("new_status", 0);
            LogApi.d("V2OIP",
                    "ACT_CallVideoSharing callStatusChangedReceiver video share status changed newStatus:" + newStatus);

            switch (newStatus) {
                case 0:
                    handleVideoShareTermed();
                    break;
                default:
                    break;
            }
        }
    };

    private void handleVideoShareTermed() {
        Intent newIntent = new Intent();
        // Reports RESULT_CANCELED to the launching activity before finishing; onDestroy then
        // unregisters the receivers.
        setResult(RESULT_CANCELED, newIntent);
        finish();
    }

    private BroadcastReceiver cameraSwitchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final CallSession session = (CallSession) intent.getSerializableExtra("call_session");

            // Matches by equals on the session object, while the status receiver compares session
            // ids.
            if (!callSession.equals(session)) {
                LogApi.d("V2OIP", "ACT_CallVideoSharing  receive cameraSwitched callsession is not matched!");
                return;
            }

            // Completes a switch started by onClick_SwitchCamera: the new camera gets a rotation
            // for the last display rotation, and the preview and button hidden or disabled there
            // are restored.
            final int cameraRotate = getCameraOrientation(lastDisplayRotation);

            CallApi.setCameraRotate(cameraRotate);
            localVideoView.setVisibility(View.VISIBLE);

            btnSwitchCamera.setEnabled(true);
        }
    };

    /**
     * Only asks to end the share; the screen closes when the status broadcast with status 0
     * arrives.
     */
    public void onClick_endVideoShare(final View v) {
        callSession.termVideoShare();
    }

    public void onClick_SwitchCamera(final View v) {
        // With one camera the click does nothing, so the preview and button stay as they are.
        if (CallApi.getCameraCount() < 2) {
            return;
        }
        localVideoView.setVisibility(View.GONE);
        CallApi.switchCamera();

        final int cameraRotate = getCameraOrientation(lastDisplayRotation);

        CallApi.setCameraRotate(cameraRotate);

        // Stays disabled until the CAMERA_SWITCHED broadcast arrives, which blocks a second switch
        // while one is running.
        btnSwitchCamera.setEnabled(false);
    }

    /**
     * Turns a raw sensor angle into a display rotation. With lastOrientation 270, a reading of 100
     * differs by 170, is stored, and lies within 45 of 90, giving ROTATION_90; a later reading of
     * 120 differs by only 20 and is ignored. A reading of exactly 45 fails the first test and
     * falls into the ROTATION_90 range.
     */
    private void orientationChanged(final int orientation) {
        int displayRotation = Surface.ROTATION_0;

        if (Math.abs(orientation - lastOrientation) < ORIENTATION_SENSITIVITY) {
            return;
        }

        lastOrientation = orientation;

        if ((orientation < ORIENTATION_SENSITIVITY) || ((360 - orientation) < ORIENTATION_SENSITIVITY)) {
            displayRotation = Surface.ROTATION_0;
        } else if (Math.abs(orientation - 90) <= ORIENTATION_SENSITIVITY) {
            displayRotation = Surface.ROTATION_90;
        } else if (Math.abs(orientation - 180) <= ORIENTATION_SENSITIVITY) {
            displayRotation = Surface.ROTATION_180;
        } else if (Math.abs(orientation - 270) <= ORIENTATION_SENSITIVITY) {
            displayRotation = Surface.ROTATION_270;
        } else {
            LogApi.e("V2OIP", "orientationChanged get wrong orientation:" + orientation
                    + ", getCameraOrientation with default displayRotation " + Surface.ROTATION_0);
            lastDisplayRotation = Surface.ROTATION_0;
        }

        // CallApi is called only when the rotation changes, not on every reading that passes the
        // sensitivity check.
        if (lastDisplayRotation != displayRotation) {
            lastDisplayRotation = displayRotation;
            CallApi.setCameraRotate(getCameraOrientation(lastDisplayRotation));
        }
    }

    /**
     * Uses the app-local broadcast manager, so only broadcasts sent inside this app reach these
     * receivers; unregisterReceivers must be called with the same receiver objects.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callStatusChangedReceiver,
                new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(cameraSwitchedReceiver,
                new IntentFilter("com.huawei.rcs.call.CAMERA_SWITCHED"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callStatusChangedReceiver);

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(cameraSwitchedReceiver);
    }
}
