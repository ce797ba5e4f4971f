/*
 * Stand-in for the calling SDK's call API (com.huawei.rcs.call). The native engine cannot be had:
 * this keeps the call sessions, places calls and video shares while signed in and while no GSM call
 * is on, broadcasts the engine's events, answers from the device's cameras and gives plain
 * SurfaceViews for the renderer.
 */
package com.huawei.rcs.call;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;

import com.huawei.rcs.RCSApplication;
import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciLog;

import java.util.ArrayList;
import java.util.List;

public final class CallApi {

    public static final int ERR_NOT_SIGNED_IN = 1;
    public static final int ERR_CS_CALL_ON = 2;

    private static final int CAMERA_FRONT = 0;
    private static final int CAMERA_BACK = 1;

    private static final List<CallSession> sessions = new ArrayList<CallSession>();
    private static long lastSessionId = 0;
    private static int camera = CAMERA_FRONT;

    static CallSession videoSession = null;

    private CallApi() {
    }

    /**
     * Engine start: no sessions, front camera, and the media module joined.
     */
    public static void init(Context context) {
        sessions.clear();
        videoSession = null;
        camera = CAMERA_FRONT;
        MediaApi.init(context);
    }

    public static int setConfig(int key, int subKey, String value) {
        SciLog.logApi("CallApi", "setConfig " + key + "/" + subKey + " " + value);
        return 0;
    }

    public static void setPauseMode(int mode) {
        MediaApi.setConfigInt(MediaApi.MEDIA_CFG_PAUSE_MODE, mode);
    }

    public static CallSession initiateAudioCall(String number) {
        return initiate(number, CallSession.TYPE_AUDIO);
    }

    public static CallSession initiateVideoCall(String number) {
        return initiate(number, CallSession.TYPE_VIDEO);
    }

    public static CallSession initiateVideoShare(String number) {
        return initiate(number, CallSession.TYPE_VIDEO_SHARE);
    }

    private static CallSession initiate(String number, int type) {
        int errCode = 0;
        if (!LoginApi.isConnected()) {
            errCode = ERR_NOT_SIGNED_IN;
        } else if (!CSCallStateReceiver.isCSCallStateIdle()) {
            errCode = ERR_CS_CALL_ON;
        }
        CallSession session = newSession(number, type, errCode);
        if (errCode == 0) {
            session.setStatus(CallSession.STATUS_OUTGOING);
        }
        return session;
    }

    static CallSession newSession(String number, int type, int errCode) {
        CallSession session = new CallSession(++lastSessionId, number, type, errCode);
        sessions.add(session);
        return session;
    }

    /**
     * The newest call, audio or video, that has not ended.
     */
    public static CallSession getForegroudCallSession() {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            CallSession session = sessions.get(i);
            if (session.getType() != CallSession.TYPE_VIDEO_SHARE
                    && session.getStatus() != CallSession.STATUS_ENDED) {
                return session;
            }
        }
        return null;
    }

    public static CallSession getCallSessionById(long sessionId) {
        for (CallSession session : sessions) {
            if (session.getSessionId() == sessionId) {
                return session;
            }
        }
        return null;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * 0 for the front camera, 1 for the back one.
     */
    public static int getCamera() {
        return camera;
    }

    /**
     * The mounting orientation of the camera in use, 0 where the device has none of that side.
     */
    public static int getCameraRotate() {
        int facing = camera == CAMERA_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < getCameraCount(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return info.orientation;
            }
        }
        return 0;
    }

    public static void setCameraRotate(int rotate) {
        SciLog.logApi("CallApi", "setCameraRotate " + rotate);
    }

    public static void setVideoRenderRotate(int degrees) {
        SciLog.logApi("CallApi", "setVideoRenderRotate " + degrees);
    }

    public static void switchCamera() {
        if (getCameraCount() < 2) {
            return;
        }
        camera = camera == CAMERA_FRONT ? CAMERA_BACK : CAMERA_FRONT;
        if (videoSession != null) {
            broadcast("com.huawei.rcs.call.CAMERA_SWITCHED", videoSession);
        }
    }

    public static SurfaceView createLocalVideoView(Context context) {
        return new SurfaceView(context);
    }

    public static SurfaceView createRemoteVideoView(Context context) {
        return new SurfaceView(context);
    }

    public static void deleteLocalVideoView(SurfaceView view) {
        SciLog.logApi("CallApi", "deleteLocalVideoView");
    }

    public static void deleteRemoteVideoView(SurfaceView view) {
        SciLog.logApi("CallApi", "deleteRemoteVideoView");
    }

    static void broadcast(String action, CallSession session) {
        broadcast(new Intent(action).putExtra("call_session", session));
    }

    /**
     * Sends a local broadcast from the main thread, as the engine's events arrive.
     */
    public static void broadcast(final Intent intent) {
        final Context context = RCSApplication.getAppContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
}
