/*
 * Stand-in for the calling SDK's log API (com.huawei.rcs.log): writes to android.util.Log. The
 * engine keeps no log files here, so there is no last log to copy.
 */
package com.huawei.rcs.log;

import android.util.Log;

public final class LogApi {

    private LogApi() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void copyLastLog() {
        Log.d("LogApi", "copyLastLog: the engine keeps no log file to copy");
    }
}
