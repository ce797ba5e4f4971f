/*
 * Bridges JavaScript calls to the RCS SDK for login, audio and video calls, and video sharing, and
 * sends events back as JSON. execute maps each action string to a private method that acts on the
 * shared session and reports through returnResult; later status changes arrive as local
 * broadcasts, which the receivers turn into further events on the same callback. Login must come
 * first: only a connected login status registers the call receivers, so without it no call events
 * reach JavaScript. The context, callbacks and call session are static, so every plugin instance
 * reads and replaces the same ones, and the newest callback receives all events.
 */
package com.beltatra.ygoth.caas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.huawei.rcs.caasomp.CaasOmp;
import com.huawei.rcs.caasomp.CaasOmpCfg;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.beltatra.ygoth.caas.call.ACT_CallTalkingVideo;
import com.beltatra.ygoth.caas.call.ACT_CallVideoSharing;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenVideo extends CordovaPlugin {

    /**
     * Set from the Cordova activity in initialize; every LocalBroadcastManager lookup and activity
     * intent uses it, so initialize must run before any action.
     */
    private static Context mContext = null;
    /**
     * Target of every returnResult. execute replaces it on each call, so events go to the callback
     * of the latest action unless the loginCallBack action points it back at the login callback.
     */
    private static CallbackContext callBackContext;
	/**
	 * Callback from the last login action, kept so the loginCallBack action can route later events
	 * back to it.
	 */
	private static CallbackContext loginCallBack ;
    private static OpenVideoApplication app = null;
    /**
     * The current call. initAudioCall and initVideoCall set it for outgoing calls, and
     * callInvitationReceiver replaces it on each invitation; most actions call it without a null
     * check, so a call or invitation must exist first.
     */
    private static CallSession session = null;

    /**
     * Intent extra keys the sharing activity reads for the share session id and for whether this
     * side started the share.
     */
    public static String PARAM_SESSION_ID = "PARAM_SESSION_ID";
    public static String PARAM_IS_CALLER = "PARAM_IS_CALLER";

    private String userAvatar;
    private String userName;
    /**
     * Counts login calls on this instance, only for the log line in login.
     */
    private int counter = 0;
    /**
     * True when this side started the share in videoSharedInvite, false after an incoming share
     * invitation; it decides whether a rejected share is reported and is passed to the sharing
     * activity.
     */
    private boolean  isVideoShareCaller  = false;
    /**
     * Set by videoSharedInvite and by an incoming share invitation. It is matched by reference in
     * callStatusChangedReceiver.
     */
    private CallSession videoShareCallsession  = null;

    /**
     * Mute state that muteOn flips; the video actions overwrite it from JavaScript, and the video
     * screen receives it as an extra.
     */
    private boolean isMute = false;
    private boolean speakerState = false;

    /**
     * Elapsed call time from JavaScript, passed to the video screen as an extra.
     */
    private int callTime = 0 ;

    /**
     * Set only by initAudioCall.
     */
    private String calledNumber="";


    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     * 
     * @param cordova
     *            The context of the main Activity.
     * @param webView
     *            The CordovaWebView Cordova is running in.
     */

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {

        super.initialize(cordova, webView);
        mContext = cordova.getActivity();

        // Register login status changed broadcast
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                loginStatusChangedReceiver, new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));

    }

    /**
     * Executes the request and returns PluginResult.
     * 
     * @param action
     *            The action to execute.
     * @param args
     *            JSONArry of arguments for the plugin.
     * @param callbackContext
     *            The callback context used when calling back into JavaScript.
     * @return True when the action was valid, false otherwise.
     */

    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        // Each action replaces the static callback, so the events that follow, broadcasts
        // included, go to this caller. Below, Boolean.parseBoolean gives true only for "true" in
        // any case, and Integer.parseInt throws NumberFormatException, not caught here, for
        // non-numeric text.
        callBackContext = callbackContext;

        if (action.equals("login")) {
            loginCallBack  = callbackContext;
            this.login( args.getString(0), args.getString(1) ,args.getString(2), args.getString(3));
            return true;

        }  else if (action.equals("loginCallBack")) {
           // Routes events back to the login callback, which is still open because login kept it.
           callBackContext = loginCallBack;
           return true;

        } else if (action.equals("logout")) {
            this.logout();
            return true;

        } else if (action.equals("initAudioCall")) {
            this.initAudioCall( args.getString(0),args.getString(1));
            return true;

        } else if (action.equals("initVideoCall")) {
            this.initVideoCall( args.getString(0),args.getString(1));
            return true;

        } else if (action.equals("muteOn")) {
            this.muteOn();
            return true;

        } else if (action.equals("speakerOn")) {
            this.speakerOn();
            return true;

        } else if (action.equals("answerCall")) {
            this.answerCall();
            return true;

        } else if (action.equals("rejectCall")) {
            this.rejectCall();
            return true;

        } else if (action.equals("hangUpCall")) {
            this.hangUpCall();
            return true;

        } else if (action.equals("videoSharedInvite")) {
            this.videoSharedInvite();
            return true;

        } else if (action.equals("acceptVideoSharedInvite")) {
            this.acceptVideoSharedInvite();
            return true;

        } else if (action.equals("rejectVideoSharedInvite")) {
            this.rejectVideoSharedInvite();
            return true;

        } else if (action.equals("acceptVideoShared")) {
            this.acceptVideoShared(Boolean.parseBoolean(args.getString(0)),Boolean.parseBoolean(args.getString(1)), Integer.parseInt(args.getString(2)));
            return true;

        } else if (action.equals("videoCallInvite")) {
            this.videoCallInvite(Boolean.parseBoolean(args.getString(0)),Boolean.parseBoolean(args.getString(1)),
                        Integer.parseInt(args.getString(2)) , Integer.parseInt(args.getString(3)));
            return true;

        } else if (action.equals("acceptVideoCallInvite")) {
            this.acceptVideoCallInvite(Boolean.parseBoolean(args.getString(0)),Boolean.parseBoolean(args.getString(1)),
                        Integer.parseInt(args.getString(2)) , Integer.parseInt(args.getString(3)));
            return true;

        } else if (action.equals("rejectVideoCallInvite")) {
            this.rejectVideoCallInvite( );
            return true;

        } else if (action.equals("acceptVideoCall")) {
            this.acceptVideoCall(Boolean.parseBoolean(args.getString(0)),Boolean.parseBoolean(args.getString(1)), Integer.parseInt(args.getString(2)));
            return true;

        } 

        // Unknown actions return false, which Cordova reports to JavaScript as an invalid action.
        return false;
    }


    private void login ( String countryCode ,String account,String password ,String appKey)
    {
        LogApi.copyLastLog();
        UserInfo userInfo = new UserInfo();

           // countryCode
            String countryCodeTemp = countryCode;
            // Accepts a plus sign or digit followed by up to four digits: "+66" and "12345" pass,
            // "123456" fails. A pass sends 0 and keeps the callback open for login events; a
            // failure sends 1004 once, closes the callback and skips the login.
            if (countryCodeTemp.matches("([+]|[0-9])\\d{0,4}")) {
                userInfo.countryCode = countryCodeTemp;

                     PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,  0);
                    pluginResult.setKeepCallback(true);
                    callBackContext.sendPluginResult(pluginResult);

            } else {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,1004);
                    callBackContext.sendPluginResult(pluginResult);
                    return;
            }

            // username
            userInfo.username = account;

            // password
            userInfo.password = password;

            // The OMP user name is the country code joined to the account, e.g. "+66" and
            // "812345678" give "+66812345678".
            CaasOmpCfg.setString(CaasOmpCfg.EN_OMP_CFG_USER_NAME, userInfo.countryCode + userInfo.username);
            CaasOmpCfg.setString(CaasOmpCfg.EN_OMP_CFG_PASSWORD, userInfo.password);
            CaasOmp.addPlugin(CaasOmp.OMP_DFT_PRIORITY);
            CaasOmpCfg.setString(CaasOmpCfg.EN_OMP_CFG_APP_KEY, appKey);


            // logincfg 
            LoginCfg loginCfg = new LoginCfg();
            loginCfg.isAutoLogin = false;
            loginCfg.isRememberPassword = false;
            loginCfg.isVerified = false;
            counter++;
            Log.d("Ytrans.logon()","invoke times = "+ counter );
            // The outcome arrives later through loginStatusChangedReceiver, not as a return value.
            LoginApi.login(userInfo, loginCfg);
      
    }

    private void logout ()
    {
        LogApi.copyLastLog();
        LoginApi.logout();
        // OK is sent at once; the final login status arrives later through
        // loginStatusChangedReceiver.
        returnResult("OK", -1, -1,"",0);
 
    }

    private void initAudioCall (String calleeNumber ,String userNumber)
    {
        CallApi.setConfig(3, 65535,
                                    userNumber);
        // A non-zero error code means the call could not start; OK only means it was initiated,
        // and connection is reported later by callStatusChangedReceiver.
        session = CallApi.initiateAudioCall(calleeNumber);
        calledNumber = calleeNumber;
        if (session.getErrCode() !=0)
            returnResult("callFailed", -1, -1,"",0);
        else
            returnResult("OK", -1, -1,"",0);
    } 

    private void initVideoCall (String calleeNumber ,String userNumber)
    {
        CallApi.setConfig(3, 65535,
                                    userNumber);
        session = CallApi.initiateVideoCall(calleeNumber);
        if (session.getErrCode() !=0)
            returnResult("callFailed", -1, -1,"",0);
        else
            returnResult("OK", -1, -1,"",0);
    }

    private void muteOn ()
    {
        // Flips the stored flag instead of reading the session, so mute and unmute alternate only
        // while isMute matches the session; the video actions set it from JavaScript.
        isMute  = !isMute;
        if (isMute)
            session.mute();
        else
            session.unMute();
    }

    private void speakerOn ()
    {
        AudioManager audioManager = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Reads the live speaker state from AudioManager and flips it, so repeated calls
        // alternate; the field keeps the new value for the video screen.
        speakerState = !audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(speakerState);
    }

    private void answerCall ()
    {

        // Every call is answered as type 0, which is reported as "audioCallSuccess";
        // acceptVideoCall answers an incoming video call with video.
        session.accept(0);
        returnResult("OK", -1, -1,"",0);
        
    }

    private void rejectCall ()
    {
        // Rejecting and hanging up both terminate the session; callStatusChangedReceiver then
        // reports callEnded when the status reaches 0.
        session.terminate();
        returnResult("OK", -1, -1,"",0);
    }

    private void hangUpCall ()
    {

        session.terminate();
        returnResult("OK", -1, -1,"",0);
    }

    private void videoSharedInvite ()
    {
        isVideoShareCaller = true;
        // Shares with the peer of the current call, so a call must be active; the new share
        // session is what callStatusChangedReceiver compares by reference.
        videoShareCallsession = CallApi.initiateVideoShare(session.getPeer().getNumber());
        Log.d("Called number is " , session.getPeer().getNumber());
        returnResult("OK", -1, -1,"",0);
    }

    private void acceptVideoSharedInvite ()
    {
        // Without a pending share session nothing is accepted, yet OK is still reported.
        if (videoShareCallsession != null){
            videoShareCallsession.acceptVideoShare();
            
        }
        returnResult("OK", -1, -1,"",0);
    }

    public void rejectVideoSharedInvite ()
    {
         // As in acceptVideoSharedInvite, OK is reported even when there is no share session to
         // end.
         if (videoShareCallsession != null){
            videoShareCallsession.termVideoShare();
        }
        returnResult("OK", -1, -1,"",0);
    }

    private void acceptVideoShared (Boolean muteOn ,Boolean speakerOn ,int time)
    {
        isMute = muteOn;
        speakerState = speakerOn;
        callTime = time;
        // The incoming share is the current session and the share session, made so by
        // callInvitationReceiver; its connected status opens the sharing activity.
        session.acceptVideoShare();
        returnResult("OK", -1, -1,"",0);
    }

    private void videoCallInvite (Boolean muteOn  ,Boolean speakerOn ,int minutes ,int seconds)
    {
        isMute = muteOn  ;
        speakerState = speakerOn ;
        // Success sends no result here; the outcome comes later as videoCallConnecting or
        // videoCallRejected from the type change receivers.
        if (session.isAbleToAddVideo())
            session.addVideo();
        else {
            returnResult("addVideoFailed", -1, -1,"",0);
        }
    }

    private void acceptVideoCallInvite (Boolean muteOn ,Boolean speakerOn  ,int minutes ,int seconds)
    {
        isMute = muteOn  ;
        speakerState = speakerOn ;
        // Accepts the peer's request to add video; callTypeChangedReceiver then opens the video
        // screen when the new type is 1.
        session.acceptAddVideo();
    }

    private void rejectVideoCallInvite ()
    {
            session.rejectAddVideo();
    }

    private void acceptVideoCall (Boolean muteOn  ,Boolean speakerOn ,int callTime)
    {
        isMute = muteOn;
        speakerState = speakerOn;
        this.callTime = callTime;
        // answerCall answers as audio, so an incoming video call is accepted with video here.
        if (session.getType() == 1) {
            session.accept(1);
        }
        startCallTalkingVideo();
        returnResult("OK", -1, -1,"",0);
    }

    /**
     * Opens the video call screen with the stored time, mute and speaker state. It sends events
     * through the shared callback, and its result comes back to onActivityResult.
     */
    private void startCallTalkingVideo()
    {
        ACT_CallTalkingVideo.callBackContext = callBackContext;
        Intent callIntent = new Intent(mContext, ACT_CallTalkingVideo.class);
        callIntent.putExtra("callTime",callTime);
        callIntent.putExtra("isMute",isMute);
        callIntent.putExtra("speakerState",speakerState);
        // Request code 0 is shared with startVideoSharing, so onActivityResult tells the two
        // screens apart only by the returned event extra.
        cordova.startActivityForResult(this, callIntent, 0);
    }

    /**
     * Opens the video sharing screen for the share session; its result comes back to
     * onActivityResult with request code 0.
     */
    private void startVideoSharing(long shareSessionId, boolean isCaller)
    {
        Intent videoShareCallIntent = new Intent(mContext,
                ACT_CallVideoSharing.class);
        videoShareCallIntent.putExtra(PARAM_SESSION_ID, shareSessionId);
        videoShareCallIntent.putExtra(PARAM_IS_CALLER, isCaller);
        cordova.startActivityForResult(this, videoShareCallIntent, 0);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Broadcast
    // /////////////////////////////////////////////////////////////////////////

    private BroadcastReceiver loginStatusChangedReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // Missing extras read as -1; the reason code becomes text, e.g. 10 gives "no network".
            int old_status = intent.getIntExtra("old_status", -1);
            int new_status = intent.getIntExtra("new_status", -1);
            String reason = mapReasonCodeToReasonString(intent.getIntExtra("reason", -1));
            switch (new_status) {
            case 2: // 直接disconnect时，使用
             
                returnResult("loginDisconnected", new_status, old_status,reason,0);
                break;

            case 3: // 重连的时候状态
                returnResult("loginConnecting", new_status, old_status,reason,0);

                break;

            case 1: // connected状态时
                // Call receivers exist only from here on, so calls placed before a connected
                // status produce no status events.
                registerReceiver();
                returnResult("loginSuccess", new_status, old_status,reason,0);
                break;

            case 4: // disconnecting状态
                returnResult("loginDisconnecting", new_status, old_status,reason,0);
                break;

            case 0: // 正常的disconnected状态
                // Removes the call receivers only; this login receiver keeps listening for the
                // next login.
                unregisterReceiver();
                returnResult("logoutSuccess", new_status, old_status,reason,0);
                break;

            default:
                // Statuses outside 0 to 4 still reach JavaScript with their raw numbers.
                returnResult("loginStatusChanged", new_status, old_status,reason,0);
                break;
            }
        }
    };

    BroadcastReceiver callInvitationReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Every invitation replaces the current session, even during another call, so later
            // actions act on the newest invitation.
            session = (CallSession) intent.getSerializableExtra("call_session");
            Log.d("callInvitationReceiver" , " received");
            // Type 2 marks a share invitation; it becomes both the current session and the share
            // session, with this side as callee.
            if (session.getType() == 2) {

                isVideoShareCaller = false;
                videoShareCallsession = session;
                 returnResult("videoShareInvitation", -1, -1,"",0);
               
            } else
            {

                returnResult("callInComming", -1, -1,"",0);
            }

        }
    };


    // 监听Call状态的变化
    private BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            CallSession callSession = (CallSession) intent
                    .getSerializableExtra("call_session");
            // The share session is compared by reference and checked first, the main session by
            // equals; so when an invitation made the share session the current one too, its
            // statuses take this branch.
            if (callSession == videoShareCallsession) {
                int newStatus = intent.getIntExtra("new_status",
                        0);

                // Status 0 ends the share; only the side that started it gets videoShareRejected,
                // the callee gets no event. Statuses other than 0 and 4 are ignored.
                if (newStatus == 0) {
                    if (isVideoShareCaller)
                    {
                        returnResult("videoShareRejected", -1, -1,"",0);
                    }
                    
                } else if (newStatus == 4) {
                    // Status 4 opens the sharing activity for the share session.
                    startVideoSharing(callSession.getSessionId(), isVideoShareCaller);
                    returnResult("videoShareConnecting", -1, -1,"",0);
                } 
                
            }
            // Any other session than the share session and the main one produces "callError".
            else if (!callSession.equals(session)) {
                returnResult("callError", -1, -1,"",0);          
            } else {
                int newStatus = intent.getIntExtra("new_status",
                        0);

                int oldStatus = intent.getIntExtra("old_status",
                        0);

                // Only statuses 0 and 4 produce events; intermediate ones are dropped. Status 4 on
                // a type 0 session gives audioCallSuccess, any other type videoCallSuccess.
                if (newStatus == 0) {
                    returnResult("callEnded", newStatus, oldStatus,"",0);          

           
                } else if (newStatus == 4) {
                    if (session.getType() == 0){
                        returnResult("audioCallSuccess", newStatus, oldStatus,"",0);  
                      
                    } else{
                        returnResult("videoCallSuccess", newStatus, oldStatus,"",0);  

                    }

                  
                } 


            }

        }
    };

     private BroadcastReceiver callTypeChangeInvitationReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            CallSession callSession = (CallSession) intent
                    .getSerializableExtra("call_session");

            // Type change requests for other sessions are ignored.
            if (callSession.equals(session)) {
                returnResult("videoCallInvitation", -1, -1,"",0);
               
            }

        }
    };

    private BroadcastReceiver callTypeChangedReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            CallSession callSession = (CallSession) intent
                    .getSerializableExtra("call_session");

            if (callSession.equals(session)) {
                int type = intent.getIntExtra("new_type", -1);

                // videoCallConnecting is sent for any new type, but only type 1 opens the video
                // screen.
                if (type == 1) {
                    startCallTalkingVideo();
                }
                returnResult("videoCallConnecting", -1, -1,"",0);
            }
        }
    };

    private BroadcastReceiver callTypeChangeRejectedReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            CallSession callSession = (CallSession) intent
                    .getSerializableExtra("call_session");

            if (callSession.equals(session)) {
           
                returnResult("videoCallRejected", -1, -1,"",0);
            }
        }
    };


    private BroadcastReceiver callQosReportReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            CallSession callSession = (CallSession) intent
                    .getSerializableExtra("call_session");

            if (callSession.equals(session)) {
                // A missing extra counts as 1, normal quality; values other than 0, 1 and 2 send
                // nothing.
                int quality = intent.getIntExtra("call_qos",
                        1);

                    switch (quality) {
                    case 0:
                        returnResult("qosGoodQuality", -1, -1,"",0);
                        break;
                    case 1:

                        returnResult("qosNormalQuality", -1, -1,"",0);
                        break;
                    case 2:
                        returnResult("qosBadQuality", -1, -1,"",0);
                        break;
                    }
            }
        }
    };

    /**
     * Called on every connected status. Earlier registrations are removed first, so each call
     * receiver is registered once.
     */
    private void registerReceiver() {
        unregisterReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(callInvitationReceiver,
                new IntentFilter("com.huawei.rcs.call.INVITATION"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(callStatusChangedReceiver,
                new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(callTypeChangeInvitationReceiver,
                new IntentFilter("com.huawei.rcs.call.TYPE_CHANGE_INVITATION"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(callTypeChangedReceiver,
                new IntentFilter("com.huawei.rcs.call.TYPE_CHANGED"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(callTypeChangeRejectedReceiver,
                new IntentFilter("com.huawei.rcs.call.TYPE_CHANGE_REJECTED"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(callQosReportReceiver,
                new IntentFilter("com.huawei.rcs.call.QOS_REPORT"));

    }

    /**
     * Removes the call receivers. The login status receiver stays registered.
     */
    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callStatusChangedReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callInvitationReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callTypeChangeInvitationReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callTypeChangedReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callTypeChangeRejectedReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callQosReportReceiver);
    }

    // Helper methods

    public void returnResult(String eventName,int newStatus ,int oldStatus,String reason ,int totalTime) {
        // Every event has this JSON shape: eventName, newStatus, oldStatus, totalTime and reason,
        // with -1, -1, 0 and "" where a value doesn't apply. Keeping the callback lets the same
        // JavaScript callback receive further events.
        JSONObject res = new JSONObject();
        try {
            res.put("eventName", eventName);
            res.put("newStatus", newStatus);
            res.put("oldStatus", oldStatus);
            res.put("totalTime", totalTime);
            res.put("reason", reason);

  
            PluginResult pluginResult =  new PluginResult(PluginResult.Status.OK,res);
            pluginResult.setKeepCallback(true);
            callBackContext.sendPluginResult(pluginResult);
           
            

        } catch (JSONException e) {
            // The error result doesn't keep the callback, so JavaScript gets no more events on it.
            callBackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR , -1));

        }
         
       

    }

    private void returnResultNoCallback(String eventName,int newStatus ,int oldStatus,String reason ,int totalTime) {
        JSONObject res = new JSONObject();
        try {
            res.put("eventName", eventName);
            res.put("newStatus", newStatus);
            res.put("oldStatus", oldStatus);
            res.put("totalTime", totalTime);
            res.put("reason", reason);

  
            // Unlike returnResult the callback isn't kept, so this result is the last one that
            // callback receives.
            PluginResult pluginResult =  new PluginResult(PluginResult.Status.OK,res);
    
            callBackContext.sendPluginResult(pluginResult);
           
            

        } catch (JSONException e) {
            callBackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR , -1));

        }
         
       

    }


    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
            // RESULT_OK with data reports the screen's totalTime: "AUDIO_EXIT" gives callEnded,
            // any other or missing event callVEnded. RESULT_OK without data, or a code other than
            // OK and CANCELED, gives unknown.
            if (resultCode == Activity.RESULT_OK && data != null) {

                if ("AUDIO_EXIT".equals(data.getStringExtra("event"))){
                   
                    returnResult("callEnded", -1, -1,"",data.getIntExtra("totalTime", 0));  
                } else
                {
                    returnResult("callVEnded", -1, -1,"",data.getIntExtra("totalTime", 0));  
                }
 

            }else if (resultCode == Activity.RESULT_CANCELED)
            {
                
                returnResult("cancelled", -1, -1,"",0);  
            } else
            {
                returnResult("unknown", -1, -1,"",0);  
            }

    }

    private String mapReasonCodeToReasonString(int reason)
    {
        // Codes not listed, such as 4, give "unknown"; -1 is what the login receiver passes when
        // the broadcast has no reason.
        String reasonStr = "unknown";

        switch (reason) {
            case -1 :  
                reasonStr = "none";
                break;
            case 0 : 
                reasonStr = "auth failed";
                break;
            case 1 :  
                reasonStr = "connect error";
                break;
            case 2 :
                reasonStr = "server busy";
                break;
            case 3 :
                reasonStr = "wrong local time";
                break;
            case 5 : 
                reasonStr = "force logout";
                break;
            case 8 : 
                reasonStr = "user canceled";
                break;
            case 10 : 
                reasonStr = "no network";
                break;
            case 26  : 
                reasonStr = "invalid access token";
                break;
            case 27 : 
                reasonStr = "access token expired";
                break;
            case 28 :  
                reasonStr = "invalid application key";
                break;

         
            default: 
                 reasonStr = "unknown";
                break;

        }

        return reasonStr;

    }

}
