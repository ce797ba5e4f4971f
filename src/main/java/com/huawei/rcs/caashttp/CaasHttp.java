/*
 * Wraps a lower-level HTTP stack (UspHttp) for Android callers. The static initial method must run
 * first: it registers the shared callback and stores the LocalBroadcastManager that every incoming
 * message is sent through. Each instance allocates one stack object for a resource id and passes
 * outgoing messages to it until close frees it. Messages coming back from the stack reach the
 * callback, are copied into a CaasMessage and sent as local broadcasts carrying a destination-id
 * cookie. Stack-wide settings go through the static setConfigString method, independent of any
 * instance.
 */
package com.huawei.rcs.caashttp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.caassys.CaasMessage;
import com.huawei.rcs.caassys.CaasMessageHandle;
import com.huawei.rcs.caassys.CaasUspMessageHandle;
import com.huawei.sci.SciLog;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspHttp;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

/**
 *
 * Provide the HTTP transfer interface.
 *
 * It can be used to manage the HTTP connection of a client and send or receive
 * HTTP related packets.
 *
 */
public class CaasHttp {

	/** < HTTP message type - HTTP Request message or HTTP Response message */
	public static final int HTTP_MSG_REQ = 0;

	/** < HTTP message type - Send Next body data notification */
	public static final int HTTP_MSG_NEXT_DATA = 1;

	/** < HTTP message type - Http response message from http engine to stack */
	public static final int HTTP_MSG_RSP = 2;

	/** < HTTP message type - Connect message, for connect to http engine */
	public static final int HTTP_MSG_CONNECT = 3;

	// HTTP Transfer type
	public static final int HTTP_TRANSTYPE_HTTP = 0;
	public static final int HTTP_TRANSTYPE_HTTPS = 1;

	// Http Authentication type
	public static final int HTTP_AUTHEN_WWW = 0;
	public static final int HTTP_AUTHEN_PROXY = 1;
	public static final int HTTP_AUTHEN_NONE = 2;

	// Http method
	public static final int HTTP_METHOD_OPTIONS = 0;
	public static final int HTTP_METHOD_GET = 1;
	public static final int HTTP_METHOD_HEAD = 2;
	public static final int HTTP_METHOD_POST = 3;
	public static final int HTTP_METHOD_PUT = 4;
	public static final int HTTP_METHOD_DEL = 5;
	public static final int HTTP_METHOD_TRACE = 6;
	public static final int HTTP_METHOD_CONN = 7;

	// Http content type
	public static final int CONTENTTYPE_DISC_TEXT = 0;
	public static final int CONTENTTYPE_DISC_IMAGE = 1;
	public static final int CONTENTTYPE_DISC_AUDIO = 2;
	public static final int CONTENTTYPE_DISC_VIDEO = 3;
	public static final int CONTENTTYPE_DISC_APP = 4;
	public static final int CONTENTTYPE_COMP_MSG = 5;
	public static final int CONTENTTYPE_COMP_MULTI = 6;

	// Http content subtype
	public static final int SUBCONTENTTYPE_PLAIN = 0;
	public static final int SUBCONTENTTYPE_HTTP = 1;
	public static final int SUBCONTENTTYPE_OCTET_STRM = 2;
	public static final int SUBCONTENTTYPE_XML = 3;
	public static final int SUBCONTENTTYPE_AUTH_POLICY_XML = 4;
	public static final int SUBCONTENTTYPE_XCAP_EL_XML = 5;
	public static final int SUBCONTENTTYPE_XCAP_ATT_XML = 6;
	public static final int SUBCONTENTTYPE_XCAP_NS_XML = 7;
	public static final int SUBCONTENTTYPE_XCAP_ERR_XML = 8;
	public static final int SUBCONTENTTYPE_XCAP_CAPS_XML = 9;
	public static final int SUBCONTENTTYPE_XCAP_DIFF_XML = 10;
	public static final int SUBCONTENTTYPE_RES_LSTS_XML = 11;
	public static final int SUBCONTENTTYPE_RLS_SRV_XML = 12;
	public static final int SUBCONTENTTYPE_OMA_XCAP_DIR_XML = 13;
	public static final int SUBCONTENTTYPE_OMA_DIR_XML = 14;
	public static final int SUBCONTENTTYPE_OMA_VND_XCAP_DIR_XML = 15;
	public static final int SUBCONTENTTYPE_OMA_VND_GRP_USG_LST_XML = 16;
	public static final int SUBCONTENTTYPE_OMA_VND_POC_GRPS_XML = 17;
	public static final int SUBCONTENTTYPE_OMA_VND_PRES_CTT_XML = 18;
	public static final int SUBCONTENTTYPE_OMA_VND_SEARCH_XML = 19;
	public static final int SUBCONTENTTYPE_PIDF_XML = 20;
	public static final int SUBCONTENTTYPE_SOAP_XML = 21;
	public static final int SUBCONTENTTYPE_SYNCML_XML = 22;
	public static final int SUBCONTENTTYPE_DM_XML = 23;
	public static final int SUBCONTENTTYPE_GZIP = 24;
	public static final int SUBCONTENTTYPE_HTTP_FT_XML = 25;
	public static final int SUBCONTENTTYPE_XCAP_UT_XML = 26;
	public static final int SUBCONTENTTYPE_X_WWW_FORM_URLENCODED_XML = 27;
	public static final int SUBCONTENTTYPE_FORM_DATA = 28;
	public static final int SUBCONTENTTYPE_XCAP_PUBGRP_XML = 29;
	public static final int SUBCONTENTTYPE_XCAP_GRP_SEARCH_XML = 30;
	public static final int SUBCONTENTTYPE_XCAP_PRV_EAB_XML = 31;
	public static final int SUBCONTENTTYPE_IMAGE_JPEG = 32;
	public static final int SUBCONTENTTYPE_IMAGE_GIF = 33;
	public static final int SUBCONTENTTYPE_IMAGE_BMP = 34;
	public static final int SUBCONTENTTYPE_IMAGE_PNG = 35;
	public static final int SUBCONTENTTYPE_AUDIO_AMR = 36;
	public static final int SUBCONTENTTYPE_VIDEO_MPEG = 37;
	public static final int SUBCONTENTTYPE_VIDEO_3GP = 38;
	public static final int SUBCONTENTTYPE_VIDEO_3G2 = 39;
	public static final int SUBCONTENTTYPE_VIDEO_3GPP = 40;
	public static final int SUBCONTENTTYPE_VIDEO_TS = 41;
	public static final int SUBCONTENTTYPE_VIDEO_MP4 = 42;
	public static final int SUBCONTENTTYPE_VIDEO_WEBM = 43;
	public static final int SUBCONTENTTYPE_VIDEO_WVM = 44;
	public static final int SUBCONTENTTYPE_VIDEO_RM = 45;
	public static final int SUBCONTENTTYPE_VIDEO_RMVB = 46;
	public static final int SUBCONTENTTYPE_VIDEO_RV = 47;
	public static final int SUBCONTENTTYPE_VIDEO_WMV = 48;
	public static final int SUBCONTENTTYPE_VIDEO_ASF = 49;
	public static final int SUBCONTENTTYPE_VIDEO_MPG = 50;
	public static final int SUBCONTENTTYPE_VIDEO_M4V = 51;
	public static final int SUBCONTENTTYPE_VIDEO_MKV = 52;
	public static final int SUBCONTENTTYPE_VIDEO_AVI = 53;
	public static final int SUBCONTENTTYPE_VIDEO_FLV = 54;
	public static final int SUBCONTENTTYPE_JSON = 55;
	public static final int SUBCONTENTTYPE_EXT = 56;

	// Http need response header
	public static final int HTTP_NEED_RSPHDR_NULL = 0;
	public static final int HTTP_NEED_RSPHDR_ETAG = 1;
	public static final int HTTP_NEED_RSPHDR_DATE = 2;

	// Http date format type
	public static final int HTTP_DATE_LOCAL = 0;
	public static final int HTTP_DATE_UTC = 1;
	public static final int HTTP_DATE_BUTT = 2;

	// HTTP Client Configure Item ID
	public static final int HTTP_IE_METHOD = 0;
	public static final int HTTP_IE_AUTHNAME = 1;
	public static final int HTTP_IE_AUTHPASSWORD = 2;
	public static final int HTTP_IE_REQUESTURI = 3;
	public static final int HTTP_IE_SERVERHOST = 4;
	public static final int HTTP_IE_SERVERADDR = 5;
	public static final int HTTP_IE_HTTPTYPE = 6;
	public static final int HTTP_IE_AUTHTYPE = 7;
	public static final int HTTP_IE_AUTHWITHBODY = 8;
	public static final int HTTP_IE_CONTENTTYPE = 9;
	public static final int HTTP_IE_SUBCONTENTTYPE = 10;
	public static final int HTTP_IE_CONTENTBODY = 11;
	public static final int HTTP_IE_STATCODE = 12;
	public static final int HTTP_IE_USERAGENT = 13;
	public static final int HTTP_IE_ACCESSTOKEN = 14;
	public static final int HTTP_IE_ACCESSMSISDN = 15;
	public static final int HTTP_IE_NONCE = 16;
	public static final int HTTP_IE_PORT = 17;
	public static final int HTTP_IE_SERVER_DOMAIN = 18;
	public static final int HTTP_IE_HEAD_EXTEND = 19;
	public static final int HTTP_IE_AUTHBODY = 20;
	/**
	 * Item IDs run consecutively from 0 to 32, except that no constant is given for 21.
	 */
	public static final int HTTP_IE_ADD_DATE = 22;
	public static final int HTTP_IE_RSPHDR_MASK = 23;
	public static final int HTTP_IE_ETAG = 24;
	public static final int HTTP_IE_DATE = 25;
	public static final int HTTP_IE_CONTENT_LEN = 26;
	public static final int HTTP_IE_ONLY_SENDBODY = 27;
	public static final int HTTP_IE_ADD_SERVERHOST = 28;
	public static final int HTTP_IE_ADD_ACCEPT = 29;
	public static final int HTTP_IE_ADD_CONNECTION = 30;
	public static final int HTTP_IE_ADD_USER_AGENT = 31;
	public static final int HTTP_IE_SUPPORT_204_RSP = 32;
	/**
	 * 0x76 is 118, well outside the 0 to 32 run used by the other item IDs.
	 */
	public static final int HTTP_IE_EXTHDR = 0x76;

	/**
	 * The two action strings are what receivers filter on; the two IE strings are extra keys
	 * inside those intents, and receivers must use these exact strings to read the cookie and the
	 * message.
	 */
	public static final String BROADCAST_HTTP_MSG = "com.huawei.rcs.caashttp.CaasHttp.BROADCAST_HTTP_MSG";
	public static final String BROADCAST_HTTP_CONNECT = "com.huawei.rcs.caashttp.CaasHttp.BROADCAST_HTTP_CONNECT";
	public static final String BROADCAST_MSG_IE_COOKIE = "com.huawei.rcs.http.CaasHttp.BROADCAST_MSG_IE_COOKIE";
	public static final String BROADCAST_MSG_IE_CAASMSG = "com.huawei.rcs.http.CaasHttp.BROADCAST_MSG_IE_CAASMSG";

	/* Configuration module id of the Http stack */
	private static final int HTTP_STACK_MODULE = 8;

	/**
	 * Shared by every instance and by the static callback; it stays null until initial runs, so
	 * broadcasts can only be sent after that call.
	 */
	private static LocalBroadcastManager broadcastManager = null;

	/**
	 * The resource id given to the constructor, passed again on every send so the stack can route
	 * the message.
	 */
	private int resId = 0;
	/**
	 * Handle returned by objAlloc; close resets it to 0, which makes later close calls do nothing.
	 */
	private int objId = 0;

	/**
	 * Initialization of Http stack.
	 *
	 * @param context
	 *            the Android context
	 * @return 0
	 */
	public static int initial(Context context) {
		SciLog.logApi("CaasHttp", "initial");
		// Registers the static callback below, so messages from the HTTP stack are delivered to
		// onRecvMsg and then turned into local broadcasts.
		UspHttp.setCallback(callback);
		broadcastManager = LocalBroadcastManager.getInstance(context);
		return 0;
	}

	/**
	 * Constructor to allocate HTTP stack object.
	 *
	 * @param resId
	 *            HTTP stack resource id
	 *
	 */
	public CaasHttp(int resId) {
		this.resId = resId;
		// The allocation uses the same initial instance id as sendMsg, so later sends reach the
		// object created here.
		this.objId = UspHttp.objAlloc(UspSys.getInitialInstanceId(), this.resId);
	}

	/**
	 * send HTTP message.
	 *
	 * @param msg
	 *            HTTP message(HTTP request or HTTP response)
	 * @return 0
	 */
	public int sendMsg(CaasMessage msg) {
		SciLog.logApi("CaasHttp", "send");
		// Both ids from the constructor are passed along; sendMsg doesn't check objId, so a call
		// after close passes 0.
		CaasMessageHandle.sendMessage(msg, UspSys.getInitialInstanceId(),
				6, resId, objId);
		// The result of the send is not checked; 0 is returned in every case.
		return 0;
	}

	/**
	 * To destroy the allocated HTTP stack object.
	 *
	 * @return 0
	 */
	public int close() {
		SciLog.logApi("CaasHttp", "close");
		// Only ids above zero are passed to objFree. objId is cleared afterwards, so a further
		// call to close frees nothing.
		if (objId > 0) {
			UspHttp.objFree(objId);
			objId = 0;
		}
		return 0;
	}

	/**
	 * Builds a CaasMessage of the given type from the stack message and broadcasts it under the
	 * given action, with the message's destination resource id as the cookie extra; it always
	 * returns 0.
	 */
	private static int broadcastUspMessage(UspMessage uspMsg,
			String broadCastTag, int msgType) {
		Intent intent = new Intent(broadCastTag);
		CaasMessage msg = new CaasMessage(msgType);
		// loopGetter is handed the new message together with a handle wrapping that same message,
		// which is how the fields of uspMsg end up in msg before it is broadcast.
		uspMsg.loopGetter(msg, new CaasUspMessageHandle(msg));

		// The destination resource id lets receivers tell which stack resource the message was
		// addressed to.
		int dstResId = uspMsg.getDstResId();
		intent.putExtra(BROADCAST_MSG_IE_COOKIE, dstResId);
		intent.putExtra(BROADCAST_MSG_IE_CAASMSG, msg);
		// Relies on broadcastManager having been set by initial.
		broadcastManager.sendBroadcast(intent);

		SciLog.logNty("CaasHttp", "BROADCAST_HTTP_MSGv, cookie: " + dstResId);

		return 0;
	}

	/**
	 * Built when the class is initialised, so it already exists by the time initial registers it.
	 */
	private static UspSysCb callback = new UspSysCb() {
		@Override
		public final int onRecvMsg(UspMessage uspMsg) {
			SciLog.i("CaasHttp", "httpOnRecvMsg uspMsg.getMsg() = " + uspMsg.getMsg());
			// Only two stack codes are forwarded: code 2 becomes a BROADCAST_HTTP_MSG intent
			// holding a CaasMessage of type HTTP_MSG_RSP (2), and code 102 becomes a
			// BROADCAST_HTTP_CONNECT intent of type HTTP_MSG_CONNECT (3); for example, a 102
			// arriving for destination resource 5 yields a connect broadcast whose cookie extra is
			// 5.
			switch (uspMsg.getMsg()) {
			case 2:
				broadcastUspMessage(uspMsg, BROADCAST_HTTP_MSG, HTTP_MSG_RSP);
				break;
			case 102:
				broadcastUspMessage(uspMsg, BROADCAST_HTTP_CONNECT, HTTP_MSG_CONNECT);
				break;
			// Any other code is logged as an error and dropped, with no broadcast.
			default:
				SciLog.e("CaasHttp", "httpOnRecvMsg undeal msg " + uspMsg.getMsg());
				break;
			}
			// Returns 0 whether or not the message was forwarded.
			return 0;
		}
	};

	/**
	 * Set Configure Item(String) to HTTP stack module, it including server
	 * address, etc.
	 *
	 * @param eType
	 *            Http configure item ID(HTTP_IE_XXXX)
	 * @param value
	 *            the value of configure item
	 * @return the result of setting the configure item
	 */
	public static int setConfigString(int eType, String value) {
		// Credentials are not written to the log.
		SciLog.logApi("CaasHttp", "setConfigInt type:" + eType + " value:"
				+ (eType == HTTP_IE_AUTHPASSWORD || eType == HTTP_IE_ACCESSTOKEN
						|| eType == HTTP_IE_AUTHBODY ? "******" : value));
		// The configuration object targets module 8 of the initial instance; the result of
		// setString is returned unchanged, so callers see the stack's own status.
		UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), HTTP_STACK_MODULE);
		return cfg.setString(eType, value);
	}
}
