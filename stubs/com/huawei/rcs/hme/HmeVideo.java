/*
 * Stand-in for the calling SDK's media engine set-up (com.huawei.rcs.hme). The native media engine
 * cannot be had, so set-up only records that it ran.
 */
package com.huawei.rcs.hme;

import android.content.Context;

import com.huawei.sci.SciLog;

public final class HmeVideo {

    private HmeVideo() {
    }

    public static void setup(Context context) {
        SciLog.logApi("HmeVideo", "setup for " + context.getPackageName());
    }
}
