/*
 * Holds numeric ids for configuration modules, keys within some of those modules, and value
 * choices for some keys. It also offers generic accessors for single values, array elements and
 * policies. Every method prepends UspSys.getInitialInstanceId() and forwards its arguments to the
 * UspCfg function of the same name, returning that result unchanged. A caller picks the table with
 * the module id, the entry with the key, and for array methods the element with an index.
 * CAAS_CFGID_UOMP (29) is the module that CaasOmpCfg fixes for all of its calls.
 * CAAS_UOMP_CFG_OPEN_CAPABILITY has the same number, 22, as CaasOmpCfg.EN_OMP_CFG_OPEN_CAPABILITY.
 */
package com.huawei.rcs.caassys;

import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

/**
 * 
 * MME mnanger for configure. CAAS CONFIG ID
 */
public class CaasCfg {
    /* ----------------------------------------------------------------------------- */
    /* basic constants */
    // CAAS_CFGID_USIP
    public static final int CAAS_CFGID_USIP = 30;

    // CAAS_CFGID_UOMP
    public static final int CAAS_CFGID_UOMP = 29;

    // CAAS_CFGID_UMEDIA_RMT
    public static final int CAAS_CFGID_UMEDIA_RMT = 10;

    // CAAS_CFGID_UMME
    public static final int CAAS_CFGID_UMME = 40;

    // CAAS_CFGID_USOCK
    public static final int CAAS_CFGID_USOCK = 8;

    // CAAS_UMEDIA_RMT_CFG_NAME_MAX_PORT
    public static final int CAAS_UMEDIA_RMT_CFG_NAME_MAX_PORT = 1;

    // CAAS_UMEDIA_RMT_CFG_NAME_MIN_PORT
    public static final int CAAS_UMEDIA_RMT_CFG_NAME_MIN_PORT = 0;

    // CAAS_USIP_CFG_RANDOMPORT
    public static final int CAAS_USIP_CFG_RANDOMPORT = 12;

    // CAAS_UCFG_TYPE_REG
    public static final int CAAS_UCFG_TYPE_REG = 3;

    // CAAS_UREG_CFG_FLOWTIME
    public static final int CAAS_UREG_CFG_FLOWTIME = 26;
	// CAAS_UREG_CFG_DNS_TYPE
    public static final int CAAS_UREG_CFG_DNS_TYPE = 49;
    
	/**
	 * Four DNS query choices numbered 0 to 3. Each one is a value to store under a key, not a key
	 * itself; choosing the A request, for example, stores 2.
	 */
	public static final int CAAS_UCFG_DNS_QUERY_TYPE_NAPTR_REQ = 0;
	public static final int CAAS_UCFG_DNS_QUERY_TYPE_SRV_REQ   = 1;
	public static final int CAAS_UCFG_DNS_QUERY_TYPE_A_REQ	  = 2;
	public static final int CAAS_UCFG_DNS_QUERY_TYPE_SRVA_REQ  = 3;
	
    // CAAS_USOCK_CFG_TLS_MODE
    public static final int CAAS_USOCK_CFG_TLS_MODE = 17;

    // CAAS_UMME_CFG_PAUSE_MODE
    public static final int CAAS_UMME_CFG_PAUSE_MODE = 0;
    
    /**
     * Key 1 among the CAAS_UMME_CFG keys. The CAAS_UMME_CFG_VIDEO_MODE constants that follow reuse
     * the numbers 0 to 3 as values, so a number alone does not show whether a key or a value is
     * meant.
     */
    public static final int CAAS_UMME_CFG_HME_LOGPATH = 1;

    // CAAS_UMME_CFG_VIDEO_MODE_NONE
    public static final int CAAS_UMME_CFG_VIDEO_MODE_NONE = 0;

    // CAAS_UMME_CFG_VIDEO_MODE_PAD
    public static final int CAAS_UMME_CFG_VIDEO_MODE_PAD = 1;

    // CAAS_UMME_CFG_VIDEO_MODE_CROP
    public static final int CAAS_UMME_CFG_VIDEO_MODE_CROP = 2;

    // CAAS_UMME_CFG_VIDEO_MODE_ORIG
    public static final int CAAS_UMME_CFG_VIDEO_MODE_ORIG = 3;

    // EN_CAAS_UTLS_METHOD_VER1_2
    public static final int EN_CAAS_UTLS_METHOD_VER1_2 = 2;

    // EN_CAAS_UTLS_METHOD_VER1_0
    public static final int EN_CAAS_UTLS_METHOD_VER1_0 = 0;

    // CAAS_UMME_CFG_LOCAL_VIDEO_ENCODE_MODE
    public static final int CAAS_UMME_CFG_LOCAL_VIDEO_ENCODE_MODE = 2;

    // CAAS_UMME_CFG_LOCAL_ASSIST_ENCODE_MODE
    public static final int CAAS_UMME_CFG_LOCAL_ASSIST_ENCODE_MODE = 3;

    // CAAS_UMME_CFG_LOCAL_VIDEO_DISPLAY_MODE
    public static final int CAAS_UMME_CFG_LOCAL_VIDEO_DISPLAY_MODE = 4;

    // CAAS_UMME_CFG_REMOTE_VIDEO_DISPLAY_MODE
    public static final int CAAS_UMME_CFG_REMOTE_VIDEO_DISPLAY_MODE = 5;

    // CAAS_UMME_CFG_LOCAL_ASSIST_DISPLAY_MODE
    public static final int CAAS_UMME_CFG_LOCAL_ASSIST_DISPLAY_MODE = 6;

    // CAAS_UMME_CFG_REMOTE_ASSIST_DISPLAY_MODE
    public static final int CAAS_UMME_CFG_REMOTE_ASSIST_DISPLAY_MODE = 7;

    // CAAS_UMME_CFG_SUPTARS
    public static final int CAAS_UMME_CFG_SUPTARS = 8;
    
    // CAAS_UOMP_CFG_OPEN_CAPABILITY
    public static final int CAAS_UOMP_CFG_OPEN_CAPABILITY = 22;

    /* ----------------------------------------------------------------------------- */
    /**
     * construct
     */
    public CaasCfg() {

    }

    /* ----------------------------------------------------------------------------- */
    /**
     * setPolicy
     */
    public static int setPolicy(int uiModuleId,  int usKey, char chPolicy) {
        // The char policy is handed to UspCfg unchanged. This class attaches no meaning to its
        // possible values.
        return UspCfg.setPolicy(UspSys.getInitialInstanceId(), uiModuleId, usKey, chPolicy);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * setUint
     */
    public static int setUint(int uiModuleId,  int usKey, int uiValue) {
        // A call such as setUint(CAAS_CFGID_USOCK, CAAS_USOCK_CFG_TLS_MODE,
        // EN_CAAS_UTLS_METHOD_VER1_2) writes 2 under key 17 of module 8.
        return UspCfg.setUint(UspSys.getInitialInstanceId(), uiModuleId, usKey, uiValue);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * setString
     */
    public static int setString(int uiModuleId,  int usKey, String strValue) {
        // String counterpart of setUint. Neither the value nor whether the key accepts strings is
        // checked here.
        return UspCfg.setString(UspSys.getInitialInstanceId(), uiModuleId, usKey, strValue);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * getUint
     */
    public static int getUint(int uiModuleId,  int usKey) {
        // Reads back what setUint wrote for the same module and key, always on the initial
        // instance.
        return UspCfg.getUint(UspSys.getInitialInstanceId(), uiModuleId, usKey);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * getString
     */
    public static String getString(int uiModuleId,  int usKey) {
        return UspCfg.getString(UspSys.getInitialInstanceId(), uiModuleId, usKey);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * arraySetUint
     */
    public static int arraySetUint(int uiModuleId,  int usKey, int uiIdx, int uiValue) {
        // uiIdx selects one element of an array-valued key. Range checking of the index, if any,
        // happens inside UspCfg, not here.
        return UspCfg.arraySetUint(UspSys.getInitialInstanceId(), uiModuleId, usKey, uiIdx, uiValue);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * arraySetString
     */
    public static int arraySetString(int uiModuleId,  int usKey, int uiIdx, String strValue) {
        // Same index rule as arraySetUint, writing a string element instead of an integer.
        return UspCfg.arraySetString(UspSys.getInitialInstanceId(), uiModuleId, usKey, uiIdx, strValue);
    }

    /* ----------------------------------------------------------------------------------------------- */
    /**
     * arrayGetUint
     */
    public static int arrayGetUint(int uiModuleId,  int uiKey, int uiIdx) {
        // uiKey plays the same role as usKey in the other methods.
        return UspCfg.arrayGetUint(UspSys.getInitialInstanceId(), uiModuleId, uiKey, uiIdx);
    }

    /* ----------------------------------------------------------------------------------------------- */
    /**
     * arrayGetString
     */
    public static String arrayGetString(int uiModuleId,  int uiKey, int uiIdx) {
        // Reads one string element. An out-of-range index is passed straight to UspCfg.
        return UspCfg.arrayGetString(UspSys.getInitialInstanceId(), uiModuleId, uiKey, uiIdx);
    }
}
