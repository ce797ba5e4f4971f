/*
 * Stand-in for the calling SDK's sign-in API (com.huawei.rcs.login). The CaaS server cannot be
 * had: login connects at once and logout ends the sign-in, each broadcast as a status change, and
 * the far end can drop the sign-in. The configuration keeps its values.
 */
package com.huawei.rcs.login;

import android.content.Intent;

import com.huawei.rcs.call.CallApi;

import java.util.HashMap;
import java.util.Map;

public final class LoginApi {

    public static final int STATUS_LOGGED_OUT = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_DISCONNECTED = 2;

    private static final Map<String, String> config = new HashMap<String, String>();

    private static int status = STATUS_LOGGED_OUT;

    private LoginApi() {
    }

    /**
     * Process start: signed out.
     */
    public static void init() {
        status = STATUS_LOGGED_OUT;
    }

    public static int setConfig(int key, int subKey, String value) {
        config.put(key + "/" + subKey, value);
        return 0;
    }

    public static String getConfig(int key, int subKey) {
        return config.get(key + "/" + subKey);
    }

    public static int login(UserInfo userInfo, LoginCfg loginCfg) {
        changeStatus(STATUS_CONNECTED, null);
        return 0;
    }

    public static int logout() {
        changeStatus(STATUS_LOGGED_OUT, null);
        return 0;
    }

    public static boolean isConnected() {
        return status == STATUS_CONNECTED;
    }

    /**
     * Sets the sign-in status and broadcasts the change; a null reason is left out.
     */
    public static void changeStatus(int newStatus, Integer reason) {
        Intent intent = new Intent("com.huawei.rcs.login.STATUS_CHANGED");
        intent.putExtra("old_status", status);
        intent.putExtra("new_status", newStatus);
        if (reason != null) {
            intent.putExtra("reason", reason.intValue());
        }
        status = newStatus;
        CallApi.broadcast(intent);
    }
}
