/*
 * Names the keys and values of the OMP configuration module and reads and writes that module's
 * entries. Each of the four accessors forwards to UspCfg with the initial instance id and
 * CaasCfg.CAAS_CFGID_UOMP, so callers supply only a key and, for setters, a value. Some key
 * constants share a number with others in this class. For example, EN_OMP_CFG_URL and
 * EN_OMP_CFG_QUERY_PASSWORD are both 6, and EN_OMP_CFG_METHOD_DELETE and EN_OMP_CFG_METHOD_TYPE
 * are both 5. A raw number passed to these accessors therefore cannot be traced back to a single
 * constant. The resolution values 0, 1 and 2 are values to store, not keys.
 */
package com.huawei.rcs.caasomp;

import com.huawei.rcs.caassys.CaasCfg;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

/**
 * 
 * OMP mnanger for configure. uomp cfg
 */
public class CaasOmpCfg {
    /* ----------------------------------------------------------------------------- */
    /* basic constants */
    // server ip
    public static final int EN_OMP_CFG_SERVER_IP = 0;

    // server port
    public static final int EN_OMP_CFG_SERVER_PORT = 1;

    // app Key
    public static final int EN_OMP_CFG_APP_KEY = 2;

    // user name
    public static final int EN_OMP_CFG_USER_NAME = 3;

    // password
    public static final int EN_OMP_CFG_PASSWORD = 4;

    // EN_OMP_CFG_MODIFY_PASSWORD
    public static final int EN_OMP_CFG_MODIFY_PASSWORD = 5;

    // EN_OMP_CFG_URL
    public static final int EN_OMP_CFG_URL = 6;

    // EN_OMP_CFG_BODY
    public static final int EN_OMP_CFG_BODY = 7;

    // EN_OMP_CFG_SELFOPEN_TIMEOUT
    public static final int EN_OMP_CFG_SELFOPEN_TIMEOUT = 8;

    // query multi Info
    public static final int EN_OMP_CFG_QUERY_MULTI_INFO = 9;

    // EN_OMP_CFG_APPLY_OPEN_CAPABILITY
    public static final int EN_OMP_CFG_APPLY_OPEN_CAPABILITY = 10;

    // EN_OMP_CFG_QUERY_OPEN_CAPABILITY
    public static final int EN_OMP_CFG_QUERY_OPEN_CAPABILITY = 11;

    // EN_OMP_CFG_QUERY_PASSWORD
    public static final int EN_OMP_CFG_QUERY_PASSWORD = 6;

    // EN_OMP_CFG_CANCEL_APPUSER
    public static final int EN_OMP_CFG_CANCEL_APPUSER = 3;

    // EN_OMP_CFG_REG_APPUSER
    public static final int EN_OMP_CFG_REG_APPUSER = 2;

    // EN_OMP_CFG_REG_MULTIVIDEO
    public static final int EN_OMP_CFG_REG_MULTIVIDEO = 7;

    // EN_OMP_CFG_SERVER_SPARE_IP1
    public static final int EN_OMP_CFG_SERVER_SPARE_IP1 = 11;

    // EN_OMP_CFG_RESET_PASSWORD
    public static final int EN_OMP_CFG_RESET_PASSWORD = 4;

    // EN_OMP_CFG_GET_PICCODE
    public static final int EN_OMP_CFG_GET_PICCODE = 0;

    // EN_OMP_CFG_GET_SMSCODE
    public static final int EN_OMP_CFG_GET_SMSCODE = 1;

    // EN_OMP_CFG_SERVER_SPARE_IP0
    public static final int EN_OMP_CFG_SERVER_SPARE_IP0 = 9;

    // EN_OMP_CFG_SERVER_SPARE_PORT0
    public static final int EN_OMP_CFG_SERVER_SPARE_PORT0 = 10;

    // EN_OMP_CFG_CANCEL_MULTIVIDEO
    public static final int EN_OMP_CFG_CANCEL_MULTIVIDEO = 8;

    // EN_OMP_CFG_SERVER_SPARE_PORT1
    public static final int EN_OMP_CFG_SERVER_SPARE_PORT1 = 12;

    // EN_OMP_CFG_SERVER_SPARE_IP2
    public static final int EN_OMP_CFG_SERVER_SPARE_IP2 = 13;

    // EN_OMP_CFG_SERVER_SPARE_PORT2
    public static final int EN_OMP_CFG_SERVER_SPARE_PORT2 = 14;

    // EN_OMP_CFG_METHOD_DELETE
    public static final int EN_OMP_CFG_METHOD_DELETE = 5;

    // EN_OMP_CFG_METHOD_GET
    public static final int EN_OMP_CFG_METHOD_GET = 1;

    // EN_OMP_CFG_METHOD_POST
    public static final int EN_OMP_CFG_METHOD_POST = 3;

    // EN_OMP_CFG_METHOD_PUT
    public static final int EN_OMP_CFG_METHOD_PUT = 4;

    // EN_OMP_CFG_METHOD_TYPE
    public static final int EN_OMP_CFG_METHOD_TYPE = 5;

    // EN_OMP_CFG_MAX_CONF_PARTICIPANT
    public static final int EN_OMP_CFG_MAX_CONF_PARTICIPANT = 17;

    // EN_OMP_CFG_MAX_CONF_HDVIDEO_PARTICIPANT
    public static final int EN_OMP_CFG_MAX_CONF_HDVIDEO_PARTICIPANT = 18;

    // EN_OMP_CFG_MAX_CONF_HDVIDEO_PORT
    public static final int EN_OMP_CFG_MAX_CONF_HDVIDEO_PORT = 19;

    // EN_OMP_CFG_RESOLUTION
    public static final int EN_OMP_CFG_RESOLUTION = 20;

    // EN_OMP_CFG_OPEN_CAPABILITY
    public static final int EN_OMP_CFG_OPEN_CAPABILITY = 22;
    
    // EN_OMP_CFG_RATE_ID
    public static final int EN_OMP_CFG_RATE_ID = 21;

    // EN_OMP_CFG_USER_TYPE
    public static final int EN_OMP_CFG_USER_TYPE = 23;

    // EN_OMP_CFG_HARDWARE_ACCELERATION
    public static final int EN_OMP_CFG_HARDWARE_ACCELERATION = 25;

    // EN_OMP_CFG_RESOLUTION_DEFAULT
    public static final int EN_OMP_CFG_RESOLUTION_DEFAULT = 0; // （默认采用服务器的分辨率为发送码流的分辨率）

    // EN_OMP_CFG_RESOLUTION_720P
    public static final int EN_OMP_CFG_RESOLUTION_720P = 1; // （发送码流的分辨率为720P）

    // EN_OMP_CFG_RESOLUTION_1080P
    public static final int EN_OMP_CFG_RESOLUTION_1080P = 2; // （发送码流的分辨率为1080P）
    
    /* ----------------------------------------------------------------------------- */
    /**
     * construct
     */
    public CaasOmpCfg() {

    }

    /* ----------------------------------------------------------------------------- */
    /**
     * setUint
     */
    public static int setUint(int usKey, int uiValue) {
        // Same as CaasCfg.setUint with CaasCfg.CAAS_CFGID_UOMP as the module, and the UspCfg
        // result code is returned unchanged. For example, setUint(EN_OMP_CFG_RESOLUTION,
        // EN_OMP_CFG_RESOLUTION_720P) writes 1 under key 20 of module 29.
        return UspCfg.setUint(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_UOMP, usKey, uiValue);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * setString
     */
    public static int setString(int usKey, String strValue) {
        // The string is passed through as given. Nothing here checks that the key holds a string
        // or that strValue is non-null; that is left to UspCfg.
        return UspCfg.setString(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_UOMP, usKey, strValue);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * getUint
     */
    public static int getUint(int usKey) {
        // Reads from the same module and instance that setUint writes. What comes back for a key
        // never set is decided by UspCfg, not here.
        return UspCfg.getUint(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_UOMP, usKey);
    }

    /* ----------------------------------------------------------------------------- */
    /**
     * getString
     */
    public static String getString(int usKey) {
        // String counterpart of getUint for the OMP module. It returns UspCfg's result directly,
        // with no default or conversion applied.
        return UspCfg.getString(UspSys.getInitialInstanceId(), CaasCfg.CAAS_CFGID_UOMP, usKey);
    }
}
