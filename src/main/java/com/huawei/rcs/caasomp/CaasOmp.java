/*
 * Connects the native OMP layer to Android local broadcasts. init starts the layer. initSetBack
 * stores a LocalBroadcastManager and registers sysCallback. The callback turns each received
 * message with code 200 into a broadcast whose extras carry the message's fields. sendSelfOpenMsg
 * allocates a resource and sends an outgoing message carrying the business type. sendOmpBroadCast
 * frees the received message's source resource after broadcasting it. broadcastManager is static
 * shared state that sendOmpBroadCast uses without a null check, so initSetBack must run before the
 * first message arrives, or the broadcast throws NullPointerException.
 */
package com.huawei.rcs.caasomp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspOmp;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

/**
 * OMP API
 */
public class CaasOmp {
    /* ----------------------------------------------------------------------------- */
    /* basic constants */

    // default priority of OMP plugin
    public static final int OMP_DFT_PRIORITY = 110;
    // self open message of OMP
    public static final String BROADCAST_OMP_SELFOPEN_MSG = "com.huawei.rcs.caasomp.CaasOmp.BROADCAST_OMP_SELFOPEN_MSG";

    /**
     * Extra keys written by sendOmpBroadCast, which receivers use to read the fields back. The
     * body is stored as a String and the other four as ints.
     */
    public static final String PARAM_OMP_SELFOPEN_BUSI_TYPE = "business_type";
    public static final String PARAM_OMP_SELFOPEN_RETCODE = "result_code";
    public static final String PARAM_OMP_SELFOPEN_MSGID = "message_id";
    public static final String PARAM_OMP_SELFOPEN_MSGBODY_LEN = "message_body_len";
    public static final String PARAM_OMP_SELFOPEN_MSGBODY = "message_body";

    // local broadcast manager for OMP notifications
    private static LocalBroadcastManager broadcastManager = null;

    /* ----------------------------------------------------------------------------- */
    /**
     * construct
     */
    public CaasOmp() {
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * init OMP
     */
    public static void init() {
        SciLog.logApi("CaasOmp", "CaasOmp init.");
        UspOmp.initial();
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * init Set Back
     * 
     * @param context
     */
    public static void initSetBack(Context context) {
        // A later call replaces the manager that every later broadcast uses.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // The manager is assigned before the callback is registered, so a message delivered right
        // after registration already finds a manager to broadcast through.
        UspOmp.setCallback(sysCallback);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * callback, omp Callback
     */
    private static UspSysCb sysCallback = new UspSysCb() {
        @Override
        public final int onRecvMsg(UspMessage uspMsg) {
            SciLog.i("CaasOmp", "ompOnRecvMsg uspMsg.getMsg() = " + uspMsg.getMsg());
            // Only code 200 is forwarded. Any other code is logged as an error and dropped. The
            // method returns 0 in both cases, so the native side cannot tell the two apart from
            // the return value.
            switch (uspMsg.getMsg()) {
            case 200:
                // This call also frees the message's source resource, so nothing else should free
                // that id again.
                sendOmpBroadCast(uspMsg, CaasOmp.BROADCAST_OMP_SELFOPEN_MSG);
                break;
            default:
                SciLog.e("CaasOmp", "ompOnRecvMsg undeal msg " + uspMsg.getMsg());
                break;
            }
            return 0;
        }
    };
    
    /* ----------------------------------------------------------------------------- */
    /**
     * destructor
     */
    public static void destroy() {
        UspOmp.destroy();
    }
    
    /* ----------------------------------------------------------------------------- */
    /**
     * addPlugin
     */
    public static int addPlugin(int uiPriority) {
        SciLog.logApi("CaasOmp", "CaasOmp addPlugin uiPriority:" + uiPriority);
        return UspOmp.loginAddPlugin(uiPriority);
    }
    
    /* ----------------------------------------------------------------------------- */
    /**
     * rmvPlugin
     */
    public static int rmvPlugin(int uiPriority) {
        SciLog.logApi("CaasOmp", "CaasOmp rmvPlugin uiPriority:" + uiPriority);
        return UspOmp.loginRmvPlugin(uiPriority);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * close
     */
    public int close() {
        // Always returns 0 and releases nothing, including the resource whose id is stored in
        // iOmpId.
        return 0;
    }


    /* ----------------------------------------------------------------------------- */
    private int iOmpId = 0;

    /**
     * send a self open message for the given business type
     */
    public int sendSelfOpenMsg(int iBusinessType, int iSrcResId) {
        // allocate a new usp resource
        iOmpId = UspOmp.objAlloc(UspSys.getInitialInstanceId(), iSrcResId);
        // iOmpId is overwritten on every call, so an instance keeps only its most recent
        // allocation.
        SciLog.logApi("CaasOmp", "sendSelfOpenMsg: this.iOmpId = " + iOmpId);

        // send message
        UspMessage uspMessage = new UspMessage(UspSys.getInitialInstanceId(), 69,
                iSrcResId, iOmpId, 10);

        // Field 2 carries the business type, and sendOmpBroadCast reads the business type from
        // field 2 of a received message. The send result is returned unchanged; the reply arrives
        // separately through sysCallback.
        uspMessage.addUint(2, iBusinessType);
        return uspMessage.send();
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * broadcast a received OMP message
     */
    public static int sendOmpBroadCast(UspMessage uspMsg, String strAction) {

        Intent intent = new Intent(strAction);
        int iSrcResId = uspMsg.getSrcResId();
        int iRetCode = uspMsg.getUint(0, 0);
        // The destination resource id is exposed to receivers as the message id (message_id).
        int iCookie = uspMsg.getDstResId();
        int iBusiNessType = uspMsg.getUint(2, 0);
        int iMsgBodyLen = uspMsg.getUint(4, 0);
        String strMsgBody = uspMsg.getString(3);

        SciLog.logNty("CaasOmp", "mOnRecvOmpMsg: iCookie = " + iCookie + ", iRetCode = " + iRetCode + ", iBusiNessType = " + iBusiNessType);
        intent.putExtra(CaasOmp.PARAM_OMP_SELFOPEN_BUSI_TYPE, iBusiNessType);
        intent.putExtra(CaasOmp.PARAM_OMP_SELFOPEN_RETCODE, iRetCode);
        intent.putExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGID, iCookie);
        intent.putExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGBODY_LEN, iMsgBodyLen);
        intent.putExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGBODY, strMsgBody);

        broadcastManager.sendBroadcast(intent);
        // Only positive ids are freed. A message whose source id is 0 is still broadcast, but
        // nothing is released for it.
        if (iSrcResId > 0) {
            /* free resouce id  */
            UspOmp.objFree(iSrcResId);
        }
        return 0;
    }
}
