/*
 * Stand-in for the calling SDK's USP system layer (com.huawei.usp): keeps the module callbacks and
 * the operating-system layer, and hands every message that the engine sends to the callback of its
 * module on the main thread.
 */
package com.huawei.usp;

import com.huawei.sci.SciLog;

import java.util.HashMap;
import java.util.Map;

public final class UspSys {

    private static final int INITIAL_INSTANCE_ID = 1;

    private static final Map<Integer, UspSysCb> callbacks = new HashMap<Integer, UspSysCb>();

    private static UspSysInterface os;

    private UspSys() {
    }

    /**
     * Process start: the engine begins with this operating-system layer, no callbacks and no
     * configuration.
     */
    public static void init(UspSysInterface osInterface) {
        os = osInterface;
        callbacks.clear();
        UspCfg.clear();
        UspOmp.clear();
    }

    public static int getInitialInstanceId() {
        return INITIAL_INSTANCE_ID;
    }

    public static int registerCallBack(int moduleId, UspSysCb callback) {
        callbacks.put(moduleId, callback);
        return 0;
    }

    /**
     * Called on the main thread for every message posted through the operating-system layer.
     */
    public static int driveMsg(int moduleId, Object message) {
        UspSysCb callback = callbacks.get(moduleId);
        if (callback == null || !(message instanceof UspMessage)) {
            SciLog.e("UspSys", "driveMsg: no callback for module " + moduleId);
            return 1;
        }
        return callback.onRecvMsg((UspMessage) message);
    }

    /**
     * The engine's side: posts a message to the application through the operating-system layer.
     */
    public static int sendToApp(UspMessage message) {
        return os.sendMessage(message.moduleId, message);
    }
}
