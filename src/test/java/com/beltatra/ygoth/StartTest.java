/*
 * Checks the state after a plain start: the application class in use, the plugin registered under
 * OpenVideo, and the server settings that are already written to the library config before any
 * login.
 */
package com.beltatra.ygoth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltatra.ygoth.caas.OpenVideo;
import com.beltatra.ygoth.caas.OpenVideoApplication;
import com.huawei.rcs.caasomp.CaasOmpCfg;
import com.huawei.rcs.login.LoginApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void appStartsWithThePluginAndTheServerSettings() {
        startApp();

        assertTrue(RuntimeEnvironment.getApplication() instanceof OpenVideoApplication);
        assertTrue(plugin instanceof OpenVideo);
        // Config slots are read by the same indexes and key the application writes to; the test
        // ties those slots to the expected server values and port.
        assertEquals("omp01h.caas.ais.co.th", CaasOmpCfg.getString(0));
        assertEquals(443, CaasOmpCfg.getUint(1));
        assertEquals("dms01h.caas.ais.co.th", LoginApi.getConfig(1, Integer.MAX_VALUE));
    }
}
