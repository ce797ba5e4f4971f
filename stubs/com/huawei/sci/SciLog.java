/*
 * Stand-in for the calling SDK's engine log (com.huawei.sci): writes to android.util.Log.
 */
package com.huawei.sci;

import android.util.Log;

public final class SciLog {

    private SciLog() {
    }

    public static void logApi(String tag, String message) {
        Log.i(tag, "API: " + message);
    }

    public static void logNty(String tag, String message) {
        Log.i(tag, "NTY: " + message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
