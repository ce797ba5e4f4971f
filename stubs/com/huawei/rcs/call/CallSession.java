/*
 * Stand-in for the calling SDK's call session (com.huawei.rcs.call): one audio call, video call
 * or video share. What this side does changes the session and is broadcast; what the other side
 * does comes through FarEnd.
 */
package com.huawei.rcs.call;

import android.content.Intent;

import com.huawei.rcs.common.PeerInfo;

import java.io.Serializable;

public class CallSession implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_ENDED = 0;
    public static final int STATUS_OUTGOING = 1;
    public static final int STATUS_INCOMING = 2;
    public static final int STATUS_CONNECTED = 4;

    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_VIDEO_SHARE = 2;

    private final long sessionId;
    private final PeerInfo peer;
    private final int errCode;
    private final long occurDate = System.currentTimeMillis();
    private int type;
    int status = STATUS_ENDED;
    boolean muted = false;
    boolean held = false;
    boolean videoAsked = false;
    boolean videoOffered = false;

    CallSession(long sessionId, String number, int type, int errCode) {
        this.sessionId = sessionId;
        this.peer = new PeerInfo(number);
        this.type = type;
        this.errCode = errCode;
    }

    public long getSessionId() {
        return sessionId;
    }

    public PeerInfo getPeer() {
        return peer;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Milliseconds since the epoch when the session began.
     */
    public long getOccurDate() {
        return occurDate;
    }

    void setStatus(int newStatus) {
        int oldStatus = status;
        status = newStatus;
        if (newStatus == STATUS_ENDED && CallApi.videoSession == this) {
            CallApi.videoSession = null;
        }
        CallApi.broadcast(new Intent("com.huawei.rcs.call.STATUS_CHANGED")
                .putExtra("call_session", this)
                .putExtra("old_status", oldStatus)
                .putExtra("new_status", newStatus));
    }

    void setType(int newType) {
        int oldType = type;
        type = newType;
        CallApi.broadcast(new Intent("com.huawei.rcs.call.TYPE_CHANGED")
                .putExtra("call_session", this)
                .putExtra("old_type", oldType)
                .putExtra("new_type", newType));
    }

    /**
     * Answers an incoming call as the given type.
     */
    public void accept(int callType) {
        if (status == STATUS_INCOMING && type != TYPE_VIDEO_SHARE) {
            type = callType;
            setStatus(STATUS_CONNECTED);
        }
    }

    public void terminate() {
        if (status != STATUS_ENDED) {
            setStatus(STATUS_ENDED);
        }
    }

    public void mute() {
        muted = true;
    }

    public void unMute() {
        muted = false;
    }

    public boolean isAbleToHold() {
        return status == STATUS_CONNECTED && !held;
    }

    public void hold() {
        if (isAbleToHold()) {
            held = true;
        }
    }

    public boolean isAbleToUnhold() {
        return status == STATUS_CONNECTED && held;
    }

    public void unHold() {
        held = false;
    }

    public boolean isAbleToAddVideo() {
        return status == STATUS_CONNECTED && type == TYPE_AUDIO && !videoAsked;
    }

    /**
     * Asks the other side to turn the call to video; FarEnd answers.
     */
    public void addVideo() {
        if (isAbleToAddVideo()) {
            videoAsked = true;
        }
    }

    public void acceptAddVideo() {
        if (videoOffered) {
            videoOffered = false;
            setType(TYPE_VIDEO);
        }
    }

    public void rejectAddVideo() {
        videoOffered = false;
    }

    public void removeVideo() {
        if (type == TYPE_VIDEO) {
            setType(TYPE_AUDIO);
        }
    }

    public void acceptVideoShare() {
        if (type == TYPE_VIDEO_SHARE && status == STATUS_INCOMING) {
            setStatus(STATUS_CONNECTED);
        }
    }

    public void termVideoShare() {
        if (type == TYPE_VIDEO_SHARE) {
            terminate();
        }
    }

    /**
     * Shows this session's video; the camera reports that it started once it runs.
     */
    public void showVideoWindow() {
        CallApi.videoSession = this;
        CallApi.broadcast("com.huawei.rcs.call.CAMERA_STARTED", this);
    }

    public void hideVideoWindow() {
        if (CallApi.videoSession == this) {
            CallApi.videoSession = null;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CallSession && ((CallSession) other).sessionId == sessionId;
    }

    @Override
    public int hashCode() {
        return (int) (sessionId ^ (sessionId >>> 32));
    }
}
