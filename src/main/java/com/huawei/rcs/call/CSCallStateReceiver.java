/*
 * Listens for circuit-switched phone broadcasts and passes call transitions to SciCall: digit-only
 * outgoing dials, ringing, idle and off-hook. Static flags hold the state across receiver
 * instances. Ringing marks a call as incoming. Idle clears that mark. Off-hook is reported only
 * when the hold flag is set or a call is incoming. When monitoring is switched off, onReceive only
 * logs. Other code reads the idle state through the static getter.
 */
package com.huawei.rcs.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCall;

/**
 * CSCallStateReceiver
 *
 */
public final class CSCallStateReceiver extends BroadcastReceiver
{
    /**
     * Set on ringing and cleared on idle, so an off-hook that follows ringing is still reported
     * when the hold flag is false.
     */
    private static boolean isCSCallIncoming = false;

    /**
     * Starts true. It becomes false on a digit-only outgoing call, on ringing and on off-hook, and
     * true again on idle.
     */
    private static boolean isCSCallStateIdle = true;

    /**
     * When true, every off-hook is reported to SciCall; when false, only an off-hook that follows
     * ringing is.
     */
    private static boolean isCSCallHoldVoipFlag = true;

    /**
     * When false, broadcasts are logged and otherwise ignored.
     */
    private static boolean ifMonitorCSCallState = true;

	@Override
	public void onReceive(Context context, Intent intent) {
	    try{
        	    LogApi.d("V2OIP", "CSCallStateReceiver onReceive: action " + intent.getAction()  + " ifMonitorCSCallState = " + ifMonitorCSCallState  );
		    
                if(ifMonitorCSCallState)
		    {
                    String number;

                    // Any action other than a new outgoing call is treated as a phone-state
                    // change; a null action throws here and is caught below.
                    if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
                    {
                        number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                        LogApi.d("V2OIP", "CSCallStateReceiver onReceive outgoing numuber: " +  number  );
                        // Without a ready SIM the dial is dropped, and neither state nor SciCall
                        // is touched.
                        if (!SysApi.PhoneUtils.isSimCardReady(context))
                        {
                            LogApi.d("V2OIP","CSCallStateReceiver SimCard is not ready");
                            return;
                        }

                        // only accept call out with number 0~9 inputed. otherwise return.
                        // USSD number like *100#
                        // SC number like **21* 0123456789#
                        if (null != number && number.matches("[0-9]+"))
                        {
                            SciCall.notifyCSOutgoing(number);
                            isCSCallStateIdle = false;
                        }
                    }
                    else
                    {
                        // The state and incoming number are read from the TelephonyManager extras
                        // that come with a phone-state change.
                        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                        number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        LogApi.d("V2OIP", "CSCallStateReceiver onReceive: cscall state " +  state + " number = " + number );
                        // The three checks are independent; a null or unknown state matches none,
                        // so nothing changes.
                        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
                        {
                            isCSCallStateIdle = false;
                            LogApi.d("V2OIP", "CSCallStateReceiver in isCSCallIncoming set isCSCallIncoming true" );
                            isCSCallIncoming = true;
                            // An empty number still marks the call as ringing and incoming, but
                            // SciCall is not told.
                            if (!TextUtils.isEmpty(number)) {
                                SciCall.notifyCSIncoming(number);
                            }
                        }    
                        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
                        {
                            isCSCallStateIdle = true;
                            LogApi.d("V2OIP", "CSCallStateReceiver in EXTRA_STATE_IDLE set isCSCallIncoming false" );
                            isCSCallIncoming = false;

                            SciCall.notifyCSIdle();
                        }
                        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
                        {
                            isCSCallStateIdle = false;
                            LogApi.d("V2OIP", "CSCallStateReceiver in EXTRA_STATE_OFFHOOK isCSCallIncoming = " + isCSCallIncoming + ", isCSCallHoldVoipFlag = " + isCSCallHoldVoipFlag );
                            // Example: hold flag false, an outgoing call goes off-hook without
                            // ringing, so nothing is sent; an answered incoming call had ringing
                            // set the incoming flag first, so it is reported.
                            if (isCSCallHoldVoipFlag || isCSCallIncoming)
                            {
                                SciCall.notifyCSOffHook();
                            } 
                        }  
                    }
                    
                    LogApi.d("V2OIP", "CSCallStateReceiver isCSCallIncoming = " + isCSCallIncoming);
                    LogApi.d("V2OIP", "CSCallStateReceiver isCSCallStateIdle = " + isCSCallStateIdle);

		    }
	    	}
	    catch(Exception e)
	       {

	       // The exception is logged and swallowed so the broadcast handling still returns
	       // normally.
	       LogApi.e("V2OIP","CSCallStateReceiver exception : " + e.getMessage());
                
	       }


	}

	public static boolean isCSCallStateIdle()
	{
		return isCSCallStateIdle;
	}

	public static void setCSCallHoldVoipFlag(boolean isFlag)
	{
	    LogApi.d("V2OIP", "isCSCallHoldVoip set isCSCallHoldVoipFlag = " + isFlag);
	    isCSCallHoldVoipFlag = isFlag;
	            
	}
    protected static boolean isMonitorCSCallState()
    {
        return ifMonitorCSCallState;
    }
 
    /**
     * Switching this off stops all state tracking, so the flags keep whatever values they last
     * had.
     */
    protected static void setMonitorCSCallState(boolean isMonitorCSCallState)
    {
        ifMonitorCSCallState = isMonitorCSCallState;
    }
}
