/*
 * Stand-in for the other party and the CaaS server, which cannot be had: it calls in, answers,
 * hangs up, asks for, accepts or refuses video, sends its video, reports call quality, drops the
 * sign-in, delivers the server's USP messages and takes the ones that the app sends. Tests and the
 * launcher drive it.
 */
package com.huawei.rcs.call;

import android.content.Intent;

import com.huawei.rcs.login.LoginApi;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

import java.util.ArrayList;
import java.util.List;

public final class FarEnd {

    private static final List<UspMessage> received = new ArrayList<UspMessage>();

    private FarEnd() {
    }

    /**
     * A call or video share from the other party: type 0 audio, 1 video, 2 video share.
     */
    public static CallSession callIn(String number, int type) {
        CallSession session = CallApi.newSession(number, type, 0);
        session.status = CallSession.STATUS_INCOMING;
        CallApi.broadcast("com.huawei.rcs.call.INVITATION", session);
        return session;
    }

    public static void answer(CallSession session) {
        if (session.getStatus() == CallSession.STATUS_OUTGOING) {
            session.setStatus(CallSession.STATUS_CONNECTED);
        }
    }

    public static void hangUp(CallSession session) {
        session.terminate();
    }

    public static void acceptVideo(CallSession session) {
        if (session.videoAsked) {
            session.videoAsked = false;
            session.setType(CallSession.TYPE_VIDEO);
        }
    }

    public static void refuseVideo(CallSession session) {
        if (session.videoAsked) {
            session.videoAsked = false;
            CallApi.broadcast("com.huawei.rcs.call.TYPE_CHANGE_REJECTED", session);
        }
    }

    public static void askForVideo(CallSession session) {
        if (session.getStatus() == CallSession.STATUS_CONNECTED
                && session.getType() == CallSession.TYPE_AUDIO) {
            session.videoOffered = true;
            CallApi.broadcast("com.huawei.rcs.call.TYPE_CHANGE_INVITATION", session);
        }
    }

    public static void sendVideo(CallSession session) {
        CallApi.broadcast("com.huawei.rcs.call.VIDEO_STREAM_ARRIVED", session);
    }

    /**
     * Quality 0 good, 1 normal, 2 bad.
     */
    public static void reportQuality(CallSession session, int quality) {
        CallApi.broadcast(new Intent("com.huawei.rcs.call.QOS_REPORT")
                .putExtra("call_session", session)
                .putExtra("call_qos", quality));
    }

    /**
     * Whether the other party hears this side: connected, not muted and not held.
     */
    public static boolean hearsAudio(CallSession session) {
        return session.getStatus() == CallSession.STATUS_CONNECTED && !session.muted
                && !session.held;
    }

    public static void dropSignIn(int reason) {
        LoginApi.changeStatus(LoginApi.STATUS_DISCONNECTED, reason);
    }

    public static int deliver(UspMessage message) {
        return UspSys.sendToApp(message);
    }

    public static int receive(UspMessage message) {
        received.add(message);
        return 0;
    }

    public static UspMessage lastReceived() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }
}
