/*
 * Connects the app to the USP media layer in both directions. init stores the application context
 * and registers the static callback. The config setters write integer or string values, keyed by
 * the MEDIA_CFG_ constants, into the UMME config of the initial instance. The callback turns
 * incoming message 0 into a local camera-error broadcast. init must run before any message
 * arrives, because the broadcast needs the stored context.
 */
package com.huawei.rcs.call;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.caassys.CaasCfg;
import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciLog;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

public class MediaApi
{
    public static final String MEDIA_PARAM_RESULT  = "MEDIA_PARAM_RESULT";
    public static final String MEDIA_EVENT_CAMERA_ERROR = "MEDIA_EVENT_CAMERA_ERROR";
    
    //------------------------------------Media parameter type--------------------

    public static final int MEDIA_CFG_PAUSE_MODE   = 0;
    public static final int MEDIA_CFG_HME_LOGPATH    = 1;
    public static final int MEDIA_CFG_REMOTE_VIDEO_DISPLAY_MODE = 5;
    public static final int MEDIA_CFG_ALOGLEVEL    = 10;
    public static final int MEDIA_CFG_VLOGLEVEL    = 11;		//video
    public static final int MEDIA_CFG_CONF_MAX_ENCLEVEL = 12;
    
    public static final int VEDIO_RENDER_LAYER_TOP = 0;
    public static final int VEDIO_RENDER_LAYER_UP = 1;
    public static final int VEDIO_RENDER_LAYER_BOTTOM = 2;
    public static final int VEDIO_RENDER_LAYER_DOWN = 3;

    public static final int TYPE_HISI_CAMERA = 0;
    public static final int TYPE_HISI_ASSIST = 1;
    
    public static final int MEDIA_CAMERA_ERR_CAPTURE = 0;	// 摄像头采集失败
    public static final int MEDIA_CAMERA_ERR_DECODER = 1;	// 摄像头编码器初始化失败
    
    public static final int MEDIA_MAXENCODER_INCONF_720P = 1;

    private static Context appContext;
    
    /**
     * Stores the context before registering the callback, so a message that arrives right after
     * registration can already be broadcast.
     */
    public static void init(Context context)
    {
        appContext = context;
        setCallback(callback);
    }
    
    public static int setCallback(UspSysCb usysCb)
    {
        // The callback is registered under the fixed id 63, and UspSys's return code is handed
        // back to the caller unchanged.
        return UspSys.registerCallBack(63, usysCb);
    }
    
    public static int setConfigInt(int type,int value)
    {
        SciLog.logApi("MediaApi", "setConfigInt type "+type+" value "+value);

        // Each call builds a new UspCfg for the initial instance and the UMME config id, and
        // returns the setter's result code.
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_UMME);
        return cfg.setUint(type, value);
    }

    public static int setConfigString(int type,String val)
    {
        SciLog.logApi("MediaApi", "setConfigString type "+type+" value "+val);

        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_UMME);
        return cfg.setString(type, val);
    }

    /**
     * Field initialiser runs at class load, so the callback exists before init passes it to
     * setCallback.
     */
    private static UspSysCb callback = new UspSysCb()
    {
        @Override
        public int onRecvMsg(UspMessage msg)
        {
            int instan = msg.getUint(0,0); // get first parameter.

            switch (msg.getMsg())
            {
            case 0: // camera error notification
            {
            	Intent intent = new Intent( MEDIA_EVENT_CAMERA_ERROR );
                // The first parameter is passed on unchanged as the MEDIA_PARAM_RESULT integer
                // extra.
                intent.putExtra(MEDIA_PARAM_RESULT,instan );

                // Only receivers registered with LocalBroadcastManager in this process get the
                // event.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                SciLog.logNty("MediaApi", "MEDIA_EVENT_CAMERA_ERROR: result:" + instan);
                break;
            }
            default:
                LogApi.e("MediaApi","recive undefine msg:"+msg.getMsg());
                break;
             }
            // Returns 0 for every message, including unknown ones.
            return 0;
        }
    };
}
