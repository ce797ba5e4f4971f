/*
 * Stand-in for the calling SDK's system API (com.huawei.rcs.system): the TLS helper and DM version
 * are only recorded, the phone helpers do their work.
 */
package com.huawei.rcs.system;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.rcs.tls.DefaultTlsHelper;
import com.huawei.sci.SciLog;

import java.util.Locale;

public final class SysApi {

    private SysApi() {
    }

    public static void loadTls(DefaultTlsHelper tlsHelper) {
        SciLog.logApi("SysApi", "loadTls " + tlsHelper.getClass().getName());
    }

    public static void setDMVersion(String version) {
        SciLog.logApi("SysApi", "setDMVersion " + version);
    }

    public static final class PhoneUtils {

        private PhoneUtils() {
        }

        /**
         * mm:ss, or h:mm:ss from one hour on.
         */
        public static String getCallDurationTime(int seconds) {
            int hours = seconds / 3600;
            int minutes = seconds % 3600 / 60;
            if (hours > 0) {
                return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
            }
            return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
        }

        public static boolean isSimCardReady(Context context) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager != null
                    && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
    }
}
