/*
 * Starts an outgoing audio or video call through CallApi and reports each outcome to a Cordova
 * callback. The constructor registers a local broadcast receiver for call status changes. initCall
 * must run before cancel, because cancel reads the session that initCall stores. The receiver
 * sends a JSON result when the matching session reaches status 4. It sends callEnded and
 * unregisters itself at status 0.
 */
package com.beltatra.ygoth.caas.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class ACT_CallOutGoing {
	private CallSession callSession = null;
	private boolean isVideoCall=false;
	/**
	 * Static, so each constructor call overwrites it, and unregisterReceiver uses the context of
	 * the most recently built instance.
	 */
	public static Context mContext=null;
	
	/**
	 * Each instance reports its own call's results to the callback it was made with.
	 */
	private CallbackContext callBackContext=null;
	/**
	 * Static and shared by all instances; it holds the name of the last event any instance sent.
	 */
	private static String eventName="";
	
	//注册呼出监听
	public ACT_CallOutGoing(CallbackContext callbackContext,Context context) {
		// 注册通话状态监听
		LocalBroadcastManager.getInstance(context).registerReceiver(callStatusChangedReceive,
				new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));
		
		callBackContext=callbackContext;
		mContext=context;
	}

	// 呼出会话初始化
	public CallSession initCall(String CallNO, boolean isVideoCall) {
		this.isVideoCall=isVideoCall;
		if (isVideoCall) {
			this.callSession=CallApi
					.initiateVideoCall(CallNO);
		} else {
			this.callSession=CallApi
					.initiateAudioCall(CallNO);
		}
		// A non-zero error code reports ERROR 2099 and falls through to return null, so callers
		// get a session only on success.
		if(this.callSession.getErrCode()!=0){
			callBackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,2099));
		}else{
			eventName="callSuccess";
			PluginResult PRes=new PluginResult(PluginResult.Status.OK,eventName);
			// Keeping the callback lets the later status broadcasts reach the same JavaScript
			// callback.
			PRes.setKeepCallback(true);
			callBackContext.sendPluginResult(PRes);
			return this.callSession;
		}
		return null;
	}

	// 取消通话
	public void cancel() {
		if(callSession.getErrCode()!=0){
			callBackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,2099));
		}else{
			eventName="cancelSuccess";
			// This result does not set keepCallback, so Cordova treats it as the callback's final
			// result.
			PluginResult PRes=new PluginResult(PluginResult.Status.OK,eventName);
			callBackContext.sendPluginResult(PRes);
			// The cancelSuccess result is sent before terminate is called.
			callSession.terminate();
		}
	}
	
	private BroadcastReceiver callStatusChangedReceive = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession session = (CallSession) intent.getSerializableExtra("call_session");
			
			// Broadcasts for any other session, or before initCall, are reported as error 2099.
			if(!session.equals(callSession)){
				callBackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,2099));
			}else{
				// A missing new_status extra defaults to 0, which the switch handles as callEnded.
				int newStatus = intent.getIntExtra("new_status", 0);
				int oldStatus = intent.getIntExtra("old_status", 0);
				
				switch (newStatus) {
				case 4:
					// 根据type区分音频、视频
					if (session.getType() == 0) {
						eventName="audioCallSuccess";
						try {
							JSONObject object=new JSONObject();
							object.put("eventName",eventName);
							object.put("newStatus",newStatus);
				            object.put("oldStatus",oldStatus);
				            // In this path totalTime is always 0 and reason is always empty.
				            object.put("totalTime",0);
				            object.put("reason","");
				            PluginResult PRes=new PluginResult(PluginResult.Status.OK,object);
				    	    PRes.setKeepCallback(true);
				    	    callBackContext.sendPluginResult(PRes);
						} catch (JSONException e) {
							callBackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,-1));
						}
						
					} else {
						eventName="videoCallSuccess";
						try {
							JSONObject object=new JSONObject();
							object.put("eventName",eventName);
							object.put("newStatus",newStatus);
				            object.put("oldStatus",oldStatus);
				            object.put("totalTime",0);
				            object.put("reason","");
				            PluginResult PRes=new PluginResult(PluginResult.Status.OK,object);
				    	    PRes.setKeepCallback(true);
				    	    callBackContext.sendPluginResult(PRes);
						} catch (JSONException e) {
							callBackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,-1));
						}
						
					}
					break;
				case 0:
					eventName="callEnded";
					PluginResult PRes=new PluginResult(PluginResult.Status.OK,eventName);
		    	    PRes.setKeepCallback(true);
		    	    callBackContext.sendPluginResult(PRes);
					// Unregistering here stops this instance from receiving further status
					// broadcasts after the call ends.
					unregisterReceiver();
					break;
				
				default:
					break;
				}
			}
			
		}
	};
	
	public void unregisterReceiver(){
		// Uses the static context, so it must be the same context the receiver was registered
		// with.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callStatusChangedReceive);
	}
	
	
}
