/*
 * Prepares the RCS SDK once per process, before any plugin action: it sets up the audio and video
 * engines, initialises CallApi, loads TLS support, initialises the OMP module and configures the
 * OMP and login servers. It then starts the background service by action, limited to the named
 * package. OpenVideo's login and call code relies on this setup having run.
 */
package com.beltatra.ygoth.caas;

import android.content.Intent;

import com.huawei.rcs.RCSApplication;
import com.huawei.rcs.caasomp.CaasOmp;
import com.huawei.rcs.caasomp.CaasOmpCfg;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.hme.HmeAudio;
import com.huawei.rcs.hme.HmeVideo;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.tls.DefaultTlsHelper;

public class OpenVideoApplication extends RCSApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        HmeAudio.setup(OpenVideoApplication.this);
        HmeVideo.setup(OpenVideoApplication.this);
        CallApi.init(getApplicationContext());
        CallApi.setConfig(5, 65535, "2");

       
        SysApi.loadTls(new DefaultTlsHelper());

        CaasOmp.init();

        // CAAS OMP Server
        CaasOmpCfg.setString(CaasOmpCfg.EN_OMP_CFG_SERVER_IP, "omp01h.caas.ais.co.th");
        CaasOmpCfg.setUint(CaasOmpCfg.EN_OMP_CFG_SERVER_PORT, 443);
        LoginApi.setConfig(1, 2147483647, "dms01h.caas.ais.co.th");
        LoginApi.setConfig(2 , 2147483647, "443");
        SysApi.setDMVersion("V1.0.0.96");
        

        // Start the background service
         startService(new Intent("com.beltatra.ygoth.caas.OpenVideoService").setPackage("com.beltatra.ygoth.caas"));


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
