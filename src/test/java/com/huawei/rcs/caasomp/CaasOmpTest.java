/*
 * Robolectric tests of CaasOmp's configuration, plugin and self-open message calls over the USP
 * layer. The configuration test writes through both CaasOmpCfg and CaasCfg and reads back only
 * through CaasCfg. This shows that CaasOmpCfg values live under the CAAS_CFGID_UOMP module and
 * that each array slot is kept apart. The message test sends a self-open request and reads it at
 * FarEnd. It then delivers an answer addressed to the request's resource id, plus a second
 * message, and checks that after initSetBack only the answer becomes a local broadcast.
 */
package com.huawei.rcs.caasomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.beltatra.ygoth.AppTest;
import com.huawei.rcs.caassys.CaasCfg;
import com.huawei.rcs.call.FarEnd;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspOmp;
import com.huawei.usp.UspSys;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class CaasOmpTest extends AppTest {

    @Test
    public void settingsAreReadBack() {
        // CaasOmpCfg takes no module id; the read below finds the value under CAAS_CFGID_UOMP.
        CaasOmpCfg.setUint(CaasOmpCfg.EN_OMP_CFG_RESOLUTION, CaasOmpCfg.EN_OMP_CFG_RESOLUTION_1080P);
        CaasCfg.setString(CaasCfg.CAAS_CFGID_USIP, CaasCfg.CAAS_USIP_CFG_RANDOMPORT, "on");
        CaasCfg.arraySetUint(CaasCfg.CAAS_CFGID_UOMP, CaasOmpCfg.EN_OMP_CFG_SERVER_SPARE_PORT0, 1, 5061);
        CaasCfg.arraySetString(CaasCfg.CAAS_CFGID_UOMP, CaasOmpCfg.EN_OMP_CFG_SERVER_SPARE_IP0, 1, "spare");

        // The 1080P setting reads back as 2.
        assertEquals(2, CaasCfg.getUint(CaasCfg.CAAS_CFGID_UOMP, CaasOmpCfg.EN_OMP_CFG_RESOLUTION));
        // With the module and item ids swapped the lookup finds nothing and reads 0, so the two
        // ids must be passed in this order.
        assertEquals(0, CaasCfg.getUint(CaasOmpCfg.EN_OMP_CFG_RESOLUTION, CaasCfg.CAAS_CFGID_UOMP));
        assertEquals("on", CaasCfg.getString(CaasCfg.CAAS_CFGID_USIP, CaasCfg.CAAS_USIP_CFG_RANDOMPORT));
        assertEquals(5061, CaasCfg.arrayGetUint(CaasCfg.CAAS_CFGID_UOMP, CaasOmpCfg.EN_OMP_CFG_SERVER_SPARE_PORT0, 1));
        // Slot 0 was never written, so it reads 0 while slot 1 keeps 5061.
        assertEquals(0, CaasCfg.arrayGetUint(CaasCfg.CAAS_CFGID_UOMP, CaasOmpCfg.EN_OMP_CFG_SERVER_SPARE_PORT0, 0));
        assertEquals("spare", CaasCfg.arrayGetString(CaasCfg.CAAS_CFGID_UOMP, CaasOmpCfg.EN_OMP_CFG_SERVER_SPARE_IP0, 1));
        // The plain getter does not see the string written into array slot 1, so it returns null.
        assertNull(CaasOmpCfg.getString(CaasOmpCfg.EN_OMP_CFG_SERVER_SPARE_IP0));
    }

    @Test
    public void pluginsAreAddedAndRemovedOnce() {
        // A first add at a priority returns 0 and a repeat returns 1; removal follows the same
        // pattern, 0 and then 1.
        assertEquals(0, CaasOmp.addPlugin(CaasOmp.OMP_DFT_PRIORITY));
        assertEquals(1, CaasOmp.addPlugin(CaasOmp.OMP_DFT_PRIORITY));
        assertEquals(0, CaasOmp.rmvPlugin(CaasOmp.OMP_DFT_PRIORITY));
        assertEquals(1, CaasOmp.rmvPlugin(CaasOmp.OMP_DFT_PRIORITY));
    }

    @Test
    public void selfOpenMessagesGoOutAndComeBackAsBroadcasts() {
        new CaasOmp().sendSelfOpenMsg(7, 3);
        // FarEnd.lastReceived gives the request exactly as it was sent.
        UspMessage sent = FarEnd.lastReceived();
        // Message 10 carries the first argument, 7, in field 2 slot 0, and the second argument, 3,
        // as its source resource id.
        assertEquals(10, sent.getMsg());
        assertEquals(7, sent.getUint(2, 0));
        assertEquals(3, sent.getSrcResId());

        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> broadcasts = new ArrayList<Intent>();
        // The receiver is registered before initSetBack and before delivery, so no broadcast can
        // be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(CaasOmp.BROADCAST_OMP_SELFOPEN_MSG));
        // initSetBack is given the context that the self-open broadcasts are sent through.
        CaasOmp.initSetBack(app);
        // objFree at the end returns 1 for the first object and 0 for the second, which shows the
        // two messages are handled differently.
        int answered = UspOmp.objAlloc(UspSys.getInitialInstanceId(), 0);
        int dropped = UspOmp.objAlloc(UspSys.getInitialInstanceId(), 0);
        // The answer is addressed to the request's destination resource id, which comes back as
        // the broadcast's message id.
        UspMessage answer = new UspMessage(UspSys.getInitialInstanceId(), 69, answered, sent.getDstResId(), 200);
        // Field 0 becomes the return code, field 2 the business type, field 3 the body and field 4
        // the body length, as the extras below show.
        answer.addUint(0, 1);
        answer.addUint(2, 7);
        answer.addString(3, "opened");
        answer.addUint(4, 6);
        FarEnd.deliver(answer);
        // This message has no fields, a zero target and a different last argument, and yields no
        // broadcast.
        FarEnd.deliver(new UspMessage(UspSys.getInitialInstanceId(), 69, dropped, 0, 201));
        // Lets the queued handling of both messages run before the checks.
        idle();

        assertEquals(1, broadcasts.size());
        Intent intent = broadcasts.get(0);
        assertEquals(7, intent.getIntExtra(CaasOmp.PARAM_OMP_SELFOPEN_BUSI_TYPE, -1));
        assertEquals(1, intent.getIntExtra(CaasOmp.PARAM_OMP_SELFOPEN_RETCODE, -1));
        assertEquals(sent.getDstResId(), intent.getIntExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGID, -1));
        assertEquals(6, intent.getIntExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGBODY_LEN, -1));
        assertEquals("opened", intent.getStringExtra(CaasOmp.PARAM_OMP_SELFOPEN_MSGBODY));
        assertEquals(1, UspOmp.objFree(answered));
        assertEquals(0, UspOmp.objFree(dropped));
    }
}
