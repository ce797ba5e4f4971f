/*
 * Connects the app to the SciCall calling engine. Static methods place, answer, hold, transfer and
 * end audio, video, video-share and conference calls, and the callback objects installed by
 * initiateApi turn engine events into local broadcasts that carry a CallSession. All state is
 * static and shared: the callSessions map keyed by engine call id, the tone players, the vibrator,
 * the wake locks and several feature flags. An outgoing call builds a placeholder session, checks
 * that CSCallStateReceiver is idle and the server login is up, gets an id from SciCall and records
 * the session under that id. Callbacks then update the session's status, and the termination
 * callback writes the call log and removes it. initiateApi must run first, because nearly every
 * path uses appContext and audioManager.
 */
package com.huawei.rcs.call;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.huawei.hme.Audio;
import com.huawei.rcs.call.provider.CallLogsProvider;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login._LoginApi;
import com.huawei.sci.SciAudioManager;
import com.huawei.sci.SciCall;
import com.huawei.sci.SciCallCb;
import com.huawei.sci.SciCallLogCb;
import com.huawei.sci.SciHmeVideo;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciMedia;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciVshrCb;
import com.huawei.sci.SciXBuffer;
import com.huawei.videoengine.ViERenderer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static and nothing is synchronized, so the API methods and the engine callbacks
 * read and write the same fields directly. The shared Handler is the only place where work is
 * deferred.
 */
public class _CallApi {
    /**
     * Set by initiateApi. Every broadcast, raw-resource lookup and system-service call goes
     * through it, so it is null and none of those paths can run until initiateApi has been called.
     */
    private static Context appContext = null;
    /**
     * Live sessions keyed by the engine call id. recordCallSession creates the map on first use,
     * so it stays null until the first call or invitation. The termination callbacks remove
     * entries, and placeholder sessions that never got an engine id are never stored.
     */
    private static HashMap<Long, CallSession> callSessions;
    private static String logTag = "CallApi";
    /**
     * When true, sendDtmf mutes the microphone while a digit is sent and unmutes it 500 ms later,
     * and playDtmfTone may play a local tone. When false, neither happens. Only setDtmfMode
     * changes it.
     */
    private static boolean muteMicOnDtmf = true;
    /**
     * Set when the engine reports that a conference was entered, and cleared by every call
     * termination. While it is true, sciCallCbIncoming ends each new invitation at once without
     * recording a session.
     */
    private static boolean enteredConference = false;
    /**
     * Each player field holds at most one looping MediaPlayer built by createPlayer.
     * ringbackPlayer plays while an outgoing call alerts, endTonePlayer after the peer hangs up,
     * ringtonePlayer for an incoming call, and signalPlayer for the call-waiting and add-video
     * prompts. The stop methods release the player and null the field.
     */
    private static MediaPlayer ringbackPlayer = null;
    private static MediaPlayer endTonePlayer = null;
    private static MediaPlayer ringtonePlayer = null;
    private static MediaPlayer signalPlayer = null;
    private static Vibrator vibrator = null;
    /**
     * Created when the class is initialized, so it is bound to the Looper of that thread. The
     * class must first be touched on a thread that has a Looper. All delayed work here runs on
     * that thread: the ring delay, end tone, call-wait timeout, DTMF unmute and tone release.
     */
    private static Handler handler = new Handler();
    /**
     * Both values are milliseconds. The add-video prompt is stopped after callWaitTimeout; the end
     * tone is stopped and audio restored after endToneTimeout.
     */
    private static int callWaitTimeout = 2000;
    private static int endToneTimeout = 2500;
    /**
     * Feature flags changed through the protected setters below. They control call log writing,
     * incoming ringing, all local tones, wake-lock use, keyguard unlocking, which call-log storage
     * is used, OpenGL ES rendering, and whether the UI plays the incoming ring instead of this
     * class.
     */
    private static boolean callLogInsertSysDb = true;
    private static boolean playIncomingRing = true;
    private static boolean playTone = true;
    private static boolean supportWakeLock = true;
    private static boolean wakeWithoutUnlock = false;
    private static boolean useSysCallLog = true;
    private static boolean openGles = true;
    private static boolean supportUIPlayRing = false;
    /**
     * Taken by acquireWakeLocks when a call starts. The termination callback releases them when
     * the engine counts exactly one call. keyguardLock is only used when wakeWithoutUnlock is
     * false.
     */
    private static KeyguardManager.KeyguardLock keyguardLock = null;
    private static PowerManager.WakeLock wakeLock = null;
    private static WifiManager.WifiLock wifiLock = null;
    /**
     * Assigned only by setIsUseSysCallLog(false), where it registers loginStatusReceiver.
     */
    private static LocalBroadcastManager localBroadcastManager = null;
    private static AudioManager audioManager = null;
    /**
     * Receives outgoing-call and phone-state intents; initiateApi registers it and closeApi
     * unregisters it. checkInitiateCallAbility asks CSCallStateReceiver whether it is idle before
     * each new call.
     */
    private static CSCallStateReceiver callReceiver = null;
    // Starts the local ringback tone once the configured ring delay has elapsed
    private static Runnable ringDelayRunnable = new Runnable() {
        @Override
        public void run() {
            // Leftover ringback is stopped only if no alert has been handled yet. Once alerted is
            // true, the tone started by the alerting callback is left playing.
            if (!alerted) {
                stopRingback();
            }

            // Ringback starts only while SciCall still reports an establishing call, so a call
            // that was answered or ended during the delay stays silent. Setting alerted stops the
            // alerting callback from starting a second ringback.
            if (SciCall.existEstablishingCall() && !isAdaptedPhone() && !alerted) {
                startRingback();
                alerted = true;
            }
        }
    };
    /**
     * True once a local ringback has started for the current outgoing call. Most call-placing
     * methods reset it. Early media also resets it, so a later alert without early media can start
     * ringback again.
     */
    private static boolean alerted = false;

    public static final int ALL_EXPARA_BASE2 = 2;
    public static final int ALL_NAT_NULL = 0;
    public static final int CALL_EXPARA_BASE1 = 1;
    public static final String CALL_INITIATE_TIMEOUT = "com.huawei.rcs.call.CALL_INITIATE_TIMEOUT";
    public static final int CALL_NAT_P2P = 1;
    public static final int CALL_NAT_P2N = 2;
    public static final int CALL_NAT_N2N = 3;
    /**
     * Intent extra read by initiateAudioCallWithExtParas and written to key 4 of the extension
     * buffer. If the extra is absent, 0 is written.
     */
    public static final String EN_CALL_AUDIO_EXTPARAS_URI_FORMAT = "com.huawei.rcs.call.uri_format";
    public static final int FAILED = 1;
    /**
     * Same values that checkInitiateCallAbility returns: -3 for a null session, -2 when
     * CSCallStateReceiver is not idle, and -1 when the server login status is not 1.
     */
    public static final int INITIATE_CALL_FAILED = -3;
    public static final int INITIATE_CALL_FAILED_CS_EXIST = -2;
    public static final int INITIATE_CALL_FAILED_NOT_CONN_SERVER = -1;
    /**
     * Same value as the placeholder id that createCallSession gives every new outgoing session.
     * removeCallSession ignores this id.
     */
    public static final int INVALID_ID = 255;
    public static final int LONG_TIME_NORTP = 3;
    /**
     * Intent extra key under which every broadcast here carries the CallSession. The session may
     * be null when the engine reports an unknown call id.
     */
    public static final String PARAM_CALL_SESSION = "call_session";
    /**
     * Values sent in the call_qos extra by sciCallCbNetQty. mapScNetworkQualityToSa also passes 3
     * through, and a lost IMS connection forces QOS_QUALITY_BAD.
     */
    public static final int QOS_QUALITY_BAD = 2;
    public static final int QOS_QUALITY_GOOD = 0;
    public static final int QOS_QUALITY_NORMAL = 1;
    /**
     * Error codes that sciCallCbTermed writes into a session after mapScTerminatedCodeToSa.
     * SESSION_TERMINATED_NOT_AVAILABLE is also the fallback for any unknown code, and it is set
     * when placing a call fails.
     */
    public static final int SESSION_TERMINATED_BUSY = 2;
    public static final int SESSION_TERMINATED_CAMERA_FAILED = 4;
    public static final int SESSION_TERMINATED_NORMAL = 0;
    public static final int SESSION_TERMINATED_NOT_AVAILABLE = 1;
    public static final int SESSION_TERMINATED_USER_NOLICENSE = 5;
    public static final int SSOP_CALL_ACTIVE_CFB = 4;
    public static final int SSOP_CALL_ACTIVE_CFNL = 10;
    public static final int SSOP_CALL_ACTIVE_CFNLVM = 12;
    public static final int SSOP_CALL_ACTIVE_CFNRC = 8;
    public static final int SSOP_CALL_ACTIVE_CFNRY = 6;
    public static final int SSOP_CALL_ACTIVE_CFU = 2;
    public static final int SSOP_CALL_ACTIVE_CLIP = 14;
    public static final int SSOP_CALL_ACTIVE_CLIR = 16;
    public static final int SSOP_CALL_ACTIVE_CNIR = 18;
    public static final int SSOP_CALL_ACTIVE_COLP = 20;
    public static final int SSOP_CALL_ACTIVE_COLR = 22;
    public static final int SSOP_CALL_ACTIVE_CW = 0;
    public static final int SSOP_CALL_DEACTIVE_CFB = 5;
    public static final int SSOP_CALL_DEACTIVE_CFNL = 11;
    public static final int SSOP_CALL_DEACTIVE_CFNLVM = 12;
    public static final int SSOP_CALL_DEACTIVE_CFNRC = 9;
    public static final int SSOP_CALL_DEACTIVE_CFNRY = 7;
    public static final int SSOP_CALL_DEACTIVE_CFU = 3;
    public static final int SSOP_CALL_DEACTIVE_CLIP = 15;
    public static final int SSOP_CALL_DEACTIVE_CLIR = 17;
    public static final int SSOP_CALL_DEACTIVE_CNIR = 19;
    public static final int SSOP_CALL_DEACTIVE_COLP = 21;
    public static final int SSOP_CALL_DEACTIVE_COLR = 23;
    public static final int SSOP_CALL_DEACTIVE_CW = 1;
    public static final int SUCCESSFUL = 0;
    public static final int TYPE_ASSTANT = 1;
    public static final int TYPE_NORMAL = 0;
    public static final int VIDEO_DISPLAY_BORDER = 0;
    public static final int VIDEO_DISPLAY_CLIPPING = 1;
    public static final int VIDEO_DISPLAY_NONE = 2;
    public static final int VIDEO_PREFER_SIZE_352_288 = 1;
    public static final int VIDEO_PREFER_SIZE_4_3 = 2;

    /**
     * Engine event handlers. Each one looks up the CallSession by engine call id, adjusts tones,
     * audio routing or session fields, then sends a local broadcast. All return 0, and most still
     * broadcast, with a null session, when the id is not in callSessions.
     */
    private static SciCallCb.Callback sciCallCallback = new SciCallCb.Callback() {
        // Handles a new incoming call. During a conference it rejects the call. Otherwise it
        // either plays a waiting tone over the existing foreground audio call, or prepares the
        // device: pauses music, takes locks, saves the audio config, and rings or vibrates. It
        // then builds and records an incoming CallSession and broadcasts the invitation.
        @Override
        public int sciCallCbIncoming(long callId, boolean isAnonymous, boolean isVideo,
                boolean isConference, boolean withSdp, String peerUri, String peerNumber, String peerName,
                String featureCapsUri, String referredByUri) {

            // The engine cookie for this call is cleared before anything else, so it is reset even
            // for invitations rejected just below.
            SciCall.setCookie(callId, 0);

            PeerInfo peerInfo = new PeerInfo(peerUri, peerName, peerNumber);

            LogApi.d(logTag, "CallApi receiveCallSessionInvitation: Receive call invitation from "
                    + peerName + "isEnteredConference: " + enteredConference + " bWithSDP: "
                    + withSdp + " pcFeatureCapsUri : " + featureCapsUri + "pcReferredByUri : "
                    + referredByUri);
            // While a conference is active, the invitation is ended immediately; no session is
            // recorded and no invitation broadcast is sent.
            if (enteredConference) {
                terminateCall(callId);
                return 0;
            }

            // Call waiting: when a foreground audio call is already up, the only signal is the
            // ringback resource, played as a looping tone on the voice-call stream and replacing
            // any earlier signal tone. Locks, ringtone and vibration are all skipped on this path.
            if ((SciCall.existFgAudioCall())) {

                stopCallWaitTone();

                String pkgName = appContext.getPackageName();
                int id = appContext.getResources().getIdentifier("ringback", "raw", pkgName);
                if (id != 0) {
                    signalPlayer = createPlayer(appContext, id, AudioManager.STREAM_VOICE_CALL);
                    if (signalPlayer != null)
                        signalPlayer.start();
                }
            } else {
                // Playing music is asked to stop in three ways: a transient, duckable focus
                // request whose result is only logged, a toggle-pause command broadcast, and a
                // media-stop key event broadcast.
                if (audioManager.isMusicActive()) {
                    int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                        LogApi.d(logTag, "CallApi pausePlayingMusic: AudioManager Request Audio Success");
                    } else {
                        LogApi.d(logTag, "CallApi pausePlayingMusic: AudioManager Request Audio Failed");
                    }
                    Intent pauseIntent = new Intent("com.android.music.musicservicecommand.togglepause");
                    pauseIntent.putExtra("command", "pause");
                    appContext.sendBroadcast(pauseIntent);
                    Intent keyIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    KeyEvent keyEvt = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP);
                    keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvt);
                    appContext.sendBroadcast(keyIntent);
                }

                // Wake, keyguard and Wi-Fi locks are taken only for a call that arrives with no
                // foreground audio call; the call-waiting branch above leaves the locks of the
                // existing call as they are.
                acquireWakeLocks();

                stopEndTone();

                // The system audio settings are saved before ringing changes the audio mode, so
                // that restoreAudioState can put them back when the call ends.
                SciAudioManager.saveSysCfg(appContext);

                // Ringing is left to the UI when supportUIPlayRing is set. Otherwise the ringer
                // mode picks the signal. Silent stops both ring and vibration; vibrate only
                // vibrates; normal rings and also vibrates when the system says the ringer should;
                // any other mode just rings.
                if ((true == playIncomingRing) && (!supportUIPlayRing)) {
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            stopVibrate();
                            stopRingtone();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            startVibrate();
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            startRingTone(callId);
                            if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
                                startVibrate();
                            }
                            break;
                        default:
                            startRingTone(callId);
                            break;
                    }
                }
            }

            // Following createCallSession's parameter order, a video invitation gets session type
            // 1 and details type 6, and an audio invitation gets 0 and 3. Both use the call id as
            // session id, direction 2, and the negation of withSdp.
            CallSession callSession;
            if (isVideo) {
                callSession = new CallSession(0, 1, 6, peerInfo, callId, 2,
                        true, isConference, !withSdp, false, null);
            } else {
                callSession = new CallSession(0, 0, 3, peerInfo, callId, 2,
                        true, isConference, !withSdp, false, null);
            }
            callSession.setFeatureCapsUri(featureCapsUri);
            callSession.setReferredByUri(referredByUri);

            // History-info numbers are copied from the engine in index order. When the count is 0,
            // the session gets a null list rather than an empty one.
            int iCount = SciCall.getHiInfoCount(callId);
            callSession.setRingtype(callId);
            List<String> historyInfoNumList = null;
            if (iCount != 0) {
                historyInfoNumList = new ArrayList<String>();
                for (int i = 0; i < iCount; i++) {
                    String hiNumber = SciCall.getHiInfoNumber(callId, i);
                    historyInfoNumList.add(hiNumber);
                }
                LogApi.d(logTag,
                        "CallApi receiveCallSessionInvitation:  History-info Numbers:  "
                                + historyInfoNumList.toString());
            }
            callSession.setHistoryInfoNumList(historyInfoNumList);

            // The answer mode and the nurse flag come straight from the engine for this call id.
            callSession.setAutoAnswer(SciCall.getAnswerMode(callId));

            callSession.setNurse(SciCall.getNurse(callId));
            LogApi.d(logTag, "CallApi receiveCallSessionInvitation isNurse:" + callSession.isNurse());
            // The session is stored before the broadcast, so a receiver can fetch it at once with
            // getCallSessionById(callId).
            recordCallSession(callSession);
            Intent intent = new Intent("com.huawei.rcs.call.INVITATION");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent CallInvitationBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_INVITATION: call incoming ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        // Handles the remote side alerting on an outgoing call. It decides whether a local
        // ringback plays, and moves the session to status 3, which sendStatusChanged logs as
        // alerting.
        @Override
        public int sciCallCbAlerting(long callId, long msgId, boolean isEarlyMedia, boolean isConference) {

            LogApi.d(logTag,
                    "CallApi receiveCallSessionAlerted: receiveCallSessionAlerted, sessionId: "
                            + callId);

            // On most devices a real alert replaces the pending delayed ringback. On the two
            // models matched by isAdaptedPhone the delayed task is never posted, so there is
            // nothing to remove.
            if (!isAdaptedPhone()) {
                LogApi.d(logTag,
                        "receiveCallSessionAlerted currrent device is " + Build.MODEL);
                handler.removeCallbacks(ringDelayRunnable);
            }

            // With early media the far end supplies its own audio, so local ringback stops and
            // alerted is cleared. A later alert without early media can then start ringback again.
            if (isEarlyMedia) {
                stopRingback();
                alerted = false;
            }

            // Without early media, the alerted flag lets ringback start only once per call.
            // Example: if the delayed task already started it, alerted is true and this alert
            // leaves the tone playing.
            if (!isEarlyMedia && !isAdaptedPhone() && !alerted) {
                startRingback();
                alerted = true;
            }

            CallSession callSession = callSessions.get(callId);
            if (callSession != null) {
                // A conference alert sets the session type to 1. Early media on a plain call
                // resets it to 0. Otherwise the type is left unchanged.
                if (isConference) {
                    callSession.setType(1);
                } else {
                    if (isEarlyMedia) {
                        callSession.setType(0);
                    }
                }
                // The Q.850 cause and the early-media flag are stored on the session before
                // sendStatusChanged, so listeners find them on the broadcast session.
                long q850Cause = SciCall.getQ850Cause(callId);
                LogApi.i(logTag,
                        "updateCallSessionOnAlerted sessionId : " + callId + ", sipQ850Cause : "
                                + q850Cause);

                int oldStatus = callSession.getStatus();

                callSession.setStatus(3);
                callSession.setWithEarlyMedia(isEarlyMedia);
                callSession.setQ850Cause(q850Cause);
                sendStatusChanged(callSession, oldStatus, 3);
            } else {
                LogApi.d(logTag, "updateCallSessionOnAlerted session is null.");
            }
            return 0;
        }

        // The engine confirms that an outgoing request was sent. The session moves to status 1,
        // which is logged as outgoing.
        @Override
        public int sciCallCbOutgoing(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi receiveCallSessionOutgoing: receiveCallSessionOutgoing, sessionId: "
                            + callId);
            if (callSessions == null) {
                LogApi.d(logTag, "updateCallSessionOnOutgoing callSessionsHash is null.");
            } else {
                CallSession callSession = callSessions.get(callId);
                if (callSession != null) {
                    int oldStatus = callSession.getStatus();
                    callSession.setStatus(1);
                    sendStatusChanged(callSession, oldStatus, 1);
                } else {
                    LogApi.d(logTag, "updateCallSessionOnOutgoing session is null.");
                }
            }

            return 0;
        }

        // Handles a call becoming connected. It silences every local tone and vibration, fixes
        // speaker routing for the answering side, and moves the session to status 4 (connected),
        // with the current time as its occur date.
        @Override
        public int sciCallCbTalking(long callId, long msgId, boolean bWithSDP, boolean isConference,
                String pcFeatureCapsUri) {
            LogApi.d(logTag,
                    "CallApi receiveCallSessionAccepted: receiveCallSessionAccepted, sessionId: "
                            + callId + "isVideoCall: " + isConference + " pcFeatureCapsUri : "
                            + pcFeatureCapsUri);
            // A talking event for a call already removed by termination is dropped, so it makes no
            // tone or routing changes.
            if (!callSessions.containsKey(callId)) {
                LogApi.d(logTag,
                        "CallApi receiveCallSessionAccepted: the session is termed " + callId);
                return 0;
            }

            stopCallWaitTone();

            stopRingback();
            stopRingtone();

            stopVibrate();

            // Two specific models need the audio mode set explicitly on connect:
            // MODE_IN_COMMUNICATION from API 11, MODE_IN_CALL below it.
            if (Build.MODEL.equalsIgnoreCase("GT-I9103") || Build.MODEL.equalsIgnoreCase("M030")) {
                LogApi.d(logTag,
                        "setAudioModeInComunication currrent device is " + Build.MODEL);
                if (Build.VERSION.SDK_INT >= 11) {
                    LogApi.d(SciCallCb.class.getName(), "Android 11 or bigger");
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    LogApi.d(SciCallCb.class.getName(), "Android smaller 11");
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }

            // Only the answering side (isCaller false) changes the speaker here. Call type 1
            // without a wired headset turns the speaker on; any other case turns it off. The
            // caller's routing was already set by setAudioForCall.
            if (!SciCall.isCaller(callId)) {
                if ((1 == SciCall.getCallType(callId))
                        && (!audioManager.isWiredHeadsetOn())) {
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                }
            }

            CallSession callSession = callSessions.get(callId);
            if (callSession != null) {
                int oldStatus = callSession.getStatus();

                // A session accepted locally sits in status 8 (answering). Its old status is
                // reported as 2 (incoming), so listeners see a change from incoming to connected.
                if (oldStatus == 8) {
                    oldStatus = 2;
                }
                callSession.setStatus(4);
                callSession.setOccurDate(System.currentTimeMillis());
                callSession.setFeatureCapsUri(pcFeatureCapsUri);
                // The details type sets the origin and media type. Details 6 gives origin 4 and
                // type 1 for a conference, and origin 1 and type 0 otherwise. Details 3 always
                // gives origin 1 and type 0. Details 5 changes only for a non-conference call. Any
                // other value keeps what it had.
                int type = callSession.getDetailsType();
                switch (type) {
                    case 3:
                        callSession.setOriginType(1);
                        callSession.setType(0);
                        break;
                    case 6:
                        callSession.setOriginType(isConference ? 4 : 1);
                        callSession.setType(!isConference ? 0 : 1);
                        break;
                    case 5:
                        if (!isConference) {
                            callSession.setOriginType(2);
                            callSession.setType(0);
                            break;
                        }
                        break;
                }

                sendStatusChanged(callSession, oldStatus, 4);
            } else {
                LogApi.d(logTag, "updateCallSessionOnAccepted session is null.");
            }
            return 0;
        }

        // Handles call termination. It stops tones, may play an end tone, sets the session's error
        // code and SIP details, releases locks when one call remains, writes the call log through
        // updateCallSessionOnTerm, and finally removes the session.
        @Override
        public int sciCallCbTermed(long callId, long msgId, long certCode, long sipCause,
                long statusCode, long q850Cause, String warningText, String reasonText) {
            // certCode is mapped once here, and the mapped code drives both the end-tone choice
            // and the error code. Example: 2 maps to 2, and 3 maps to 1.
            long resultCode = mapScTerminatedCodeToSa(certCode);
            LogApi.d(logTag,
                    "CallApi receiveCallSessionTerminated: receiveCallSessionTerminated, sessionId: "
                            + callId + " sipCause: " + sipCause);

            // A second termination for the same id finds no entry and returns here, so tones,
            // audio restore and the call log each happen only once per call.
            if (callSessions == null || !callSessions.containsKey(callId)) {
                LogApi.d(logTag,
                        "CallApi receiveCallSessionTerminated: the session has already termed ");
                return 0;
            }

            // The count of type 0 and type 1 calls is only logged; termination goes on whether or
            // not a conference is active.
            long callCount = getCallSessionAmount();

            if (callCount > 1 && enteredConference) {
                LogApi.d(logTag, "CallApi receiveCallSessionTerminated: sessionId: " + callId
                        + " getCallSessionAmount(): " + callCount + " isEnteredConference: "
                        + enteredConference + ", now no return!!!!");
            }

            // The waiting tone, ringback, ringtone and vibration all stop before any end tone
            // starts, so only one tone is heard.
            stopCallWaitTone();

            stopRingback();
            stopRingtone();
            stopVibrate();

            CallSession callSession = callSessions.get(callId);
            if (callSession == null) {
                LogApi.d(logTag, "receiveCallSessionTerminated session is null.");
                return 0;
            }

            // An end tone is considered only when all three hold: the peer hung up; the call was
            // outgoing, alerting, connected, on hold or held (statuses 1, 3, 4, 5, 6); and
            // ConferenceApi reports no established conference.
            if (((callSession.getStatus() == 4)
                    || (callSession.getStatus() == 5)
                    || (callSession.getStatus() == 6)
                    || (callSession.getStatus() == 1)
                    || (callSession.getStatus() == 3)) && callSession.isTerminatedByPeer()
                    && !ConferenceApi.isConferenceEstablished()) {

                stopEndTone();
                // With the speaker off, the tone is played as an in-call sound, and over Bluetooth
                // SCO when Bluetooth is available, since createPlayer plays it on the voice-call
                // stream.
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    if (isBluetoothAvailable()) {
                        turnBluetoothSco(true);
                    }
                }
                String pkgName = appContext.getPackageName();
                int id = 0;
                // The mapped code picks the raw tone: 2 plays busy, 1 and 4 play call_failed, and
                // 0 plays term. Code 5, or a missing resource, leaves id 0, so no tone plays and
                // audio is restored at once.
                switch ((int) resultCode) {
                    case 2:
                        id = appContext.getResources().getIdentifier("busy", "raw", pkgName);
                        break;
                    case 1:
                        id = appContext.getResources().getIdentifier("call_failed", "raw",
                                pkgName);
                        break;
                    case 0:
                        id = appContext.getResources().getIdentifier("term", "raw", pkgName);
                        break;
                    case 4:
                        id = appContext.getResources().getIdentifier("call_failed", "raw",
                                pkgName);
                        break;
                }
                // Every branch ends in exactly one restoreAudioState call. When the looping end
                // tone plays, the call comes after endToneTimeout; otherwise it comes immediately.
                if ((id != 0) && (true == playTone)) {
                    endTonePlayer = createPlayer(appContext, id, AudioManager.STREAM_VOICE_CALL);
                    if (endTonePlayer != null) {
                        endTonePlayer.start();
                        // Stop the end tone and restore the audio settings once it has played
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopEndTone();
                                restoreAudioState();
                            }
                        }, endToneTimeout);
                    } else {
                        restoreAudioState();
                    }
                } else {
                    restoreAudioState();
                }
            } else {
                restoreAudioState();
            }
            // The mapped code sets the error: 4 camera failed, 5 no license, 0 normal, 2 busy.
            // Code 1, which includes every unknown engine code, sets not available.
            if (resultCode == 4L) {
                LogApi.d(logTag, "receiveCallSessionTerminated reason:" + resultCode);
                callSession.setErrCode(SESSION_TERMINATED_CAMERA_FAILED);
            } else if (resultCode == 5L) {
                LogApi.d(logTag, "receiveCallSessionTerminated reason:" + resultCode);
                callSession.setErrCode(SESSION_TERMINATED_USER_NOLICENSE);
            } else if (resultCode == 0L) {
                callSession.setErrCode(SESSION_TERMINATED_NORMAL);
            } else if (resultCode == 2L) {
                callSession.setErrCode(SESSION_TERMINATED_BUSY);
            } else {
                LogApi.d(logTag, "receiveCallSessionTerminated old errcode:" + callSession.getErrCode());
                callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
            }

            // SIP cause, status code, reason text and warning text are stored first, because
            // sendStatusChanged, called from updateCallSessionOnTerm, copies them into the
            // broadcast.
            callSession.setSipCause(sipCause);
            callSession.setQ850Cause(q850Cause);
            callSession.setWarningText(warningText);
            callSession.setReasonText(reasonText);
            callSession.setSipStatusCode(statusCode);

            // Locks are released only when the engine counts exactly one call; otherwise they stay
            // held. The keyguard is re-enabled only in the mode in which acquireWakeLocks disabled
            // it.
            if (1 == SciCall.getCallCount()) {
                if (!supportWakeLock) {
                    LogApi.d(logTag, "releaseKeyguardWakeWifiLocks is not Support WakeLock");
                } else {
                    if (!wakeWithoutUnlock) {
                        if (null != keyguardLock) {
                            keyguardLock.reenableKeyguard();
                            keyguardLock = null;
                        }
                    }

                    // A wake lock or Wi-Fi lock is released and cleared only if it is still held.
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                            wakeLock = null;
                        }
                    }

                    if (wifiLock != null) {
                        if (wifiLock.isHeld()) {
                            wifiLock.release();
                            wifiLock = null;
                        }
                    }
                }
            }

            // The session must still be in callSessions here, because updateCallSessionOnTerm
            // looks it up by id to compute the duration, write the call log and send the idle
            // broadcast. Removal comes after.
            updateCallSessionOnTerm(callId);

            // Any termination ends conference mode, so incoming invitations are accepted again.
            enteredConference = false;
            callSessions.remove(callId);
            return 0;
        }

        // Result of a local hold request. Outside a conference, a successful hold moves the
        // session to status 5; a failure sends a status-changed broadcast with the same old and
        // new status. A separate hold-result broadcast is then sent whenever the session exists.
        @Override
        public int sciCallCbHoldResult(long callId, long msgId, long certCode) {
            // certCode is mapped two ways. mapScResultCodeToSa (0 stays 0, anything else becomes
            // 1) decides success. mapScTerminatedCodeToSaNew (0 and 2 kept, everything else 1) is
            // sent as call_operate_result.
            long resultCode = mapScResultCodeToSa(certCode);
            LogApi.d(logTag,
                    "CallApi reveiveCallSessionHoldResult: reveiveCallSessionHoldResult, sessionId: "
                            + callId);
            if (ConferenceApi.isConferenceEstablished()) {
                LogApi.d(logTag,
                        "CallApi reveiveCallSessionUnholdResult: 3pty conference, sessionId: "
                                + callId);
            } else {
                CallSession callSession = callSessions.get(callId);
                if (callSession != null) {
                    if (resultCode == 0) {
                        int oldStatus = callSession.getStatus();
                        callSession.setStatus(5);
                        sendStatusChanged(callSession, oldStatus, 5);
                    } else {
                        int oldStatus = callSession.getStatus();
                        sendStatusChanged(callSession, oldStatus, oldStatus);
                    }
                } else {
                    LogApi.d(logTag, "updateCallSessionOnHoldResult session is null.");
                }
            }

            LogApi.d(logTag,
                    "CallApi receiveCallHoldOperateResult sessionId: " + callId);

            // old_status is read at this point. After a successful hold outside a conference it is
            // therefore already 5, set by the block above; inside a conference it is the status
            // before the hold.
            CallSession callSessionToNotify = callSessions.get(callId);
            if (callSessionToNotify == null) {
                LogApi.d(logTag,
                        "CallApi receiveCallHoldOperateResult invalid sessionId");
                return 0;
            }

            int result = mapScTerminatedCodeToSaNew((int) certCode);
            int oldStatus = callSessionToNotify.getStatus();
            if (resultCode == 0) {
                callSessionToNotify.setStatus(5);
            }
            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_HOLD_RESULT");
            intent.putExtra(PARAM_CALL_SESSION, callSessionToNotify);
            intent.putExtra("call_operate_result", result);
            intent.putExtra("old_status", oldStatus);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            SciLog.logNty(logTag, "EVENT_CALL_HOLD_RESULT: call hold result ID:"
                    + callSessionToNotify.getSessionId());

            return 0;
        }

        // Same as the hold result, for unhold: success moves the session back to status 4
        // (connected).
        @Override
        public int sciCallCbUnHoldResult(long callId, long msgId, long certCode) {
            long resultCode = mapScResultCodeToSa(certCode);
            LogApi.d(logTag,
                    "CallApi reveiveCallSessionUnholdResult: reveiveCallSessionUnholdResult, sessionId: "
                            + callId);
            if (!ConferenceApi.isConferenceEstablished()) {
                CallSession callSession = callSessions.get(callId);
                if (callSession != null) {
                    if (resultCode == 0) {
                        int oldStatus = callSession.getStatus();
                        callSession.setStatus(4);
                        sendStatusChanged(callSession, oldStatus, 4);
                    } else {
                        int oldStatus = callSession.getStatus();
                        sendStatusChanged(callSession, oldStatus, oldStatus);
                    }
                } else {
                    LogApi.d(logTag, "updateCallSessionOnUnholdResult session is null.");
                }
            }

            LogApi.d(logTag,
                    "CallApi receiveCallUnholdOperateResult sessionId: " + callId);

            CallSession callSessionToNotify = callSessions.get(callId);
            if (callSessionToNotify == null) {
                LogApi.d(logTag,
                        "CallApi receiveCallUnholdOperateResult invalid sessionId");
                return 0;
            }

            int result = mapScTerminatedCodeToSaNew((int) certCode);
            int oldStatus = callSessionToNotify.getStatus();
            if (resultCode == 0) {
                callSessionToNotify.setStatus(4);
            }
            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_UNHOLD_RESULT");
            intent.putExtra(PARAM_CALL_SESSION, callSessionToNotify);
            intent.putExtra("call_operate_result", result);
            intent.putExtra("old_status", oldStatus);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            SciLog.logNty(logTag, "EVENT_CALL_UNHOLD_RESULT: call unhold result ID:"
                    + callSessionToNotify.getSessionId());

            return 0;
        }

        // The peer put this call on hold, so the session moves to status 6, logged as held.
        @Override
        public int sciCallCbHeld(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi reveiveCallSessionHeld: reveiveCallSessionHeld, sessionId: " + callId);
            CallSession callSession = callSessions.get(callId);
            if (callSession != null) {
                int oldStatus = callSession.getStatus();
                callSession.setStatus(6);
                sendStatusChanged(callSession, oldStatus, 6);
            } else {
                LogApi.d(logTag, "updateCallSessionOnHeld session is null.");
            }

            return 0;
        }

        // The peer resumed the call, so the session moves back to status 4, connected.
        @Override
        public int sciCallCbUnHeld(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi reveiveCallSessionUnheld:  reveiveCallSessionUnheld, sessionId: "
                            + callId);
            CallSession callSession = callSessions.get(callId);
            if (callSession != null) {
                int oldStatus = callSession.getStatus();
                callSession.setStatus(4);
                sendStatusChanged(callSession, oldStatus, 4);
            } else {
                LogApi.d(logTag, "updateCallSessionOnUnheld session is null.");
            }

            return 0;
        }

        // Turns on conference mode, which makes sciCallCbIncoming reject new invitations until
        // some call terminates. It then sends this class's conference-entered broadcast and lets
        // ConferenceApi send its own.
        @Override
        public int sciCallCbConfEnter(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi reveiveConferenceEntered: reveiveConferenceEntered, sessionId: "
                            + callId);
            enteredConference = true;

            CallSession callSession = callSessions.get(callId);

            Intent intent = new Intent("com.huawei.rcs.call.CONFERENCE_ENTERED");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent ConferenceEnteredBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_CONFERENCE_ENTERED: conference entered ID:"
                        + callSession.getSessionId());
            }

            ConferenceApi.sendConferenceEnteredBroadcast(callId);

            return 0;
        }

        // Network quality report. Engine values 0 to 3 pass through, and anything else becomes 1.
        // If the IMS connection is down, the value is forced to QOS_QUALITY_BAD. Example: engine 7
        // with IMS up gives 1 (normal); engine 0 with IMS down gives 2.
        @Override
        public int sciCallCbNetQty(long callId, long msgId, long qualityId) {
            long quality = mapScNetworkQualityToSa((int) qualityId);

            if (!_LoginApi.isImsConnected())
                quality = QOS_QUALITY_BAD;
            LogApi.d(logTag,
                    "CallApi reveiveNetworkQualityNotification: Notify session network quality: "
                            + quality);

            CallSession callSession = callSessions.get(callId);

            Intent intent = new Intent("com.huawei.rcs.call.QOS_REPORT");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("call_qos", (int) quality);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent CallQosReportBroadcast invalid sessionId.");
            }

            return 0;
        }

        // This and the video-event handlers that follow only pass engine data on in a broadcast. A
        // null session is still sent; only the log line differs.
        @Override
        public int sciCallCbVideoArrived(long callId, long msgId, long payloadType) {
            LogApi.d(logTag, "CallApi reveiveVideoArrived: Session video arrived, payload is "
                    + payloadType);

            CallSession callSession = callSessions.get(callId);

            Intent intent = new Intent("com.huawei.rcs.call.VIDEO_STREAM_ARRIVED");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("payload_type", payloadType);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent VideoStreamArrivedBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag,
                        "EVENT_CALL_VIDEO_STREAM_ARRIVED: recv first video packet ID:"
                                + callSession.getSessionId() + " payload type: " + payloadType);
            }
            return 0;
        }

        // Decoded resolution change: the video type, width and height go out unchanged as separate
        // extras.
        @Override
        public int sciCallCbResolutionChange(long callID, int videoType, int width, int height) {
            LogApi.d(logTag,
                    "CallApi receiveResolutionChange: Session video resolution change, session "
                            + callID + " VideoType:" + videoType + " width:" + width + " height:"
                            + height);

            CallSession callSession = callSessions.get(callID);

            Intent intent = new Intent("com.huawei.rcs.call.VIDEO_RESOLUTION_CHANGE");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("video_type", videoType);
            intent.putExtra("video_width", width);
            intent.putExtra("video_height", height);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent sendResolutionChangeBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_VIDEO_RESOLUTION_CHANGE: VideoType:"
                        + videoType + " width:" + width + " height:" + height);
            }
            return 0;
        }

        // Encoder resolution change. Besides the size, it passes the engine's flag saying whether
        // the camera has to be restarted.
        @Override
        public int sciCallCbEncodeResolutionChange(long callID, int videoType, int width,
                int height, boolean needRestartCamera) {
            LogApi.d(logTag,
                    "CallApi receiveEncodeResolutionChange: Session video resolution change, session "
                            + callID + " VideoType:" + videoType + " width:" + width + " height:"
                            + height + " restartCamera:" + needRestartCamera);

            CallSession callSession = callSessions.get(callID);

            Intent intent = new Intent("com.huawei.rcs.call.VIDEO_ENCODERESOLUTION_CHANGE");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("video_type", videoType);
            intent.putExtra("video_width", width);
            intent.putExtra("video_height", height);
            intent.putExtra("video_restartcamera", needRestartCamera);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent sendEncodeResolutionChangeBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_VIDEO_ENCODERESOLUTION_CHANGE: VideoType:"
                        + videoType + " width:" + width + " height:" + height + " restartCamera:"
                        + needRestartCamera);
            }
            return 0;
        }

        @Override
        public int sciCallCbFirstFrameArrived(long callId, long msgId) {
            LogApi.d(logTag, "CallApi receiveFirstFrameArrived: Session frame arrived");
            CallSession callSession = callSessions.get(callId);

            Intent intent = new Intent("com.huawei.rcs.call.VIDEO_FIRST_FRAME_ARRIVED");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent sendVideoFirstFrameArrivedBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_VIDEO_FIRST_FRAME_ARRIVED: recv first video frame ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        @Override
        public int sciCallCbAssistFirstFrameArrived(long callId, long msgId) {
            LogApi.d(logTag, "CallApi receiveAssistFirstFrameArrived: Session frame arrived");
            CallSession callSession = callSessions.get(callId);

            Intent intent = new Intent("com.huawei.rcs.call.ASSIST_FIRST_FRAME_ARRIVED");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent sendAssistFirstFrameArrivedBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_ASSIST_FIRST_FRAME_ARRIVED: recv first assistant video frame ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        // The audio delay is broadcast without any session, since the engine reports it with no
        // call id.
        @Override
        public int sciCallCbAudioDelay(int audioDelay) {
            Intent intent = new Intent("com.huawei.rcs.call.AUDIO_DELAY");
            intent.putExtra("audio_delay", audioDelay);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            SciLog.logNty(logTag, "EVENT_AUDIO_DELAY:recv AudioDelay change: " + audioDelay);
            return 0;
        }

        // videoCallMode 0 passes on the network status for the main video. Mode 1 turns status 0
        // into the assistant-video stop broadcast and status 1 into the start broadcast; other
        // statuses are only logged. Any other mode does nothing.
        @Override
        public int sciCallCbNetStatusChange(long callId,int status, int videoCallMode) {
            if (videoCallMode == 0) {
                CallSession callSession = callSessions.get(callId);

                Intent intent = new Intent("com.huawei.rcs.call.VIDEO_NET_STATUS_CHANGE");
                intent.putExtra(PARAM_CALL_SESSION, callSession);
                intent.putExtra("net_status", status);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                if (callSession == null) {
                    LogApi.d(logTag, "CallApi sent sendNetStatusChangeBroadcast invalid sessionId.");
                } else {
                    SciLog.logNty(logTag, "EVENT_CALL_VIDEO_NET_STATUS_CHANGE: recv net status change:"
                            + status);
                }
            } else if (videoCallMode == 1) {
                CallSession callSession = callSessions.get(callId);
                if (status == 0) {
                    Intent intent = new Intent("com.huawei.rcs.call.ASSIANT_VIDEO_STOP_MODE");
                    intent.putExtra(PARAM_CALL_SESSION, callSession);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                } else if (status == 1) {
                    Intent intent = new Intent("com.huawei.rcs.call.ASSIANT_VIDEO_START_MODE");
                    intent.putExtra(PARAM_CALL_SESSION, callSession);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
                if (callSession == null) {
                    LogApi.d(logTag, "CallApi sent sendNetStatusChangeAssiantBroadcast invalid sessionId.");
                } else {
                    SciLog.logNty(logTag, "sendNetStatusChangeAssiantBroadcast: recv assiant video mode:"
                            + status);
                }
            }
            return 0;
        }

        // The peer asks to add video. The callwait resource plays as a looping prompt for
        // callWaitTimeout, then a type-change invitation from 0 to 1 is broadcast. If the resource
        // is missing, neither the tone nor the timer starts, but the broadcast still goes out.
        @Override
        public int sciCallCbVideoAddReq(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi reveiveAddingVideoInvitation: reveiveAddingVideoInvitation, sessionId: "
                            + callId);

            stopCallWaitTone();

            String pkgName = appContext.getPackageName();
            int id = appContext.getResources().getIdentifier("callwait", "raw", pkgName);
            if (id != 0) {
                signalPlayer = createPlayer(appContext, id, AudioManager.STREAM_VOICE_CALL);
                if (signalPlayer != null) {
                    signalPlayer.start();
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCallWaitTone();
                    }
                }, callWaitTimeout);
            }

            CallSession callSession = callSessions.get(callId);
            int oldType = 0;
            int newType = 1;

            Intent intent = new Intent("com.huawei.rcs.call.TYPE_CHANGE_INVITATION");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("old_type", oldType);
            intent.putExtra("new_type", newType);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                SciLog.logNty(logTag, "EVENT_CALL_TYPE_CHANGED_INVITATION: add video request no session");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_TYPE_CHANGED_INVITATION: add video request ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        @Override
        public int sciCallCbStopPictureDisplay(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi receiveStopPictureDisplayfinish: receiveStopPictureDisplayfinish, sessionId: "
                            + callId);
            CallSession callSession = callSessions.get(callId);
            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_STOP_PICTURE_DISPLAY_FINISH");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                SciLog.logNty(logTag,
                        "sendStopPictureDisplayfinishBroadcast:  no session");
            } else {
                SciLog.logNty(logTag,
                        "sendStopPictureDisplayfinishBroadcast: session ID:"
                                + callSession.getSessionId());
            }
            return 0;
        }

        @Override
        public int sciCallCbAssistantVideoAddReq(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi receiveAssistantVideoAddReq: receiveAssistantVideoAddReq, sessionId: "
                            + callId);

            CallSession callSession = callSessions.get(callId);

            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_ADDASSITANT");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                SciLog.logNty(logTag, "EVENT_CALL_ADDASSITANT: add assistant no session");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_ADDASSITANT: add assistant ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        @Override
        public int sciCallCbAssistantVideoRmvReq(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi receiveAssistantVideoRmvReq: receiveAssistantVideoRmvReq, sessionId: "
                            + callId);

            CallSession callSession = callSessions.get(callId);
            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_RMVASSITANT");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                SciLog.logNty(logTag, "EVENT_CALL_RMVASSITANT: rmv assistant no session");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_RMVASSITANT: rmv assistant ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        @Override
        public int sciCallCbAssistantStatusChange(long callId, long status) {
            LogApi.d(logTag,
                    "CallApi receiveAssistantStatusChange: receiveAssistantStatusChange, sessionId: "
                            + callId);

            CallSession callSession = callSessions.get(callId);
            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_ASSIST_STATUS_CHANGE");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("assist_status", status);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                SciLog.logNty(logTag, "EVENT_CALL_ASSIST_STATUS_CHANGE: change assistant no session");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_ASSIST_STATUS_CHANGE: change assistant ID:"
                        + callSession.getSessionId() + " status:" + status);
            }
            return 0;
        }

        @Override
        public int sciCallCbAssistantErrStatusChange(long callId, long errcode) {
            LogApi.d(logTag,
                    "CallApi receiveAssistantStatusChange: receiveAssistantStatusChange, sessionId: "
                            + callId);

            CallSession callSession = callSessions.get(callId);
            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("error_assist__status", errcode);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                SciLog.logNty(logTag, "EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE: change assistant no session");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE: change assistant ID:"
                        + callSession.getSessionId() + " status:" + errcode);
            }
            return 0;
        }

        // The peer accepted added video. The speaker turns on only if no speaker, Bluetooth SCO or
        // wired headset route is already in use, and the session type becomes 1.
        @Override
        public int sciCallCbVideoAdded(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi reveiveAddingVideoAccepted: reveiveAddingVideoAccepted, sessionId: "
                            + callId);

            stopCallWaitTone();

            if (!audioManager.isSpeakerphoneOn() && !audioManager.isBluetoothScoOn()
                    && !audioManager.isWiredHeadsetOn()) {
                audioManager.setSpeakerphoneOn(true);
            }

            CallSession callSession = callSessions.get(callId);
            if (callSession != null) {
                int oldType = 0;
                int newType = 1;
                callSession.setType(1);
                sendTypeChanged(callSession, oldType, newType);
            } else {
                LogApi.d(logTag, "receiveAddingVideoAccepted session is null.");
            }
            return 0;
        }

        // A rejected video request (and a canceled one, below) stops the prompt and broadcasts old
        // and new type both 0, leaving the session type unchanged.
        @Override
        public int sciCallCbVideoRejected(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi reveiveAddingVideoRejected: reveiveAddingVideoRejected, sessionId invalid: "
                            + callId);

            stopCallWaitTone();

            CallSession callSession = callSessions.get(callId);
            Intent intent = new Intent("com.huawei.rcs.call.TYPE_CHANGE_REJECTED");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("old_type", 0);
            intent.putExtra("new_type", 0);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "sent CallTypeChangeRejectBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_TYPE_CHANGED_REJECTED: reject add video ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        @Override
        public int sciCallCbVideoCanceled(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi receiveAddingVideoCanceled: receiveAddingVideoCanceled, sessionId invalid: "
                            + callId);

            stopCallWaitTone();

            CallSession callSession = callSessions.get(callId);
            Intent intent = new Intent("com.huawei.rcs.call.TYPE_CHANGE_CANCELED");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("old_type", 0);
            intent.putExtra("new_type", 0);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "sent sendCallTypeChangeCanceledBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_TYPE_CHANGED_CANCELED: reject add video ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        // Video was removed: the speaker turns off if it was on, the session type goes back to 0,
        // and a type-change broadcast from 1 to 0 is sent.
        @Override
        public int sciCallCbVideoRemoved(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi reveiveVideoRemoved: reveiveVideoRemoved, sessionId: " + callId);
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }

            CallSession callSession = callSessions.get(callId);
            if (callSession != null) {
                callSession.setType(0);
                sendTypeChanged(callSessions.get(callId), 1, 0);
            } else {
                LogApi.d(logTag, "receiveVideoRemoved session is null.");
            }
            return 0;
        }

        // The broadcast always reports old status 1 and new status 7 (forwarded) without changing
        // the session's own status. sendStatusChanged drops the broadcast when the id is unknown.
        @Override
        public int sciCallCbForwarded(long callId, long msgId) {
            LogApi.d(logTag,
                    "CallApi reveiveForwarded: reveiveForwarded, sessionId: " + callId);

            sendStatusChanged(callSessions.get(callId), 1, 7);
            return 0;
        }

        // Unlike most video events, an unknown id returns before any broadcast is sent.
        @Override
        public int sciCallCbCameraSwitched(long callId, long msgId) {

            LogApi.d(logTag,
                    "CallApi receiveCallCameraSwitched sessionId: " + callId);
            CallSession callSessionToNotify = callSessions.get(callId);

            if (callSessionToNotify == null) {
                LogApi.d(logTag,
                        "CallApi receiveCallCameraSwitched invalid sessionId");
                return 0;
            }

            CallSession callSession = callSessions.get(callId);
            Intent intent = new Intent("com.huawei.rcs.call.CAMERA_SWITCHED");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi sent CameraSwitchedBroadcast invalid sessionId.");
            } else {
                SciLog.logNty(logTag, "EVENT_CALL_CAMERA_SWITCHED: camera switched ID:"
                        + callSession.getSessionId());
            }
            return 0;
        }

        // A started video stream is reported through the same camera-started broadcast as
        // sciCallCbCameraStarted, and only for a known session.
        @Override
        public int sciCallCbVideoStarted(long callID, long msgId) {

            LogApi.d(logTag, "CallApi receiveCallVideoStarted sessionId: " + callID);
            CallSession callSession = callSessions.get(callID);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi receiveCallVideoStarted invalid sessionId");
                return 0;
            }
            sendCameraStarted(callSessions.get(callID));
            return 0;
        }

        // Media errors carry no call id, so they are broadcast without a session.
        @Override
        public int sciCallCbMediaErr(int mediaErr, int mediaType, int errorType) {
            Intent intent = new Intent("com.huawei.rcs.call.MEDIA_ERROR");
            intent.putExtra("media_errcode", mediaErr);
            intent.putExtra("media_type", mediaType);
            intent.putExtra("media_error_type", errorType);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            SciLog.logNty(logTag, "EVNET_MEDIA_ERROR: error mediaType " + mediaType + " errCode "
                    + mediaErr + " errorType " + errorType);
            return 0;
        }

        // The transfer status is reduced to 0 for success and 1 for anything else before it is
        // broadcast. The termed variant below sends the engine value unchanged.
        @Override
        public int sciCallCbTransferResult(long callID, long msgID, long statCode) {
            statCode = mapScResultCodeToSa(statCode);
            CallSession callSession = callSessions.get(callID);
            LogApi.d(logTag, "callTransferResult dwCallId:" + callID + " dwStatCode" + statCode);

            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_TRANSFER_RESULT");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("transfer_result", statCode);
            boolean result = LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            LogApi.d(logTag, "CallApi callTransferResult result:" + result);
            return 0;
        }

        @Override
        public int sciCallCbTransferTermed(long callID, long msgID, long statCode) {
            CallSession callSession = callSessions.get(callID);
            LogApi.d(logTag, "callTransferTermed dwCallId:" + callID + "dwSipRet:" + statCode);

            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_TRANSFER_TERMED");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("transfer_result", statCode);
            boolean result = LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            LogApi.d(logTag, "CallApi callTransferTermed result:" + result);
            return 0;
        }

        // SIP INFO content is passed on as received, with its body type and minor type as separate
        // extras.
        @Override
        public int sciCallCbSipInfo(long callID, int bodyType, int minorType, String contentBody) {
            CallSession callSession = callSessions.get(callID);
            LogApi.d(logTag, "callSipInfo dwCallId:" + callID + "iBodyType:" + bodyType
                    + "iMinorType" + minorType);

            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_CONN_INFO_REPORT");
            intent.putExtra(PARAM_CALL_SESSION, callSession);
            intent.putExtra("call_info_body", contentBody);
            intent.putExtra("call_info_body_type", bodyType);
            intent.putExtra("call_info_body_minor_type", minorType);
            boolean result = LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            LogApi.d(logTag, "CallApi callSipInfo result:" + result);
            return 0;
        }

        @Override
        public int sciCallCbCameraStarted(long callID, long msgId) {
            LogApi.d(logTag, "CallApi receiveCallCameraStarted sessionId: " + callID);
            CallSession callSession = callSessions.get(callID);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi receiveCallCameraStarted invalid sessionId");
            } else {
                sendCameraStarted(callSessions.get(callID));
            }
            return 0;
        }

        // Checks a diagnoses report before storing it. Result 1 needs a source from 0 to 10, and
        // result 2 a source from 11 to 14. Results 0, 3, 4 and 5 accept any source, and any other
        // result is rejected. Example: result 2 with source 5 is logged as invalid and is neither
        // stored nor broadcast.
        @Override
        public int sciCallCbDiagnosesReport(long callID, int iDiagnosesResult,
                int iDiagnosesSrc) {
            LogApi.d(logTag, "CallApi receiveCallDiagnosesReport sessionId: " + callID);

            boolean bResult = true;
            CallSession callSessionToNotify = callSessions.get(callID);
            if (callSessionToNotify == null) {
                LogApi.e(logTag, "CallApi receiveCallDiagnosesReport invalid sessionId: "
                        + callID);
                return 0;
            } else {
                switch (iDiagnosesResult) {
                    case 0:
                        break;
                    case 1:
                        if (!(iDiagnosesSrc >= 0 && iDiagnosesSrc <= 10)) {
                            bResult = false;
                        }
                        break;
                    case 2:
                        if (!(iDiagnosesSrc >= 11 && iDiagnosesSrc <= 14)) {
                            bResult = false;
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    default:
                        bResult = false;
                        break;
                }

                if (!bResult) {
                    LogApi.e(logTag, "CallApi receiveCallDiagnosesReport invalid diagnoses report { "
                            + "iDiagnosesResult: " + iDiagnosesResult + ", iDiagnosesSrc: "
                            + iDiagnosesSrc + " }.");
                } else {
                    callSessionToNotify.setDiagnosesResult(iDiagnosesResult);
                    callSessionToNotify.setDiagnosesSrc(iDiagnosesSrc);

                    Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_DIAGNOSES_REPORT");
                    intent.putExtra(PARAM_CALL_SESSION, callSessionToNotify);
                    intent.putExtra("call_diagnoses_result", iDiagnosesResult);
                    intent.putExtra("call_diagnoses_src", iDiagnosesSrc);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                    SciLog.logNty(logTag, "EVENT_CALL_DIAGNOSES_REPORT: session ID:"
                            + callSessionToNotify.getSessionId() + ", iDiagnosesResult: "
                            + iDiagnosesResult + ", iDiagnosesSrc: " + iDiagnosesSrc);
                }
            }

            return 0;
        }

        // Volume warnings are session-independent and broadcast as received.
        @Override
        public int sciCallCbVolumeReport(int iType, int iWarningLevel) {
            Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_VOLUME_REPORT");
            intent.putExtra("call_volume_type", iType);
            intent.putExtra("call_volume_warning_level", iWarningLevel);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            SciLog.logNty(logTag, "EVENT_CALL_VOLUME_REPORT iType: " + iType
                    + ", iWarningLevel : " + iWarningLevel);
            return 0;
        }

        // A DTMF event for an unknown call id is logged as an error and not broadcast.
        @Override
        public int sciCallCbDtmfEventReport(long dwCallId, int iDtmfType) {
            LogApi.d(logTag, "CallApi receiveCallDtmfEventReport sessionId: " + dwCallId);

            CallSession callSessionToNotify = callSessions.get(dwCallId);
            if (callSessionToNotify == null) {
                LogApi.e(logTag, "CallApi receiveCallDtmfEventReport invalid sessionId: "
                        + dwCallId);
                return 0;
            } else {
                Intent intent = new Intent("com.huawei.rcs.call.EVENT_CALL_DTMF_EVENT_REPORT");
                intent.putExtra(PARAM_CALL_SESSION, callSessionToNotify);
                intent.putExtra("call_dtmf_event_result", iDtmfType);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                SciLog.logNty(logTag, "sendDtmfEventReport: session ID:"
                        + callSessionToNotify.getSessionId() + ", iDtmfType: " + iDtmfType);
            }
            return 0;
        }

        @Override
        public int sciCallCbMicAlreadyUse() {
            Intent intent = new Intent("com.huawei.rcs.call.MIC_ALREADYUSE");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            SciLog.logNty(logTag, "sendMicAlreadyUse reports.");
            return 0;
        }

        // Hands the referred-call check to the callback registered with CallApi. With no callback
        // registered, the answer is false.
        @Override
        public boolean sciCallCbCheckReferredCall(String sCallId) {
            LogApi.d(logTag, "CallApi sciCallCbCheckReferredCall: " + sCallId);

            return (CallApi.getCallBack() == null) ? false : CallApi.getCallBack().checkReferredCall(sCallId);
        }
    };

    private static SciCallLogCb.Callback sciCallLogCallback = new SciCallLogCb.Callback()
    {
        // Call-log events from the engine are acknowledged and ignored. Call logs are written by
        // updateCallSessionOnTerm and missCallReceiver instead.
        @Override
        public int sciCallLogCbLogAdded(long account, SciCallLogCb.CALL_LOG log) {
            return 0;
        }
    };

    /**
     * Video-share event handlers. They set the status and send the broadcast themselves instead of
     * calling sendStatusChanged, so their status broadcasts lack the SIP cause, reason and warning
     * extras.
     */
    private static SciVshrCb.Callback sciVshrCallback = new SciVshrCb.Callback()
    {
        @Override
        public int sciVshrCbIncoming(long dwCallId, String pcNumber, String pcName, String pcDisplayName, int videoType,
                String pcFeatureCapsUri, String pcReferredByUri) {

            // videoType 1 is offered as a video-share request, with its own broadcast action and
            // details type 4. Any other type is recorded with details type 7 and announced through
            // the ordinary invitation action.
            SciCall.setCookie(dwCallId, 0);

            if (videoType == 1) {
                PeerInfo peerInfo = new PeerInfo(pcNumber, pcDisplayName);

                CallSession callSession = new CallSession(0, 2, 4, peerInfo, dwCallId,
                        2, true, false, false, false, null);
                recordCallSession(callSession);
                callSession.setFeatureCapsUri(pcFeatureCapsUri);
                callSession.setReferredByUri(pcReferredByUri);

                Intent intent = new Intent("com.huawei.rcs.call.VIDEO_SHARE_REQUEST_INVITATION");
                intent.putExtra(PARAM_CALL_SESSION, callSession);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                SciLog.logNty(logTag, "EVENT_VIDEO_SHARE_REQUEST_INVITATION: video share request incoming ID:"
                        + dwCallId);
            } else {
                PeerInfo peerInfo = new PeerInfo(pcNumber, pcDisplayName);

                CallSession callSession = new CallSession(0, 2, 7, peerInfo, dwCallId,
                        2, true, false, false, false, null);
                recordCallSession(callSession);
                callSession.setFeatureCapsUri(pcFeatureCapsUri);
                callSession.setReferredByUri(pcReferredByUri);

                Intent intent = new Intent("com.huawei.rcs.call.INVITATION");
                intent.putExtra(PARAM_CALL_SESSION, callSession);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                SciLog.logNty(logTag, "EVENT_CALL_INVITATION: video share incoming ID:"
                        + dwCallId);
            }
            return 0;
        }

        // A known share moves to status 3 and is broadcast; an unknown id is only logged.
        @Override
        public int sciVshrCbAlerting(long dwCallId, long dwMsgId, boolean bWithSDP, boolean bSSNotify) {

            CallSession callSession = callSessions.get(dwCallId);
            if (callSession != null) {
                int oldStatus = callSession.getStatus();
                callSession.setStatus(3);
                Intent intent = new Intent("com.huawei.rcs.call.STATUS_CHANGED");
                intent.putExtra(PARAM_CALL_SESSION, callSession);
                intent.putExtra("old_status", oldStatus);
                intent.putExtra("new_status", 3);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                SciLog.logNty(logTag, "EVENT_CALL_STATUS_CHANGED: video share alerting ID:"
                        + dwCallId);
            } else {
                LogApi.d(logTag, "receiveVideoSharingAlerted invalid sessionId");
            }
            return 0;
        }

        // A connected share moves to status 4 and stores the peer's feature caps URI before the
        // broadcast.
        @Override
        public int sciVshrCbTalking(long dwCallId, long dwMsgId, String pcFeatureCapsUri) {
            CallSession callSession = callSessions.get(dwCallId);
            if (callSession != null) {
                int oldStatus = callSession.getStatus();
                callSession.setStatus(4);
                callSession.setFeatureCapsUri(pcFeatureCapsUri);
                Intent intent = new Intent("com.huawei.rcs.call.STATUS_CHANGED");
                intent.putExtra(PARAM_CALL_SESSION, callSession);
                intent.putExtra("old_status", oldStatus);
                intent.putExtra("new_status", 4);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                SciLog.logNty(logTag, "EVENT_CALL_STATUS_CHANGED: video share connected:"
                        + dwCallId);
            } else {
                LogApi.d(logTag, "CallApi receiveVideoSharingAccepted invalid sessionId");
            }
            return 0;
        }

        // Video share ended. Status 0 and the SIP status code are set and broadcast, then the
        // session is removed. The mapped statCode is only logged, and no tone, call log or audio
        // restore happens on this path.
        @Override
        public int sciVshrCbTermed(long dwCallId, long dwMsgId, long dwStatCode, long dwSubCode,
                long dwSipStatusCode, long dwErrCode) {

            long statCode = mapScTerminatedCodeToSa(dwStatCode);

            CallSession callSession = callSessions.get(dwCallId);
            if (callSession == null) {
                LogApi.d(logTag, "CallApi receiveVideoSharingTerminated invalid sessionId");
                return 0;
            } else {
                int oldStatus = callSession.getStatus();
                callSession.setStatus(0);
                callSession.setSipStatusCode(dwSipStatusCode);

                Intent intent = new Intent("com.huawei.rcs.call.STATUS_CHANGED");
                intent.putExtra(PARAM_CALL_SESSION, callSession);
                intent.putExtra("old_status", oldStatus);
                intent.putExtra("new_status", 0);
                intent.putExtra("sip_status_code", callSession.getSipStatusCode());
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                SciLog.logNty(logTag, "EVENT_CALL_STATUS_CHANGED: video share term idle ID:"
                        + dwCallId + " statCode" + statCode + "StatusCode" + dwSipStatusCode);
                callSessions.remove(dwCallId);
            }
            return 0;
        }
    };

    /**
     * Registered only by setIsUseSysCallLog(false); it switches CallLogsProvider to the account in
     * use. If the last user is not verified, only status 1 switches, to the current user. If the
     * last user is verified, statuses 1, 2 and 3 switch to that last user. A missing extra reads
     * as -1 and is ignored.
     */
    private static BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int newStatus = intent.getIntExtra("new_status", -1);

            if (!_LoginApi.isLastUserVerified()) {
                if (newStatus == 1) {
                    String account = _LoginApi.getCurUserInfo().username;
                    if (account != null) {
                        CallLogsProvider.switchAccount(appContext, account);
                    }
                }
            } else {
                if (newStatus == 1
                        || newStatus == 3
                        || newStatus == 2) {
                    String account = _LoginApi.getLastUserInfo().username;
                    if (account != null) {
                        CallLogsProvider.switchAccount(appContext, account);
                    }
                }
            }
        }
    };
    /**
     * Turns a missed-call intent into a call-log entry (type 3, duration 0) and a MISS_CALL local
     * broadcast. A missing caller is only logged, and a missing or zero time is replaced by the
     * current time. Any exception is caught and logged, so the receiver never throws.
     */
    private static BroadcastReceiver missCallReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String caller = intent.getStringExtra("caller");
                long time = intent.getLongExtra("timesec", 0L);
                if (caller == null) {
                    LogApi.d(logTag, "CallApi MissCallReceiver caller is null.");
                } else {
                    if (0L == time) {
                        time = System.currentTimeMillis();
                    }
                    CallLogManager.getInstance().addCallLog(caller, caller, 3, 0,
                            time);
                    Intent broadcastIntent = new Intent("com.huawei.rcs.call.MISS_CALL");
                    broadcastIntent.putExtra("caller", caller);
                    broadcastIntent.putExtra("time", time);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcastIntent);
                    SciLog.logNty(logTag, "EVENT_MISS_CALL: caller " + caller);
                    LogApi.d(logTag, "CallApi MissCallReceiver caller(" + caller + ") call at "
                            + new Date(time));
                }
            } catch (Exception e) {
                LogApi.e(logTag, "missCallReceiver exception : " + e.getMessage());
            }
        }
    };
    public static final String EXTRA_KEY_SESSION_ID = "sessionId";
    public static final String EXTRA_KEY_CONTACT = "contact";
    public static final String EXTRA_KEY_DISPLAY_NAME = "Displayname";
    public static final String EXTRA_KEY_PEER_OFFER_VIDEO = "isPeerOfferVideo";

    /**
     * Must run before any other method. It resolves the two content-provider authorities and
     * stores the context and AudioManager. It then initializes the call log, the engine, the
     * callbacks and the media layer, reports CPU and screen sizes to the engine, and registers the
     * phone-state and missed-call receivers.
     */
    public static void initiateApi(Context context) {
        try {
            // Provider authorities are read from the app's own manifest, so the providers work
            // under whatever authority the host declares. A lookup failure is only logged and
            // initialization continues.
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pi = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] provides = pi.providers;
            if (provides != null) {
                for (ProviderInfo pif : provides) {
                    if ("com.huawei.rcs.call.RichAddressBookProvider".equalsIgnoreCase(pif.name)) {
                        RichAddressBookProvider.setAuthority(pif.authority);
                    } else if (CallLogsProvider.class.getName().equalsIgnoreCase(pif.name)) {
                        CallLogsProvider.setAuthority(pif.authority);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogApi.d(logTag,
                    "setProviderAuth: failed to setProviderAuth, error message"
                            + e.getMessage());
        }

        appContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        CallLogManager.init(context);

        // If the engine fails to start, the failure is only logged; the callbacks are still
        // installed and the method carries on.
        int iRet = SciCall.initial();
        if (0 != iRet) {
            LogApi.e(logTag, "CallApi initiateApi: Call API initiate failed");
        }

        // The callbacks are installed only after appContext and audioManager are set, because the
        // handlers use both as soon as events arrive.
        SciCallCb.setCallback(sciCallCallback);

        SciCallLogCb.setCallback(sciCallLogCallback);

        SciVshrCb.setCallback(sciVshrCallback);

        MediaApi.init(context);

        // The engine is given the longer screen side first, whatever the orientation. Example:
        // height 1920 and width 1080 give {1920, 1080}; rotated to height 1080 and width 1920,
        // they give the same pair. The zero starting values in ret are always overwritten.
        int screenMax = 0;
        int screenMin = 0;
        int[] ret = {screenMax, screenMin};

        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        screenMax = wm.getDefaultDisplay().getHeight();
        screenMin = wm.getDefaultDisplay().getWidth();
        if (screenMax > screenMin) {
            ret[0] = screenMax;
            ret[1] = screenMin;
        } else {
            ret[0] = screenMin;
            ret[1] = screenMax;
        }

        // The core count and maximum CPU frequency come from sysfs. If the read fails, 1 core and
        // 800000 are used.
        int kernelAmount = getKernelAmount();
        int cpuFrequency = getCpuFrequency();
        SciCall.setSystemInfo(kernelAmount, cpuFrequency, ret[0], ret[1]);

        callReceiver = new CSCallStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        appContext.registerReceiver(callReceiver, intentFilter);

        // The missed-call receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        appContext.registerReceiver(missCallReceiver, new IntentFilter("com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED"),
                Context.RECEIVER_NOT_EXPORTED);

        LogApi.d(logTag, "CallApi initiateApi: Call API is initiated");
    }

    /**
     * Alias for initiateApi.
     */
    public static void init(Context context) {
        initiateApi(context);
    }

    public static boolean isEnteredConference() {
        return enteredConference;
    }

    /**
     * Undoes initiateApi and assumes it has run, since appContext must be non-null.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so call this once per initialization. Call sessions and engine callbacks are
     * left as they are.
     */
    public static void closeApi() {
        Audio.onDestroy();
        appContext.unregisterReceiver(callReceiver);
        callReceiver = null;
        appContext.unregisterReceiver(missCallReceiver);

        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(loginStatusReceiver);
    }

    /**
     * Places an audio call and always returns a session. On success the session carries the engine
     * id and is recorded. If the check fails or the engine refuses, it keeps the placeholder id
     * 255, carries an error code and is not stored.
     */
    public static CallSession initiateAudioCall(String contact) {
        CallSession callSession = createCallSession(contact, 0, 2);

        int iRet = checkInitiateCallAbility(callSession);
        if (iRet == 0) {
            long identity = 0;

            // Reset before dialing so that this call can start its own ringback.
            alerted = false;

            long[] sessionId = new long[1];
            sessionId[0] = 0;
            iRet = SciCall.audio(contact, identity, sessionId);
            if (iRet != 0) {
                LogApi.d(logTag, "CallApi initiateAudioCall: initiate audio call failed");
                callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
            } else {
                LogApi.d(logTag,
                        "initiateAudioCall isAdaptedPhone:" + isAdaptedPhone() + " current device" + Build.MODEL);
                // The ring delay is scheduled first. Audio routing and locks are then set up only
                // for the first call; a second call keeps the routing and locks already in place.
                scheduleRingDelay();

                if (1 == SciCall.getCallCount()) {
                    acquireWakeLocks();
                    setAudioForCall(false);
                }

                // The engine id must be set before recordCallSession, because the map key is taken
                // from the session at that moment.
                callSession.setSessionId(sessionId[0]);
                recordCallSession(callSession);
            }
        }

        return callSession;
    }

    /**
     * Rewrites the number through the engine's callAdjustNum and places an ordinary audio call
     * with the result.
     */
    public static CallSession initiateAudioCallForSpecAdjust(String contact, String specIN, long lenAdjust) {
        String strTempNum = SciCall.callAdjustNum(contact, specIN, lenAdjust);
        LogApi.d(logTag, "initiateAudioCallForSpecAdjust adjustNum:" + strTempNum);
        return initiateAudioCall(strTempNum);
    }

    /**
     * Same flow as initiateAudioCall, plus an extension buffer. Here alerted is reset and the
     * buffer is created before the ability check, so every exit path deletes the buffer.
     */
    public static CallSession initiateAudioCallWithExtParas(String contact, Intent extParas) {
        CallSession callSession = createCallSession(contact, 0, 2);

        long calleeIdentity = 0;

        alerted = false;

        long xBufId = SciXBuffer.XBufCreate("mExtParasBufID");
        int iUriFormat = 0;
        if (extParas != null) {
            iUriFormat = extParas.getIntExtra(EN_CALL_AUDIO_EXTPARAS_URI_FORMAT, 0);
        }
        SciXBuffer.XBufAddUInt(xBufId, 4, iUriFormat);

        LogApi.d(logTag, "CallApi initiateAudioCallWithExtParas: Initiate an audio call session with "
                + contact + ", uri format " + iUriFormat);

        int iRet = checkInitiateCallAbility(callSession);
        if (iRet == 0) {
            long[] sessionId = new long[1];
            sessionId[0] = 0;
            iRet = SciCall.audioWithExtParas(contact, calleeIdentity, sessionId, xBufId);
            if (iRet != 0) {
                LogApi.d(logTag, "CallApi initiateAudioCallWithExtParas: initiate audio call failed");
                callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
                SciXBuffer.XBufDelete(xBufId);
            } else {
                SciXBuffer.XBufDelete(xBufId);
                LogApi.d(logTag, "initiateAudioCallWithExtParas isAdaptedPhone:"
                        + isAdaptedPhone() + " current device" + Build.MODEL);
                scheduleRingDelay();

                if (1 == SciCall.getCallCount()) {
                    acquireWakeLocks();
                    setAudioForCall(false);
                }

                callSession.setSessionId(sessionId[0]);
                recordCallSession(callSession);
            }
        } else {
            SciXBuffer.XBufDelete(xBufId);
        }

        return callSession;
    }

    /**
     * Places an SSOp call to the number the engine returns for ssopType. Audio routing and locks
     * are set up before SciCall.SSOp runs. The session is stored under whatever id SSOp leaves in
     * sessionId[0], which is 0 if SSOp writes none.
     */
    public static CallSession initiateSsopCall(int ssopType, String ssopParam) {
        String contact = SciCall.getSSOpNumber(ssopType);
        LogApi.d(logTag, "CallApi initiateSsopCall: ssopType " + ssopType
                + ", contact" + contact);
        CallSession callSession = createCallSession(contact, 0, 2);

        int iRet = checkInitiateCallAbility(callSession);

        if (iRet == 0) {
            setAudioForCall(false);
            acquireWakeLocks();

            long identity = 0;
            long[] sessionId = new long[1];
            sessionId[0] = 0;
            SciCall.SSOp(ssopType, ssopParam, identity, sessionId);
            callSession.setSessionId(sessionId[0]);
            recordCallSession(callSession);
        }

        return callSession;
    }

    /**
     * This method and initiateVideoCall both go through the video overload of createCallSession,
     * which does the ability check and places the call.
     */
    public static CallSession initiateVideoCallX(String contact) {
        return createCallSession(contact, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public static CallSession initiateVideoCallForSpecAdjust(String contact, String specStr, long lenAdjust) {
        String strTempNum = SciCall.callAdjustNum(contact, specStr, lenAdjust);
        LogApi.d(logTag, "initiateVideoCallForSpecAdjust adjustNum:" + strTempNum);
        return initiateVideoCallX(strTempNum);
    }

    public static CallSession initiateVideoCall(String contact) {
        return createCallSession(contact, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Places a video call and passes the engine an extension buffer with local addresses and
     * ports, the nurse flag, third-party app info and user agent. A null extParas fails at once
     * with SESSION_TERMINATED_NOT_AVAILABLE, and no buffer is created.
     */
    public static CallSession initiateVideoCallWithExtParas(String contact, Intent extParas) {
        CallSession callSession = createCallSession(contact, 1, 5);
        alerted = false;

        if (null == extParas) {
            LogApi.d(logTag, "CallApi initiateVideoCallWithExtParas: extParas null");
            callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
        } else {
            String strAudioLocalIp = extParas.getStringExtra("com.huawei.rcs.call.audio_local_ip");
            int iAudioLocalPort = extParas.getIntExtra("com.huawei.rcs.call.audio_local_port", 0);
            String strVideoLocalIp = extParas.getStringExtra("com.huawei.rcs.call.video_local_ip");
            int iVideoLocalPort = extParas.getIntExtra("com.huawei.rcs.call.video_local_port", 0);
            int iNurse = extParas.getIntExtra("com.huawei.rcs.call.nurse", 0);
            String strThirdPartyAppInfo = extParas.getStringExtra("com.huawei.rcs.call.third_party_app_info");
            String strUserAgent = extParas.getStringExtra("com.huawei.rcs.call.user_agent");
            long xBufId = SciXBuffer.XBufCreate("mExtParasBufID");

            SciXBuffer.XBufAddStr(xBufId, 0, strAudioLocalIp);
            SciXBuffer.XBufAddUInt(xBufId, 1, iAudioLocalPort);
            SciXBuffer.XBufAddStr(xBufId, 2, strVideoLocalIp);
            SciXBuffer.XBufAddUInt(xBufId, 3, iVideoLocalPort);
            SciXBuffer.XBufAddInt(xBufId, 8, iNurse);
            SciXBuffer.XBufAddStr(xBufId, 11, strThirdPartyAppInfo);
            SciXBuffer.XBufAddStr(xBufId, 12, strUserAgent);

            int iRet = checkInitiateCallAbility(callSession);
            if (iRet == 0) {
                long[] sessionId = new long[1];
                sessionId[0] = 0;

                // The app key is everything after the first '='. Example: "key=abc" gives "abc".
                // With no '=', indexOf returns -1 and the whole string is kept.
                if(!TextUtils.isEmpty(strThirdPartyAppInfo)){
                    int start = strThirdPartyAppInfo.indexOf("=");
                    int end = strThirdPartyAppInfo.length();
                    callSession.setAppKey(strThirdPartyAppInfo.substring(start+1, end));
                }
                if (0 != SciCall.videoWithExtParas(contact, 0, sessionId, xBufId)) {
                    LogApi.d(logTag, "CallApi initiateVideoCallWithExtParas: initiate video call failed");
                    callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
                    SciXBuffer.XBufDelete(xBufId);
                } else {
                    SciXBuffer.XBufDelete(xBufId);
                    LogApi.d(logTag, "initiateVideoCallWithExtParas isAdaptedPhone:"
                            + isAdaptedPhone() + "current device " + Build.MODEL);
                    scheduleRingDelay();
                    // Video calls always set up speaker routing and locks, however many calls are
                    // already active.
                    setAudioForCall(true);
                    acquireWakeLocks();

                    callSession.setSessionId(sessionId[0]);
                    recordCallSession(callSession);
                }
            } else {
                SciXBuffer.XBufDelete(xBufId);
            }
        }

        return callSession;
    }

    /**
     * Starts a video share with a zero-sized local window and no ability check. On success the
     * session gets origin type 8 and type 2 before it is recorded.
     */
    public static CallSession initiateVideoShare(String contact) {
        CallSession callSession = createCallSession(contact, 2, 8);

        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = 0;
        localWin.stRect.dwY = 0;
        localWin.stRect.dwHeight = 0;
        localWin.stRect.dwWidth = 0;

        long[] callId = new long[1];
        callId[0] = 0;

        int iRet = SciCall.videoShare(contact, 0, localWin, callId);
        if (iRet != 0) {
            LogApi.d(logTag, "CallApi initiateVideoShare: initiate video share failed");
            callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
        } else {
            callSession.setSessionId(callId[0]);
            callSession.setOriginType(8);
            callSession.setType(2);
            recordCallSession(callSession);
        }

        return callSession;

    }

    /**
     * Same as initiateVideoShare but through the engine's request variant; the stored origin type
     * is 5.
     */
    public static CallSession initiateVideoShareReq(String contact) {
        CallSession callSession = createCallSession(contact, 2, 8);

        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = 0;
        localWin.stRect.dwY = 0;
        localWin.stRect.dwHeight = 0;
        localWin.stRect.dwWidth = 0;

        long[] callId = new long[1];
        callId[0] = 0;

        int iRet = SciCall.videoShareReq(contact, 0, localWin, callId);
        if (iRet != 0) {
            LogApi.d(logTag, "CallApi initiateVideoShareReq: initiate video share failed");
            callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
        } else {
            callSession.setSessionId(callId[0]);
            callSession.setOriginType(5);
            callSession.setType(2);
            recordCallSession(callSession);
        }

        return callSession;
    }

    /**
     * Answers a video share with a zero-sized local window and returns the engine's result.
     */
    public static int acceptVideoShare(long callId) {
        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = 0;
        localWin.stRect.dwY = 0;
        localWin.stRect.dwWidth = 0;
        localWin.stRect.dwHeight = 0;

        return SciCall.videoShareAnswer(callId, 0, localWin);
    }

    public static int acceptVideoShareReq(long callId) {
        SciCall.VIDEO_WIN localWin = new SciCall.VIDEO_WIN();
        localWin.stRect = new SciCall.RECT();
        localWin.stRect.dwX = 0;
        localWin.stRect.dwY = 0;
        localWin.stRect.dwWidth = 0;
        localWin.stRect.dwHeight = 0;

        return SciCall.videoShareAnswerReq(callId, 0, localWin);
    }

    public static void switchCamera() {
        SciMedia.switchCam();
    }

    public static int getCameraCount() {
        return SciMedia.getCameraCount();
    }

    public static int getCameraRotate() {
        return SciMedia.getCameraRotate();
    }

    public static int getCameraRotateById(int iCameraID) {
        return SciMedia.getCameraRotateByID(iCameraID);
    }

    public static int getCameraRotateByCameraId(int iCameraID) {
        return SciMedia.getCameraRotateByID(iCameraID);
    }

    public static void switchCameraTo(int iCamPos) {
        SciMedia.switchCamTo(iCamPos);
    }

    public static int getCamera() {
        return SciMedia.getCamPos();
    }

    public static int getMicLevel() {
        return SciMedia.getMicLevel();
    }

    public static int getSpkLevel() {
        return SciMedia.getSpkLevel();
    }

    public static int setSpkVol(int iVol) {
        return SciMedia.setSpkVol(iVol);
    }

    public static int getSpkVol() {
        return SciMedia.getSpkVol();
    }

    public static int getMaxVideoLevelFormCamera() {
        return SciMedia.getVideoLevel();
    }

    public static int startMediaPlay(String path) {
        return SciMedia.mediaPlayPttStart(path);
    }

    public static int stopMediaPlay() {
        return SciMedia.mediaPlayPttStop();
    }

    public static int startMediaRecMic(String path, String strRecName) {
        return SciMedia.mediaRecMicStart(path, strRecName);
    }

    public static int stopMediaRecMic() {
        return SciMedia.mediaRecMicStop();
    }

    public static int setCameraRotate(int degree) {
        return SciCall.setVideoCameraRotate(degree);
    }

    public static void setScreenOrientation(int rotation) {
        SciCall.setScreenOrientation(rotation);
    }

    public static int setRenderRotate(int degree) {
        return SciCall.setVideoRenderRotate(degree);
    }

    public static int setDisplayType(int _eDisplayType) {
        return SciCall.setVideoDisplayType(_eDisplayType);
    }

    public static int setVideoPrefer(int iSizeType) {
        return SciCall.setVideoPreferSize(iSizeType);
    }

    public static void switchSpeaker() {
        SciMedia.switchSpk();
    }

    public static void switchSpeakerTo(int iSpkPos) {
        SciMedia.switchSpkToX(iSpkPos);
    }

    public static int setVideoConfigSet(int configSet) {
        return SciCall.setVideoConfigSet(configSet);
    }

    public static int getSpeaker() {
        return SciMedia.getSpkPos();
    }

    public static int openLocalView() {
        return SciMedia.openLocalView();
    }

    public static int closeLocalView() {
        return SciMedia.closeLocalView();
    }

    public static SurfaceView createLocalVideoView(Context context) {
        SurfaceView localSurface = ViERenderer.createLocalRenderer(context);
        return localSurface;
    }

    public static void deleteLocalVideoView(SurfaceView surfaceView) {
        ViERenderer.freeLocalRenderResource();
    }

    public static int createLocalVideoSurface(Surface surface) {
        return SciHmeVideo.createLocalSurface(surface);
    }

    public static void deleteLocalVideoSurface(Surface surface) {
        SciHmeVideo.deleteLocalSurface(surface);
    }

    public static int createLocalPreviewSurface(Surface surface) {
        return SciHmeVideo.createLocalPreviewSurface(surface);
    }

    public static void deleteLocalPreviewSurface() {
        SciHmeVideo.deleteLocalPreviewSurface();
    }

    /**
     * Renderers created here use the openGles flag as it is at the time of the call; changing the
     * flag later affects only new views.
     */
    public static SurfaceView createLocalPreview(Context context) {
        SurfaceView localSurface = ViERenderer.createRenderer(context, isOpenGles());
        SciHmeVideo.createLocalPreview(localSurface);
        return localSurface;
    }

    public static SurfaceView createLocalVideoRender(Context context) {
        SurfaceView localSurface = ViERenderer.createRenderer(context, isOpenGles());
        SciHmeVideo.createLocalRender(localSurface);
        return localSurface;
    }

    public static void deleteLocalVideoRender(SurfaceView localSurface) {
        ViERenderer.setSurfaceNull(localSurface);
    }

    public static SurfaceView createRemoteVideoView(Context context) {
        SurfaceView remoteSurface = ViERenderer.createRenderer(context, isOpenGles());
        SciHmeVideo.createHMERender(remoteSurface);
        return remoteSurface;
    }

    public static void deleteRemoteVideoView(SurfaceView remoteSurface) {
        ViERenderer.setSurfaceNull(remoteSurface);
    }

    public static int createRemoteVideoSurface(Surface surface) {
        return SciHmeVideo.createRemoteSurface(surface);
    }

    public static void deleteRemoteVideoSurface(Surface surface) {
        SciHmeVideo.deleteRemoteSurface(surface);
    }

    /**
     * The assistant view always asks for an OpenGL ES renderer, whatever the openGles flag says.
     */
    public static SurfaceView createAssistantVideoView(Context context) {
        SurfaceView remoteSurface = ViERenderer.createRenderer(context, true);
        SciHmeVideo.createAssistantHMERender(remoteSurface);
        return remoteSurface;
    }

    public static void deleteAssistantVideoView(SurfaceView remoteSurface) {
        SciHmeVideo.deleteAssistantHMERender(remoteSurface);
    }

    public static int createAssistantVideoSurface(Surface surface) {
        return SciHmeVideo.createAssistantSurface(surface);
    }

    public static void deleteAssistantVideoSurface() {
        SciHmeVideo.deleteAssistantSurface();
    }

    public static boolean isAbleToInitAudioCall() {
        return SciCall.canAudio();
    }

    public static boolean isAbleToInitVideoCall() {
        return SciCall.canVideo();
    }

    public static long getForegroundCallSessionId() {
        return SciCall.getFgCall();
    }

    /**
     * Counts the calls whose engine type is 0 or 1 by walking indices 0 to getCallCount()-1.
     * Example: three calls of types 0, 1 and 2 give 2.
     */
    public static long getCallSessionAmount() {
        long allCalled = SciCall.getCallCount();
        int cmnCallType = 0;
        long dwCallId = 0L;
        long csCount = 0L;

        for (long i = 0L; i < allCalled; ++i) {
            dwCallId = SciCall.getCallId(i);
            cmnCallType = SciCall.getCallType(dwCallId);
            if (cmnCallType == 0 ||
                        cmnCallType == 1) {
                ++csCount;
            }
        }

        return csCount;
    }

    /**
     * True while the engine counts at least one call of any type.
     */
    public static boolean isInRcsCall() {
        return 0 < SciCall.getCallCount();
    }

    public static long getFgAudioCallId() {
        return SciCall.getFgAudioCall();
    }

    public static long getFgCallId() {
        long fgCallId = SciCall.getFgCall();
        return fgCallId;
    }

    /**
     * Returns null when no session was ever recorded, or when the engine's foreground id has no
     * entry.
     */
    public static CallSession getFgCallSession() {
        CallSession fgCallSession = null;
        if (null == callSessions) {
            LogApi.d(logTag, "CallApi getFgCallSession callSessionsHash is null");
        } else {
            fgCallSession = callSessions.get(SciCall.getFgCall());
        }

        return fgCallSession;
    }

    /**
     * The ringtone and vibration stop before the engine answers, so the local ring never overlaps
     * the connected audio.
     */
    public static void acceptAudioCall(long sessionId) {
        stopRingtone();
        stopVibrate();
        SciCall.audioAnswer(sessionId, 0);
    }

    /**
     * Answers with zero-sized voice and share windows, after silencing the ringtone and vibration.
     */
    public static void acceptVideoCallX(long sessionId) {
        SciCall.VIDEO_WIN voiceWin = new SciCall.VIDEO_WIN();
        voiceWin.stRect = new SciCall.RECT();
        voiceWin.stRect.dwX = 0;
        voiceWin.stRect.dwY = 0;
        voiceWin.stRect.dwWidth = 0;
        voiceWin.stRect.dwHeight = 0;

        SciCall.VIDEO_WIN shareWin = new SciCall.VIDEO_WIN();
        shareWin.stRect = new SciCall.RECT();
        shareWin.stRect.dwX = 0;
        shareWin.stRect.dwY = 0;
        shareWin.stRect.dwWidth = 0;
        shareWin.stRect.dwHeight = 0;

        stopRingtone();
        stopVibrate();
        SciCall.videoAnswer(sessionId, 0, voiceWin, shareWin);
    }

    public static void prepareVideo(long sessionId) {
        SciCall.prepareVideo(sessionId, 0);
    }

    /**
     * Ends a call from the local side. Tones stop, local video is hidden if the engine has a
     * foreground video call, and the engine is told to terminate. restoreAudioState then acts only
     * if at most one call and no CS call remain.
     */
    public static void terminateCall(long sessionId) {
        stopEndTone();
        stopRingtone();
        stopVibrate();
        if (SciCall.existFgVideoCall()) {
            showLocalVideo(sessionId, false);
        }
        SciCall.term(sessionId, 0);

        restoreAudioState();
    }

    public static void stopAudio(long sessionId) {
        SciCall.audioStop(sessionId);
    }

    public static void startAudio(long sessionId) {
        SciCall.audioStart(sessionId);

    }

    /**
     * Both transfers return the engine's result code directly, with identity 0.
     */
    protected static int callUnattendedTransfer(long sessionId, String target) {
        return SciCall.callUTrsf(sessionId, target, 0);
    }

    protected static int callAttendedTransfer(long originatorCallId,
            long targetCallId) {

        return SciCall.callATrsf(originatorCallId, targetCallId, 0);
    }

    protected static int callUpdateDirect(long sessionId, int rtpHoldDirect) {
        return SciCall.callUpdateDirect(sessionId, rtpHoldDirect);
    }

    /**
     * Creates a renderer surface for a conference stream before asking the engine for a stream
     * label. An engine return of 1 yields null. Otherwise the surface and the label are paired in
     * a ConfWindowParams, which rmvStrmLabel later uses to drop the label.
     */
    protected static ConfWindowParams addStrmLabel(long sessionId,
            Context context, char videoFlag) {

        long[] cBack = { 0 };
        SurfaceView surfaceView = ViERenderer.createRenderer(context, isOpenGles());
        SciHmeVideo.createHMERender(surfaceView);
        if (1 == SciCall.callAddStrmLabel(sessionId, videoFlag, cBack)) {
            LogApi.d(logTag, "CallApi addStrmLabel strmLabel failed");
            return null;
        } else {
            LogApi.d(logTag, "CallApi addStrmLabel strmLabel is ." + cBack[0]);
            long strmLabelId = cBack[0];
            ConfWindowParams windowParams = new ConfWindowParams(surfaceView,
                    strmLabelId);
            return windowParams;
        }

    }

    protected static void rmvStrmLabel(long sessionId,
            ConfWindowParams windowParams, char videoFlag) {

        SciCall.callRmvStrmLabel(sessionId, videoFlag,
                windowParams.getStrmLabel());
    }

    /**
     * Returns the shared map itself, not a copy, so changes a caller makes affect every session
     * lookup.
     */
    protected static HashMap<Long, CallSession> getCallSessionHash() {
        return callSessions;
    }

    /**
     * Builds a snapshot list of the sessions, or returns null when no session was ever recorded.
     * If the map changes during the walk, the sessions gathered so far are returned.
     */
    protected static List<CallSession> getCallSessionList() {
        if (null == callSessions) {
            LogApi.d(logTag, "CallApi getCallSessionList callSessionsHash is null.");
            return null;
        }

        List<CallSession> callSessionList = new ArrayList<CallSession>();
        Iterator<Long> sessionIdIt = callSessions.keySet().iterator();

        try {
            while (sessionIdIt.hasNext()) {
                CallSession currentCallSession = callSessions.get(sessionIdIt.next());
                callSessionList.add(currentCallSession);
            }
        } catch (ConcurrentModificationException e) {
            e.getStackTrace();
            LogApi.d(logTag, "CallApi getCallSessionList ConcurrentModificationException happened.");
        }

        return callSessionList;
    }

    /**
     * Sends one DTMF digit. Returns 1 for an empty or unknown digit, otherwise the engine's
     * result.
     */
    public static int sendDtmf(long sessionId, String dtmf) {
        int iRet = 1;

        if (TextUtils.isEmpty(dtmf)) {
            LogApi.e(logTag, "CallApi sendDtmf: dtmf is null.");
            return 1;
        }

        if (muteMicOnDtmf) {
            audioManager.setMicrophoneMute(true);
        }

        int iValue;

        // Digits map to tone codes 0 to 9, '*' to 10 and '#' to 11. This is ToneGenerator's DTMF
        // numbering, so one value drives both the local tone and the engine. Example: "#" plays
        // tone 11 and sends char 11.
        if (dtmf.equals("0")) {
            iValue = 0;
            playDtmfTone(iValue);
        } else if (dtmf.equals("1")) {
            iValue = 1;
            playDtmfTone(iValue);
        } else if (dtmf.equals("2")) {
            iValue = 2;
            playDtmfTone(iValue);
        } else if (dtmf.equals("3")) {
            iValue = 3;
            playDtmfTone(iValue);
        } else if (dtmf.equals("4")) {
            iValue = 4;
            playDtmfTone(iValue);
        } else if (dtmf.equals("5")) {
            iValue = 5;
            playDtmfTone(iValue);
        } else if (dtmf.equals("6")) {
            iValue = 6;
            playDtmfTone(iValue);
        } else if (dtmf.equals("7")) {
            iValue = 7;
            playDtmfTone(iValue);
        } else if (dtmf.equals("8")) {
            iValue = 8;
            playDtmfTone(iValue);
        } else if (dtmf.equals("9")) {
            iValue = 9;
            playDtmfTone(iValue);
        } else if (dtmf.equals("*")) {
            iValue = 10;
            playDtmfTone(iValue);
        } else if (dtmf.equals("#")) {
            iValue = 11;
            playDtmfTone(iValue);
        } else {
            LogApi.d(logTag, "CallApi sendDtmf: Unknown dtmf");
            return 1;
        }

        // The engine gets the numeric code as a char, not the digit character: "5" is sent as char
        // 5, not '5'.
        iRet = SciCall.dtmf(sessionId, (char) iValue);

        // The microphone muted above is unmuted 500 ms later on the handler thread.
        if (muteMicOnDtmf) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioManager.setMicrophoneMute(false);
                }
            }, 500);
        }

        return iRet;
    }

    public static void setDtmfMode(boolean enable) {
        muteMicOnDtmf = enable;
    }

    /**
     * Plays a 150 ms local DTMF tone. It stays silent in silent or vibrate ringer mode, when
     * muteMicOnDtmf is false, when the system dial-pad tone setting is off (it defaults to on), or
     * when no ToneGenerator can be created.
     */
    private static void playDtmfTone(int iValue) {
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        if (!muteMicOnDtmf) {
            LogApi.d(logTag, "dtmf playTone WithTone:" + muteMicOnDtmf);
            return;
        }

        // This local playTone hides the field of the same name; only the system setting counts
        // here.
        boolean playTone = Settings.System.getInt(appContext.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        ToneGenerator toneGen = null;
        try {
            toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        } catch (RuntimeException ex) {
            // no tone generator available, the tone is skipped
        }
        if (playTone && toneGen != null) {
            // The audio mode is switched to normal only while startTone is called, then restored
            // at once. The tone keeps playing, and its generator is released 150 ms later.
            int currentMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_NORMAL);

            toneGen.startTone(iValue, 150);
            // The tone plays on its own; the generator is released once it has ended.
            final ToneGenerator playingToneGen = toneGen;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playingToneGen.release();
                }
            }, 150);

            audioManager.setMode(currentMode);
        } else {
            if (toneGen != null) {
                toneGen.release();
            }
        }
    }

    public static void holdAudio(long sessionId) {
        SciCall.audioHold(sessionId);
    }

    public static void unholdAudio(long sessionId) {
        SciCall.audioUnHold(sessionId);
    }

    public static void stopVideo(long sessionId) {
        SciCall.videoStop(sessionId);
    }

    public static void startVideo(long sessionId) {
        SciCall.videoStart(sessionId);

    }

    /**
     * Asks the engine to add video, with zero-sized voice and share windows.
     */
    public static void addVideoX(long sessionId) {
        SciCall.VIDEO_WIN voiceWin = new SciCall.VIDEO_WIN();
        voiceWin.stRect = new SciCall.RECT();
        voiceWin.stRect.dwX = 0;
        voiceWin.stRect.dwY = 0;
        voiceWin.stRect.dwWidth = 0;
        voiceWin.stRect.dwHeight = 0;

        SciCall.VIDEO_WIN shareWin = new SciCall.VIDEO_WIN();
        shareWin.stRect = new SciCall.RECT();
        shareWin.stRect.dwX = 0;
        shareWin.stRect.dwY = 0;
        shareWin.stRect.dwWidth = 0;
        shareWin.stRect.dwHeight = 0;

        SciCall.addVideo(sessionId, voiceWin, shareWin);
    }

    public static void removeVideo(long sessionId) {
        SciCall.rmvVideo(sessionId);
    }

    /**
     * Accepts the peer's add-video request with zero-sized windows. The session type changes
     * later, when sciCallCbVideoAdded arrives.
     */
    public static void acceptAddingVideoX(long sessionId) {
        SciCall.VIDEO_WIN voiceWin = new SciCall.VIDEO_WIN();
        voiceWin.stRect = new SciCall.RECT();
        voiceWin.stRect.dwX = 0;
        voiceWin.stRect.dwY = 0;
        voiceWin.stRect.dwWidth = 0;
        voiceWin.stRect.dwHeight = 0;

        SciCall.VIDEO_WIN shareWin = new SciCall.VIDEO_WIN();
        shareWin.stRect = new SciCall.RECT();
        shareWin.stRect.dwX = 0;
        shareWin.stRect.dwY = 0;
        shareWin.stRect.dwWidth = 0;
        shareWin.stRect.dwHeight = 0;

        SciCall.agreeAddVideo(sessionId, voiceWin, shareWin);
    }

    public static void rejectAddingVideo(long sessionId) {
        SciCall.disagreeAddVideo(sessionId);
    }

    /**
     * The rectangle is passed to the engine as given, with no check on its size.
     */
    public static void moveLocalVideo(long sessionId, long x, long y,
            long width, long height) {
        SciCall.RECT rect = new SciCall.RECT();
        rect.dwX = x;
        rect.dwY = y;
        rect.dwWidth = width;
        rect.dwHeight = height;
        SciCall.videoMoveLocal(sessionId, rect);
    }

    public static void moveRemoteVideo(long sessionId, long x, long y,
            long width, long height) {
        SciCall.RECT rect = new SciCall.RECT();
        rect.dwX = x;
        rect.dwY = y;
        rect.dwWidth = width;
        rect.dwHeight = height;
        SciCall.videoMoveRemote(sessionId, rect);
    }

    public static void showLocalVideo(long sessionId, boolean isVisible) {
        SciCall.videoShowLocal(sessionId, isVisible);
    }

    public static void showRemoteVideo(long sessionId, boolean isVisible) {
        SciCall.videoShowRemote(sessionId, isVisible);
    }

    public static void showVideoWindow(long sessionId) {
        SciCall.videoWinShow(sessionId);
    }

    public static void hideVideoWindow(long sessionId) {
        SciCall.videoWinHide(sessionId);
    }

    public static void startDisplayStaticPicture(long dwCallId, String pathName,
            int iWidthLimt, int iHigthLimt) {
        SciCall.startDisplayStaticPicture(dwCallId, pathName, iWidthLimt, iHigthLimt);
    }

    public static void stopDisplayStaticPicture(long dwCallId) {
        SciCall.stopDisplayStaticPicture(dwCallId);
    }

    public static int closeLocalVideo(long sessionId) {
        return SciCall.videoCloseLocal(sessionId);
    }

    public static int openLocalVideo(long sessionId) {
        return SciCall.videoOpenLocal(sessionId);
    }

    public static int deleteVideoWindow(long sessionId, char videoFlag) {
        return SciCall.videoDeleteWindow(sessionId, videoFlag);
    }

    public static int createVideoWindow(long sessionId, char videoFlag) {
        return SciCall.videoCreateWindow(sessionId, videoFlag);
    }

    public static int increaseSpeedVideo(long sessionId) {
        return SciCall.videoIncreaseSpeed(sessionId);
    }

    public static boolean isAbleToHold(long sessionId) {
        return SciCall.canHold(sessionId);
    }

    public static boolean isAbleToUnhold(long sessionId) {
        return SciCall.canUnHold(sessionId);
    }

    public static boolean isAbleToAddVideo(long sessionId) {
        return SciCall.canAddVideo(sessionId);
    }

    public static int getExtendPara(long dwCallId, int reqType, int[] para) {
        return SciCall.getExtPara(dwCallId, reqType, para);
    }

    public static int setVideoPreferSize(int sizeType) {
        return SciCall.setVideoPreferSize(sizeType);
    }

    /**
     * Maps the flag to 1 or 0 for the engine.
     */
    public static int setVideoHardwareAcc(boolean enable) {
        if (enable) {
            return SciCall.setVideoHardwareAcc(1);
        } else {
            return SciCall.setVideoHardwareAcc(0);
        }
    }

    /**
     * Any volume change silences the incoming ring and vibration.
     */
    public static void handleVolumeChanged() {
        stopRingtone();
        stopVibrate();
    }

    public static CallSession getCallSessionById(long sessionId) {
        CallSession callSession = null;
        if (null != callSessions) {
            callSession = callSessions.get(sessionId);
        } else {
            LogApi.d(logTag, "CallApi getCallSessionById callSessionsHash is null");
        }
        return callSession;
    }

    public static String getSSOpNumberByType(int iSSOpType) {
        return SciCall.getSSOpNumber(iSSOpType);
    }

    /**
     * Joins an audio conference by uuid. Same flow as initiateAudioCall, except that the session
     * is marked as multi-party.
     */
    protected static CallSession quickJoinAudioConf(String contact,
            String uuid, String confSubject, long fromType) {

        LogApi.d(logTag, "CallApi quickJoinAudioConf: Initiate an audio conference session with " + contact);

        CallSession callSession = createCallSession(contact, 0, 2, true);

        alerted = false;

        int iRet = checkInitiateCallAbility(callSession);
        if (iRet == 0) {
            long[] sessionId = new long[1];
            sessionId[0] = 0;

            iRet = SciCall.quickAudioConf(contact, uuid, confSubject, 0, sessionId,fromType);
            if (iRet != 0) {
                LogApi.d(logTag, "CallApi quickJoinAudioConf: initiate audio conference failed");
                callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
            } else {
                scheduleRingDelay();

                if (1 == SciCall.getCallCount()) {
                    acquireWakeLocks();
                    setAudioForCall(false);
                }
                callSession.setSessionId(sessionId[0]);

                recordCallSession(callSession);
            }
        }

        return callSession;

    }

    /**
     * Video variant: audio routing and locks are set up for every call, not only the first.
     */
    protected static CallSession quickJoinVideoConf(String contact,
            String uuid, String confSubject, long fromType) {

        LogApi.d(logTag, "CallApi quickJoinVideoConf: Initiate an video conference session with "
                + contact);

        CallSession callSession = createCallSession(contact, 1, 5, true);

        alerted = false;

        int iRet = checkInitiateCallAbility(callSession);
        if (iRet == 0) {

            long[] sessionId = new long[1];
            sessionId[0] = 0;

            iRet = SciCall.quickVideoConf(contact, uuid, confSubject, 0, sessionId,fromType);
            if (iRet != 0) {
                LogApi.d(logTag, "CallApi quickJoinVideoConf: initiate video conference failed");
                callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
            } else {
                scheduleRingDelay();
                setAudioForCall(true);
                acquireWakeLocks();

                callSession.setSessionId(sessionId[0]);
                recordCallSession(callSession);
            }
        }

        return callSession;
    }

    /**
     * Same flow as quickJoinAudioConf, with subject, user agent and app key passed to the engine
     * instead of a uuid.
     */
    protected static CallSession callAudioConf(String strPeer,
            String strSubject, String strUserAgent,
            String appKey) {

        LogApi.d(logTag, "CallApi callAudioConf: Initiate an audio conference session with "
                + strPeer);

        CallSession callSession = createCallSession(strPeer, 0, 2, true);

        alerted = false;

        int iRet = checkInitiateCallAbility(callSession);
        if (iRet == 0) {
            long[] sessionId = new long[1];
            sessionId[0] = 0;

            iRet = SciCall.callAudioConf(strPeer, strSubject, 0, sessionId,
                    strUserAgent, appKey);
            if (iRet != 0) {
                LogApi.d(logTag, "CallApi callAudioConf: initiate audio conference failed");
                callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
            } else {
                scheduleRingDelay();

                if (1 == SciCall.getCallCount()) {
                    acquireWakeLocks();
                    setAudioForCall(false);
                }
                callSession.setSessionId(sessionId[0]);

                recordCallSession(callSession);
            }
        }

        return callSession;

    }

    /**
     * Video counterpart of callAudioConf. Routing and locks are always set up, and the ability
     * check runs before alerted is reset.
     */
    protected static CallSession callVideoConf(String strPeer,
            String strSubject, String strUserAgent,
            String appKey) {

        LogApi.d(logTag, "CallApi callVideoConf: Initiate an video conference session with "
                + strPeer);

        CallSession callSession = createCallSession(strPeer, 1, 5, true);

        int iRet = checkInitiateCallAbility(callSession);
        alerted = false;
        if (iRet == 0) {
            long[] sessionId = new long[1];
            sessionId[0] = 0;

            iRet = SciCall.callVideoConf(strPeer, strSubject, 0, sessionId,
                    strUserAgent, appKey);
            if (iRet != 0) {
                LogApi.d(logTag, "CallApi callVideoConf: initiate video conference failed");
                callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
            } else {
                scheduleRingDelay();
                setAudioForCall(true);
                acquireWakeLocks();

                callSession.setSessionId(sessionId[0]);
                recordCallSession(callSession);
            }
        }

        return callSession;
    }

    /**
     * Starts an instant audio conference described by meetingParams. A failed ability check
     * returns the session with its error code. A failed buffer creation or a null attendee returns
     * null instead, so callers must handle both.
     */
    protected static CallSession callAudioInstantConf(String strPeer,
            MeetingParams meetingParams) {

        LogApi.d(logTag, "CallApi callAudioInstantConf: Initiate an audio conference session with "
                + strPeer);

        CallSession callSession = createCallSession(strPeer, 0, 2, true);

        int iRet = checkInitiateCallAbility(callSession);

        alerted = false;

        if (iRet != 0) {
            return callSession;
        }

        // A buffer id of 0 means creation failed.
        long xBufId = SciXBuffer.XBufCreate("meetingParams");
        if (0 == xBufId) {
            LogApi.e("MeetingApi", "callAudioInstantConf SciXBuffer.XBufCreate failed!");
            return null;
        }

        SciXBuffer.XBufAddStr(xBufId, 0, meetingParams.getStartTime());
        SciXBuffer.XBufAddInt(xBufId, 1, meetingParams.getTimeZone());
        SciXBuffer.XBufAddLong(xBufId, 2, meetingParams.getLength());
        SciXBuffer.XBufAddInt(xBufId, 3, meetingParams.getSize());
        SciXBuffer.XBufAddStr(xBufId, 4, meetingParams.getSubject());
        SciXBuffer.XBufAddInt(xBufId, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddStr(xBufId, 6, meetingParams.getLanguage());
        SciXBuffer.XBufAddStr(xBufId, 10, "MOBILE");
        SciXBuffer.XBufAddStr(xBufId, 15, meetingParams.getScheduleName());
        SciXBuffer.XBufAddBool(xBufId, 8, meetingParams.isAutoInvite());
        SciXBuffer.XBufAddBool(xBufId, 9, meetingParams.isAllowRecord());
        SciXBuffer.XBufAddInt(xBufId, 7, meetingParams.getEncryptMode());
        SciXBuffer.XBufAddBool(xBufId, 11, meetingParams.isAutoProlong());
        SciXBuffer.XBufAddBool(xBufId, 12, meetingParams.isAutoRecord());
        SciXBuffer.XBufAddBool(xBufId, 13, meetingParams.isWaitChairman());
        SciXBuffer.XBufAddBool(xBufId, 14, meetingParams.isCycleType());

        // Attendees are written as key 58 with the count, then keys 50 to 57 repeated once per
        // attendee in list order. addXBufStr writes empty strings as a single space. A null
        // attendee aborts the whole request.
        List<MeetingAttendee> attendeeList = meetingParams.getAttendeeList();
        if (null != attendeeList) {
            int attendeeCount = attendeeList.size();
            SciXBuffer.XBufAddInt(xBufId, 58, attendeeCount);
            for (int i = 0; i < attendeeCount; i++) {
                MeetingAttendee attendee = attendeeList.get(i);
                if (null == attendee) {
                    LogApi.e("MeetingApi", "MeetingApi callAudioInstantConf : the %d attendee is null." + i);
                    SciXBuffer.XBufDelete(xBufId);
                    return null;
                }
                addXBufStr(xBufId, 50, attendee.getName());
                addXBufStr(xBufId, 51, attendee.getNumber());
                addXBufStr(xBufId, 52, attendee.getLeftNumber());
                addXBufStr(xBufId, 53, attendee.getRightNumber());
                addXBufStr(xBufId, 54, attendee.getSmsNumber());
                addXBufStr(xBufId, 55, attendee.getEmail());
                addXBufStr(xBufId, 57, attendee.getAccountId());
                SciXBuffer.XBufAddInt(xBufId, 56, attendee.getRole());
            }
        }

        long[] dwCallId = new long[]{0L};
        iRet = SciCall.callAudioInstantConf(strPeer, 0, xBufId, dwCallId);
        if (iRet != 0) {
            LogApi.d(logTag, "CallApi callAudioInstantConf: initiate audio conference failed");
            callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
        } else {
            scheduleRingDelay();

            if (1 == SciCall.getCallCount()) {
                acquireWakeLocks();
                setAudioForCall(false);
            }

            callSession.setSessionId(dwCallId[0]);
            recordCallSession(callSession);
        }

        return callSession;
    }

    /**
     * Video instant conference. Unlike the audio variant, key 10 carries the user type from
     * meetingParams, keys 16 and 17 add the image type and switch mode, keys 11 to 14 are not
     * written, and attendees leave out keys 52 and 53.
     */
    protected static CallSession callVideoInstantConf(String strPeer, MeetingParams meetingParams) {

        LogApi.d(logTag, "CallApi quickJoinVideoConf: Initiate an video conference session with " + strPeer);

        CallSession callSession = createCallSession(strPeer, 1, 5, true);

        int iRet = checkInitiateCallAbility(callSession);

        alerted = false;

        if (iRet != 0) {
            return callSession;
        }

        long xBufId = SciXBuffer.XBufCreate("meetingParams");
        if (0 == xBufId) {
            LogApi.e("MeetingApi", "callAudioInstantConf SciXBuffer.XBufCreate failed!");
            return null;
        }
        SciXBuffer.XBufAddStr(xBufId, 0, meetingParams.getStartTime());
        SciXBuffer.XBufAddInt(xBufId, 1, meetingParams.getTimeZone());
        SciXBuffer.XBufAddLong(xBufId, 2, meetingParams.getLength());
        SciXBuffer.XBufAddInt(xBufId, 3, meetingParams.getSize());
        SciXBuffer.XBufAddStr(xBufId, 4, meetingParams.getSubject());
        SciXBuffer.XBufAddInt(xBufId, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddStr(xBufId, 6, meetingParams.getLanguage());
        SciXBuffer.XBufAddStr(xBufId, 10, meetingParams.getUserType());
        SciXBuffer.XBufAddStr(xBufId, 15, meetingParams.getScheduleName());
        SciXBuffer.XBufAddBool(xBufId, 8, meetingParams.isAutoInvite());
        SciXBuffer.XBufAddBool(xBufId, 9, meetingParams.isAllowRecord());
        SciXBuffer.XBufAddInt(xBufId, 5, meetingParams.getMediaType());
        SciXBuffer.XBufAddInt(xBufId, 7, meetingParams.getEncryptMode());
        SciXBuffer.XBufAddInt(xBufId, 16, meetingParams.getImageType());
        SciXBuffer.XBufAddInt(xBufId, 17, meetingParams.getSwitchMode());

        List<MeetingAttendee> attendeeList = meetingParams.getAttendeeList();
        if (null != attendeeList) {
            int attendeeCount = attendeeList.size();
            SciXBuffer.XBufAddInt(xBufId, 58, attendeeCount);
            for (int i = 0; i < attendeeCount; i++) {
                MeetingAttendee attendee = attendeeList.get(i);
                if (null == attendee) {
                    LogApi.e("MeetingApi", "MeetingApi callVideoInstantConf : the %d attendee is null." + i);
                    SciXBuffer.XBufDelete(xBufId);
                    return null;
                }
                addXBufStr(xBufId, 50, attendee.getName());
                addXBufStr(xBufId, 51, attendee.getNumber());
                addXBufStr(xBufId, 54, attendee.getSmsNumber());
                addXBufStr(xBufId, 55, attendee.getEmail());
                addXBufStr(xBufId, 57, attendee.getAccountId());
                SciXBuffer.XBufAddInt(xBufId, 56, attendee.getRole());
            }
        }

        LogApi.d(logTag, "CallApi quickJoinVideoConf: xBufId is " + xBufId);
        long[] dwCallId = new long[]{0L};
        iRet = SciCall.callVideoInstantConf(strPeer, 0, xBufId, dwCallId);
        if (iRet != 0) {
            LogApi.d(logTag, "CallApi quickJoinVideoConf: initiate video conference failed");
            callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
        } else {
            scheduleRingDelay();
            setAudioForCall(true);
            acquireWakeLocks();

            callSession.setSessionId(dwCallId[0]);
            recordCallSession(callSession);
        }

        return callSession;
    }

    /**
     * A null or empty value is replaced with a single space before it is written.
     */
    private static void addXBufStr(long xBufId, int key, String value) {
        value = TextUtils.isEmpty(value) ? " " : value;
        SciXBuffer.XBufAddStr(xBufId, key, value);
    }

    protected static void setCallLogInsertSysDb(boolean isInsertSysDb) {
        callLogInsertSysDb = isInsertSysDb;
    }

    protected static boolean isCallLogInsertSysDb() {
        return callLogInsertSysDb;
    }

    protected static void setIsPlayIncomingRing(boolean isPlayIncomingRing) {
        playIncomingRing = isPlayIncomingRing;
    }

    protected static boolean isPlayIncomingRing() {
        return playIncomingRing;
    }

    protected static void setIsPlayTone(boolean isPlayTone) {
        playTone = isPlayTone;
    }

    protected static boolean isPlayTone() {
        return playTone;
    }

    protected static void SetSupportUIPlayRing(boolean isSupportUIPlayRing) {
        supportUIPlayRing = isSupportUIPlayRing;
    }

    protected static void setSupWakeLock(boolean s) {
        supportWakeLock = s;
    }

    protected static void setWakeWithoutUnLock(boolean w) {
        wakeWithoutUnlock = w;
    }

    /**
     * Choosing app-managed call logs (false) registers loginStatusReceiver, so the log provider
     * follows account changes. appContext must already be set.
     */
    protected static void setIsUseSysCallLog(boolean isUseSysCallLog) {
        useSysCallLog = isUseSysCallLog;
        if (useSysCallLog == false) {
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
            localBroadcastManager.registerReceiver(loginStatusReceiver, new IntentFilter(
                    "com.huawei.rcs.login.STATUS_CHANGED"));
        }
    }

    protected static boolean getIsUseSysCallLog() {
        return useSysCallLog;
    }

    /**
     * Accepts only MIC, DEFAULT, VOICE_UPLINK and VOICE_DOWNLINK.
     */
    protected static boolean isAudioRecordSourceLegal(int audioSource) {
        return ((audioSource == MediaRecorder.AudioSource.MIC)
                || (audioSource == MediaRecorder.AudioSource.DEFAULT)
                || (audioSource == MediaRecorder.AudioSource.VOICE_UPLINK)
                || (audioSource == MediaRecorder.AudioSource.VOICE_DOWNLINK));
    }

    private static CallSession createCallSession(String contact, int callSessionType, int detailsType) {
        return createCallSession(contact, callSessionType, detailsType, false);
    }

    /**
     * Builds a placeholder outgoing session: session type 0, direction 1, and id 255 until the
     * engine assigns one. A contact containing ':' is also passed as the third PeerInfo argument.
     * Example: "sip:1001" sets it; "1001" leaves it null.
     */
    private static CallSession createCallSession(String contact,
            int callSessionType, int detailsType, boolean isMuti) {

        String ip = null;
        if ((null != contact) && (contact.contains(":"))) {
            ip = contact;
        }

        PeerInfo peerInfo = new PeerInfo("", contact, ip);

        int sessionType = 0;
        long sessionId = 255;
        int direction = 1;
        CallSession callSession = new CallSession(sessionType, callSessionType,
                detailsType, peerInfo, sessionId, direction, false, isMuti, false, false, null);

        return callSession;
    }

    /**
     * Stores a session under its current id, creating the map on first use. A null session is
     * ignored, and a session whose id is already present replaces the earlier one.
     */
    protected static void recordCallSession(CallSession callSession) {
        if (null == callSessions) {
            callSessions = new HashMap<Long, CallSession>();
        }
        if (null == callSession) {
            LogApi.d(logTag, "recordCallSession session param is null.");
        } else {
            callSessions.put(callSession.getSessionId(), callSession);
        }
    }

    /**
     * Sessions still holding the placeholder id 255 are never removed.
     */
    protected static void removeCallSession(long sessionId) {
        if ((null != callSessions) && (255 != sessionId)) {
            callSessions.remove(sessionId);
        }
    }

    /**
     * The checks run in order and the first failure wins. A null session gives -3. A busy
     * CSCallStateReceiver gives -2 with error code 3. A server login status other than 1 gives -1
     * with error code 2. Example: with a CS call active and no login, the result is -2.
     */
    private static int checkInitiateCallAbility(CallSession callSession) {

        int iRet = 0;

        if (callSession == null) {
            LogApi.d(logTag, "checkInitiateCallAbility session param is null.");
            iRet = -3;
        } else if (CSCallStateReceiver.isCSCallStateIdle() != true) {

            LogApi.d(logTag,
                            "CallApi checkInitiateCallAbility: CSCallStateReceiver has a or more cs call isCSCallStateIdle "
                                    + CSCallStateReceiver.isCSCallStateIdle());
            callSession
                    .setErrCode(3);
            iRet = -2;
        } else if (1 != SciSys.getServerLoginStatus()) {

            LogApi.d(logTag,
                            "CallApi checkInitiateCallAbility: Service is not connected to IMS");
            callSession
                    .setErrCode(2);
            iRet = -1;
        }

        return iRet;
    }

    /**
     * Saves the system audio settings before changing them, so restoreAudioState can put them
     * back. The speaker turns on only for a video call with neither Bluetooth nor a wired headset.
     * Permanent voice-call focus is then requested.
     */
    private static void setAudioForCall(boolean isVideo) {
        SciAudioManager.saveSysCfg(appContext);
        if (isVideo && !isBluetoothAvailable()
                && !audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);

    }

    /**
     * Posts ringDelayRunnable after the engine's local ring delay. A delay of 0, or one of the
     * isAdaptedPhone models, means no delayed ringback, so the alerting callback alone decides.
     */
    private static void scheduleRingDelay() {
        int nMsRingDelayTime = SciCall.getLocalRingDelayTime();
        if (!isAdaptedPhone() && nMsRingDelayTime != 0) {
            handler.postDelayed(ringDelayRunnable, nMsRingDelayTime);
        }
    }

    /**
     * Places a video call with zero-sized windows once the ability check passes. On success the
     * ring delay, speaker routing and locks are set up, and the session is recorded under the
     * engine id.
     */
    private static CallSession createCallSession(String contact, long dwVoiceId,
            long dwVoiceRT, long dwViceId, long dwViceRT, long cW, long qS,
            long uF, long sS) {

        alerted = false;

        CallSession callSession = createCallSession(contact, 1, 5);

        int iRet = checkInitiateCallAbility(callSession);
        if (iRet == 0) {

            SciCall.VIDEO_WIN voiceWin = new SciCall.VIDEO_WIN();
            voiceWin.stRect = new SciCall.RECT();
            voiceWin.stRect.dwX = 0;
            voiceWin.stRect.dwY = 0;
            voiceWin.stRect.dwWidth = 0;
            voiceWin.stRect.dwHeight = 0;

            SciCall.VIDEO_WIN shareWin = new SciCall.VIDEO_WIN();
            shareWin.stRect = new SciCall.RECT();
            shareWin.stRect.dwX = 0;
            shareWin.stRect.dwY = 0;
            shareWin.stRect.dwWidth = 0;
            shareWin.stRect.dwHeight = 0;

            long[] sessionId = new long[1];
            sessionId[0] = 0;
            iRet = SciCall.video(contact, 0, voiceWin, shareWin, sessionId);
            if (iRet != 0) {
                LogApi.d(logTag, "CallApi initiateVideoCall: initiate video call failed");
                callSession.setErrCode(SESSION_TERMINATED_NOT_AVAILABLE);
            } else {

                LogApi.d(logTag, "initiateVideoCall isAdaptedPhone:" + isAdaptedPhone()
                        + "current device " + Build.MODEL);
                scheduleRingDelay();
                setAudioForCall(true);
                acquireWakeLocks();

                callSession.setSessionId(sessionId[0]);
                recordCallSession(callSession);
            }
        }
        return callSession;
    }

    /**
     * Answers a video call with local address and port overrides. A null extParas only logs and
     * does not answer. Otherwise the ringtone and vibration stop first, and the buffer is deleted
     * after the engine call.
     */
    public static void acceptVideoCallWithExtParas(long sessionId,
                                                   Intent extParas) {
        if (null == extParas) {
            LogApi.d(logTag, "CallApi acceptVideoCallWithExtParas: extParas null");
        } else {
            String strAudioLocalIp = extParas.getStringExtra("com.huawei.rcs.call.audio_local_ip");
            int iAudioLocalPort = extParas.getIntExtra("com.huawei.rcs.call.audio_local_port", 0);
            String strVideoLocalIp = extParas.getStringExtra("com.huawei.rcs.call.video_local_ip");
            int iVideoLocalPort = extParas.getIntExtra("com.huawei.rcs.call.video_local_port", 0);
            long xBufId = SciXBuffer.XBufCreate("mExtParasBufID");

            SciXBuffer.XBufAddStr(xBufId, 0, strAudioLocalIp);
            SciXBuffer.XBufAddUInt(xBufId, 1, iAudioLocalPort);
            SciXBuffer.XBufAddStr(xBufId, 2, strVideoLocalIp);
            SciXBuffer.XBufAddUInt(xBufId, 3, iVideoLocalPort);

            stopRingtone();
            stopVibrate();
            SciCall.videoAnswerWithExtParas(sessionId, 0, xBufId);
            SciXBuffer.XBufDelete(xBufId);
        }
    }

    /**
     * Reads kernel_max and adds one. Example: "7" gives 8 cores. A failed command, empty output or
     * non-numeric text keeps the default of 1, and the reader is closed in every case.
     */
    private static int getKernelAmount() {
        int cpuCoreNum = 1;
        int i = 0;
        LineNumberReader localLineNumberReader = null;
        try {
            String strCmdKernel = "cat /sys/devices/system/cpu/kernel_max";
            Process cmdProcessKernel = Runtime.getRuntime().exec(strCmdKernel);
            localLineNumberReader = new LineNumberReader(new InputStreamReader(cmdProcessKernel.getInputStream()));
            i = Integer.valueOf(localLineNumberReader.readLine()).intValue();
            cpuCoreNum = i + 1;
            return cpuCoreNum;
        } catch (IOException | NumberFormatException ioe) {
            LogApi.d(logTag, "CallApi getKernelAmount: failed to getKernelAmount, use the default value: single kernel");
        } finally {
            if (null != localLineNumberReader) {
                try {
                    localLineNumberReader.close();
                } catch (IOException ioe) {
                    LogApi.d(logTag, "getKernelAmount:input close failed, error message:" + ioe.getMessage());
                }
            }
        }

        return cpuCoreNum;
    }

    /**
     * Reads cpu0's maximum frequency as sysfs prints it. Any exception keeps 800000, which the log
     * calls 800M.
     */
    private static int getCpuFrequency() {
        int maxRate = 800000;

        LineNumberReader localLineNumberReader = null;
        try {
            String strCmdFreq = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            Process cmdProcessFreq = Runtime.getRuntime().exec(strCmdFreq);
            localLineNumberReader = new LineNumberReader(new InputStreamReader(cmdProcessFreq.getInputStream()));
            maxRate = Integer.valueOf(localLineNumberReader.readLine()).intValue();
            return maxRate;
        } catch (Exception ioe) {
            LogApi.d(logTag, "CallApi getCpuFrequency: failed to getCpuFrequency, use the default value: 800M");
        } finally {
            if (null != localLineNumberReader)
                try {
                    localLineNumberReader.close();
                } catch (IOException ioe) {
                    LogApi.d(logTag, "CallApi getKernelAmount: failed to close LineNumberReader.");
                }
        }
        return maxRate;
    }

    /**
     * Starts the incoming ringtone when playTone is set. The audio mode becomes in-call with a
     * wired headset and ringtone otherwise, and Bluetooth may switch it to in-call with SCO on.
     * The engine's alert-info type chooses the sound.
     */
    private static void startRingTone(long callSessionId) {
        int i = 0;
        if (true == playTone) {
            stopRingtone();

            boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
            int mode = AudioManager.MODE_NORMAL;

            if (isWiredHeadsetOn) {
                mode = AudioManager.MODE_IN_CALL;
            } else {
                mode = AudioManager.MODE_RINGTONE;
            }


            audioManager.setMode(mode);


            String pkgName = appContext.getPackageName();
            int alertType = SciCall.getAlertInfoType(callSessionId);
            String soundType = "ring";
            // Alert types 8 to 13 select the raw resources pattern1 to pattern6; any other type
            // uses ring. Example: type 10 plays pattern3.
            switch (alertType) {
                case 8:
                    soundType = "pattern1";
                    break;
                case 9:
                    soundType = "pattern2";
                    break;
                case 10:
                    soundType = "pattern3";
                    break;
                case 11:
                    soundType = "pattern4";
                    break;
                case 12:
                    soundType = "pattern5";
                    break;
                case 13:
                    soundType = "pattern6";
                    break;
                default:
                    soundType = "ring";
                    break;
            }
            int id = appContext.getResources().getIdentifier(soundType, "raw", pkgName);


            // Below API 14, an enabled Bluetooth adapter is enough to route over SCO. From API 14,
            // a device must be connected on the A2DP, headset or health profile.
            if (Build.VERSION.SDK_INT < 14) {
                if (isBluetoothAvailable()) {
                    LogApi.d(logTag, "startRingTone  Bluetooth is Available");
                    turnBluetoothSco(true);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            } else {
                if (isBluetoothConnected()) {
                    LogApi.d(logTag, "startRingTone  Bluetooth is Connected");
                    turnBluetoothSco(true);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }

            // The stream stays 0, which is AudioManager.STREAM_VOICE_CALL, when Bluetooth or a
            // wired headset is in use, so the ring follows that route; otherwise it plays on
            // STREAM_RING. A missing resource (id 0) means no player, though the mode changes
            // above remain.
            if (id != 0) {

                if (Build.VERSION.SDK_INT < 14) {
                    if (!isBluetoothAvailable() && !audioManager.isWiredHeadsetOn()) {
                        i = AudioManager.STREAM_RING;
                    }
                } else {
                    if (!isBluetoothConnected() && !audioManager.isWiredHeadsetOn()) {
                        i = AudioManager.STREAM_RING;
                    }
                }

                ringtonePlayer = createPlayer(appContext, id, i);
                if (null != ringtonePlayer) {
                    ringtonePlayer.start();
                }
            }
        }
    }

    /**
     * Releases the ringtone only while it is playing. If isPlaying throws, the field is replaced
     * by a fresh, unprepared player, which reports not playing and is kept.
     */
    private static void stopRingtone() {
        if (null != ringtonePlayer) {
            boolean isPlaying = false;
            try {
                isPlaying = ringtonePlayer.isPlaying();
            } catch (IllegalStateException ise) {
                ringtonePlayer = null;
                ringtonePlayer = new MediaPlayer();
            }
            if (isPlaying) {
                ringtonePlayer.pause();
                ringtonePlayer.stop();
                ringtonePlayer.release();
                ringtonePlayer = null;
            }
        }
    }

    /**
     * Vibrates only when playTone is set. The pattern waits 1000 ms and vibrates 1000 ms,
     * repeating from index 0 until stopVibrate cancels it.
     */
    private static void startVibrate() {
        if (true == playTone) {
            vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);

            long[] pattern = new long[]{1000L, 1000L};

            stopVibrate();
            vibrator.vibrate(pattern, 0);
        }
    }

    private static void stopVibrate() {
        if (null != vibrator) {
            vibrator.cancel();
        }
    }

    /**
     * Plays the looping ringback on the voice-call stream, or on the system stream for two
     * specific models.
     */
    private static void startRingback() {
        if (true == playTone) {
            int i;
            stopRingback();
            String pkgName = appContext.getPackageName();
            i = appContext.getResources().getIdentifier("ringback", "raw",
                    pkgName);
            if (0 != i) {
                if (Build.MODEL.equalsIgnoreCase("HTC X720d") || Build.MODEL.equalsIgnoreCase("GH800")) {
                    LogApi.d(logTag, "startRingbackTone creat system stream");
                    ringbackPlayer = createPlayer(appContext, i,
                            AudioManager.STREAM_SYSTEM);
                } else {
                    ringbackPlayer = createPlayer(appContext, i,
                            AudioManager.STREAM_VOICE_CALL);
                }

                if (null != ringbackPlayer) {
                    ringbackPlayer.start();
                }
            }
        }
    }

    /**
     * True only for two specific model strings. On those models no local ringback plays and no
     * ring delay is scheduled.
     */
    private static boolean isAdaptedPhone() {
        boolean isSpecialPhone = Build.MODEL.equalsIgnoreCase("HTC X920e")
                || Build.MODEL.equalsIgnoreCase("M030");

        LogApi.d(logTag,
                "isAdaptedPhone currrent device is " + Build.MODEL + " isSpecialPhone " + isSpecialPhone);

        return isSpecialPhone;
    }

    private static void stopRingback() {
        if (null != ringbackPlayer) {
            boolean isPlaying = false;
            try {
                isPlaying = ringbackPlayer.isPlaying();
            } catch (IllegalStateException ise) {
                ringbackPlayer = null;
                ringbackPlayer = new MediaPlayer();
            }
            if (isPlaying) {
                ringbackPlayer.pause();
                ringbackPlayer.stop();
                ringbackPlayer.release();
                ringbackPlayer = null;
            }
        }
    }

    /**
     * Opens a raw resource as a prepared, looping MediaPlayer on the given stream, so every tone
     * here repeats until it is stopped. Returns null if the resource cannot be opened or the
     * player cannot be set up.
     */
    private static MediaPlayer createPlayer(Context context, int id,
            int streamType) {
        MediaPlayer player = null;
        AssetFileDescriptor afd = null;
        try {
            afd = context.getResources().openRawResourceFd(id);
            if (null == afd) {
                return null;
            }
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setAudioStreamType(streamType);
            player.setLooping(true);
            player.prepare();
        } catch (IOException e) {
            try {
                player.stop();
            } catch (IllegalStateException e1) {
                LogApi.e(logTag, "createRingToneFromRaw IOException IllegalStateException " + e1);
            }
            LogApi.e(logTag, "createRingToneFromRaw IOException" + e);
            return null;
        } catch (IllegalArgumentException e) {
            LogApi.e(logTag, "createRingToneFromRaw IllegalArgumentException" + e);
            return null;
        } catch (SecurityException e) {
            LogApi.e(logTag, "createRingToneFromRaw SecurityException" + e);
            return null;
        } finally {
            if (null != afd) {
                try {
                    afd.close();
                } catch (IOException e) {
                    LogApi.e(logTag, "createRingToneFromRaw IOException" + e);
                }
            }
        }
        return player;
    }

    /**
     * Stops and releases the signal tone whether or not it is playing. The other stop methods act
     * only while their player is playing.
     */
    private static void stopCallWaitTone() {
        if (null != signalPlayer) {
            signalPlayer.stop();
            signalPlayer.release();
            signalPlayer = null;
        }
    }

    private static void stopEndTone() {
        if (null != endTonePlayer) {
            boolean isPlaying = false;
            try {
                isPlaying = endTonePlayer.isPlaying();
            } catch (IllegalStateException ise) {
                endTonePlayer = null;
                endTonePlayer = new MediaPlayer();
            }
            if (isPlaying) {
                endTonePlayer.pause();
                endTonePlayer.stop();
                endTonePlayer.release();
                endTonePlayer = null;
            }
        }
    }

    /**
     * Takes the keyguard lock (unless wakeWithoutUnlock is set), a full wake lock that also turns
     * the screen on, and a full Wi-Fi lock. Each call creates new lock objects in the shared
     * fields, which the termination callback releases.
     */
    private static void acquireWakeLocks() {
        if (!supportWakeLock) {
            LogApi.d(logTag, "acquireKeyguardWakeWifiLocks is not Support WakeLock");
        } else {
            LogApi.d(logTag, "CallApi acquierKeybuardWakeWifiLocks: acquierKeybuardWakeWifiLocks is called");
            if (!wakeWithoutUnlock) {
                keyguardLock = ((KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(logTag
                        + " CallApi");
                keyguardLock.disableKeyguard();
            }
            wakeLock = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, logTag + " CallApi");
            wakeLock.acquire();
            wifiLock = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, logTag + " CallApi");
            wifiLock.acquire();
        }
    }

    /**
     * 0 maps to 0. 1 and every other value map to 1, with a log line for unknown values. Example:
     * 7 gives 1.
     */
    private static long mapScResultCodeToSa(long scResultCode) {
        long saResultCode = 1L;
            switch ((int) scResultCode)
            {
                case 0:
                    saResultCode = 0L;
                    break;
                case 1:
                    break;
                default:
                    LogApi.d(logTag, "CallApi mapScResultCodeToSa: mapScResultCodeToSa, Unknown code from SC");
                    break;
            }

        return saResultCode;
    }

    /**
     * 0 and 2 keep their value; 1 and everything else give 1.
     */
    private static int mapScTerminatedCodeToSaNew(int scResultCode) {
        int SaResultCode = 1;
        switch (scResultCode) {
            case 0: {
                SaResultCode = 0;
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                SaResultCode = 2;
                break;
            }
            default: {
                LogApi.d(logTag, "CallApi mapScTerminatedCodeToSaNew: mapScTerminatedCodeToSaNew, Unknown code from SC");
                break;
            }
        }

        return SaResultCode;
    }

    /**
     * 0, 2, 4 and 5 keep their value. 1 and any other code give 1, which sciCallCbTermed treats as
     * not available. Example: 3 gives 1.
     */
    private static long mapScTerminatedCodeToSa(long scTerminatedCode) {
        long saTerminatedCode = 1L;
        switch ((int) scTerminatedCode) {
            case 0: {
                saTerminatedCode = 0L;
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                saTerminatedCode = 2L;
                break;
            }
            case 4: {
                saTerminatedCode = 4L;
                break;
            }
            case 5: {
                saTerminatedCode = 5L;
                break;
            }
            default: {
                LogApi.d(logTag, "CallApi mapScTerminatedCodeToSa: mapScTerminatedCodeToSa, Unknown code from SC:"
                        + scTerminatedCode);
                break;
            }
        }
        return saTerminatedCode;
    }

    /**
     * 0 to 3 keep their value; any other input gives 1, QOS_QUALITY_NORMAL.
     */
    private static long mapScNetworkQualityToSa(int scNetworkQuality) {
        long saNetworkQuality = 1L;
        switch (scNetworkQuality) {
            case 0: {
                saNetworkQuality = 0L;
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                saNetworkQuality = 2L;
                break;
            }
            case 3: {
                saNetworkQuality = 3L;
                break;
            }
            default: {
                LogApi.d(logTag, "CallApi mapScNetworkQualityToSa: mapScNetworkQualityToSa, Unknown code from SC");
                break;
            }
        }

        return saNetworkQuality;
    }

    /**
     * Finishes a terminated session before it is removed. It computes the duration, marks the
     * session idle, answers waiting incoming sessions, writes the call log when allowed, and sends
     * the idle status broadcast.
     */
    private static void updateCallSessionOnTerm(long dwCallId) {
        int oldStatus;

        LogApi.d(logTag, "CallApi updateCallSessionOnTerm: sessionId " + dwCallId);

        CallSession callSession = callSessions.get(dwCallId);
        if (callSession == null) {
            LogApi.d(logTag, "updateCallSessionOnTerm session is null.");
            return;
        }

        oldStatus = callSession.getStatus();
        // Duration is computed only for sessions that were connected (4) or on hold (5); any other
        // call logs 0.
        int duration = 0;
        if ((callSession.getStatus() == 4) || (callSession.getStatus() == 5)) {
            duration = callSession.calcDuration();
        }
        callSession.setStatus(0);

        // When the local side ended the call, every session still in status 2 (incoming) is
        // accepted and moved to 8 (answering). When the peer hung up, those sessions keep ringing.
        Iterator<Long> sessionIdIt = callSessions.keySet().iterator();
        while (sessionIdIt.hasNext()) {
            CallSession currentCallSession = callSessions.get(sessionIdIt.next());
            if (currentCallSession.getStatus() == 2 && !callSession.isTerminatedByPeer()) {
                currentCallSession.accept(0);
                currentCallSession.setStatus(8);
            }
        }

        boolean isShouldInsert = true;
        CallLogManager callLogMgr = CallLogManager.getInstance();
        int callerNumberPosition = 0;
        int peerNumberPosition = 3;
        // A call log is written only if all of these hold: the log manager exists, logging is
        // enabled, the SIP cause is not 200, and no conference is established.
        if ((null != callLogMgr) && callLogInsertSysDb && ((200 != callSession.getSipCause()))
                && !ConferenceApi.isConferenceEstablished()) {

            String peerUri = null;
            String callerDisplayName = null;
            String peerDisplayName = null;
            String peerNumber = callSession.getPeer().getNumber();
            // For incoming calls, the peer URI and the two display names come from the session's
            // SIP content at positions 0, 1 and 3, and the URI is also stored back on the peer.
            if (callSession.isInComing()) {
                peerUri = callSession.getSipContent(callerNumberPosition);
                callSession.getPeer().setUri(peerUri);
                callerDisplayName = callSession.getSipContent(1);
                peerDisplayName = callSession.getSipContent(peerNumberPosition);
            } else {
                peerUri = callSession.getPeer().getUri();
            }
            // The number is cut down to its user part. Example: "sip:1001@host" becomes "1001".
            if (peerNumber.startsWith("sip:")) {
                peerNumber = peerNumber.substring("sip:".length());
            }
            if (peerNumber.contains("@")) {
                peerNumber = peerNumber.substring(0, peerNumber.indexOf("@"));
            }

            // When config 72 is "1" and the reason text reports a parallel-fork release, the call
            // was taken by another callee on the same account, so no log is written. Special video
            // calls are never logged either.
            String confValue = LoginApi.getConfig(72, Integer.MAX_VALUE);
            if (null != confValue && confValue.equals("1")) {
                LogApi.i(logTag, "updateCallSessionOnTerm support Multi-Dev, ReasonText : " + callSession.getReasonText());
                String ReasonText = callSession.getReasonText();
                if (!TextUtils.isEmpty(ReasonText)
                        && ReasonText.contains("SCSCF released the session because of parallel fork")) {
                    LogApi.i(logTag, "updateCallSessionOnTerm the invitation has been accepted by another callee with the same account, SDK should not add a calllog");
                    isShouldInsert = false;
                }
            }
            if (callSession.isSpVideoCall()) {
                isShouldInsert = false;
            }
            if (isShouldInsert) {
                // useSysCallLog picks the addCallLog overload. True writes the number, name, type,
                // duration and time; false also writes the peer URI and both display names.
                if (getIsUseSysCallLog()) {
                    int callType = callSession.getDetailsType();
                    CallLogManager.getInstance().addCallLog(peerNumber,
                            callSession.getPeer().getName(), callType, duration, callSession.getOccurDate());
                } else {
                    int callType = callSession.getDetailsType();
                    CallLogManager.getInstance().addCallLog(peerNumber,
                            callSession.getPeer().getName(), peerUri, callType, duration, callSession.getOccurDate(),
                            callerDisplayName, peerDisplayName);
                }
            }
        }

        // The idle broadcast is sent even when no call log is written.
        sendStatusChanged(callSession, oldStatus, 0);

    }

    /**
     * Acts only when at most one call and no CS call remain. The SDK audio settings are saved and
     * cleared before the saved system settings are restored. Then the mode is set to normal, audio
     * focus is given up and the speaker is turned off.
     */
    private static void restoreAudioState() {
        if (1 >= SciCall.getCallCount() && !SciCall.existCSCall()) {
            SciAudioManager.saveSdkCfg(appContext);
            SciAudioManager.clearSdkCfg(appContext);
            SciAudioManager.restoreSysCfg(appContext);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.abandonAudioFocus(null);
            LogApi.d(logTag, "exit RCS call set speaker phone off");
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Broadcasts STATUS_CHANGED with the old and new status plus the SIP cause, status code,
     * reason text and warning text; a null session sends nothing. The switch only picks the log
     * label: 0 idle, 1 outgoing, 2 incoming, 3 alerting, 4 connected, 5 hold, 6 held, 7 forwarded,
     * 8 answering.
     */
    private static void sendStatusChanged(CallSession callSession, int oldStatus, int newStatus) {
        if (callSession == null) {
            LogApi.d(logTag, "error:CallApi sent CallStatusChangedBroadcast invalid sessionId.");
            return;
        }

        Intent intent = new Intent("com.huawei.rcs.call.STATUS_CHANGED");
        intent.putExtra(PARAM_CALL_SESSION, callSession);
        intent.putExtra("old_status", oldStatus);
        intent.putExtra("new_status", newStatus);
        intent.putExtra("sip_cause", callSession.getSipCause());
        intent.putExtra("sip_status_code", callSession.getSipStatusCode());
        intent.putExtra("sip_reason_text", callSession.getReasonText());
        intent.putExtra("sip_warning_text", callSession.getWarningText());
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        String status = "unknown";
        switch (newStatus) {
            case 3:
                status = "alerting";
                break;
            case 8:
                status = "answering";
                break;
            case 4:
                status = "connected";
                break;
            case 7:
                status = "forwarded";
                break;
            case 5:
                status = "hold";
                break;
            case 6:
                status = "held";
                break;
            case 0:
                status = "idle";
                break;
            case 2:
                status = "incoming";
                break;
            case 1:
                status = "outgoing";
                break;
        }

        SciLog.logNty(logTag,
                "EVENT_CALL_STATUS_CHANGED: call " + status + " ID:" + callSession.getSessionId()
                        + " oldStatus:" + oldStatus + " newStatus:" + newStatus + "Sip StatusCode:"
                        + callSession.getSipStatusCode() + "Sip ReasonText:"
                        + callSession.getReasonText() + " Sip WarningText:"
                        + callSession.getWarningText());
    }

    /**
     * Unlike sendStatusChanged, this broadcast goes out even for a null session; only the log line
     * is skipped. Type 1 is logged as video and anything else as audio.
     */
    private static void sendTypeChanged(CallSession callSession, int oldType, int newType) {
        Intent intent = new Intent("com.huawei.rcs.call.TYPE_CHANGED");
        intent.putExtra(PARAM_CALL_SESSION, callSession);
        intent.putExtra("old_type", oldType);
        intent.putExtra("new_type", newType);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        if (callSession == null) {
            LogApi.d(logTag, "CallApi sent CallTypeChangedBroadcast invalid sessionId.");
            return;
        }

        String type = "audio";
        if (newType == 1) {
            type = "video";
        }
        SciLog.logNty(logTag, "EVENT_CALL_TYPE_CHANGED: switch to " + type + " ID: "
                + callSession.getSessionId() + " oldType: " + oldType + " newType: " + newType);
    }

    /**
     * Broadcasts even for a null session; only the log line is skipped.
     */
    private static void sendCameraStarted(CallSession callSession) {
        Intent intent = new Intent("com.huawei.rcs.call.CAMERA_STARTED");
        intent.putExtra(PARAM_CALL_SESSION, callSession);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        if (callSession == null) {
            LogApi.d(logTag, "CallApi sent CameraStartedBroadcast invalid sessionId.");
            return;
        }

        SciLog.logNty(logTag, "EVENT_CALL_CAMERA_STARTED: camera started ID:" + callSession.getSessionId());
    }

    /**
     * Returns false below API level 8, or before initiateApi has set audioManager. Otherwise it
     * returns whether SCO can be used outside a call.
     */
    public static boolean isBluetoothSupported() {
        boolean present = false;
        LogApi.d(logTag, "isBluetoothSupported.");
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            return present;
        }

        if (audioManager == null) {
            return present;
        }

        present = audioManager.isBluetoothScoAvailableOffCall();

        return present;
    }

    /**
     * Requires SCO support and an enabled default adapter. A device without a Bluetooth adapter
     * gives false.
     */
    public static boolean isBluetoothAvailable() {
        LogApi.d(logTag, "isBluetoothAvailable.");

        if (!isBluetoothSupported()) {
            LogApi.d(logTag, "isBluetoothAvailable. !isBluetoothSupported ");
            return false;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * True when any of the A2DP, headset or health profiles is connected.
     */
    public static boolean isBluetoothConnected() {
        if (!isBluetoothAvailable()) {
            LogApi.d(logTag, "isBluetoothConnected. !isBluetoothAvailable ");
            return false;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            LogApi.d(logTag, "isBluetoothConnected. bluetoothAdapter == null ");
            return false;
        }
        int a2dp_state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headset_state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

        int health_state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        if (a2dp_state == BluetoothProfile.STATE_CONNECTED ||
                headset_state == BluetoothProfile.STATE_CONNECTED ||
                health_state == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless Bluetooth is available. Turning on sets SCO on and starts it, catching
     * and logging a NullPointerException from startBluetoothSco. Turning off reverses both steps.
     */
    public static void turnBluetoothSco(boolean newSCOState) {
        if (!isBluetoothAvailable()) {
            LogApi.d(logTag, "turnBluetoothSco. !isBluetoothAvailable");
            return;
        }

        if (audioManager != null) {
            if (newSCOState) {
                LogApi.d(logTag, "turnBluetoothSco. set on");
                audioManager.setBluetoothScoOn(true);
                try {
                    audioManager.startBluetoothSco();
                } catch (NullPointerException npe) {
                    LogApi.d(logTag, "startBluetoothSco() failed. no bluetooth device connected.");
                }
            } else {
                LogApi.d(logTag, "turnBluetoothSco. set off");
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        }

    }

    public static int setVideoQuality(int qualityType) {
        return SciCall.callSetVideoQuality(qualityType);
    }

    public static int getVideoQuality() {
        return SciCall.callGetVideoQuality();
    }

    /**
     * Read by every renderer-creating method here except createAssistantVideoView.
     */
    public static boolean isOpenGles() {
        return openGles;
    }

    public static void setOpenGles(boolean openGles) {
        _CallApi.openGles = openGles;
    }

    public static int setRegion(int windowsId, int left, int top, int right, int bottom, int zOrder) {
        return SciMedia.setRegion(windowsId, left, top, right, bottom, zOrder);
    }

    public static int setVisible(int windowsId, boolean isVisible) {
        return SciMedia.setVisible(windowsId, isVisible);
    }

    public static int setKeepAlive(long sessionId) {
        return SciCall.setKeepAlive(sessionId);
    }

    public static int setStbInputDevice(int device) {
        return SciMedia.setStbInputDevice(device);
    }
}
