/*
 * Stand-in for the calling SDK's application base class (com.huawei.rcs): starts the stand-in
 * engine when the process starts, with the application context for its broadcasts and
 * UspOsAndroid as its operating-system layer.
 */
package com.huawei.rcs;

import android.app.Application;
import android.content.Context;

import com.huawei.rcs.login.LoginApi;
import com.huawei.usp.UspSys;
import com.huawei.uspos.android.UspOsAndroid;

public class RCSApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        UspSys.init(new UspOsAndroid(this));
        LoginApi.init();
    }
}
