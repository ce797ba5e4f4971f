/*
 * Robolectric tests of MediaApi, covering two paths. Its settings are written into the USP
 * configuration under module 40 of the initial instance and are read back directly through UspCfg,
 * along with CallApi.setPauseMode, which writes into the same module. Camera error messages
 * delivered from the far end are turned into local broadcasts.
 */
package com.huawei.rcs.call;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.beltatra.ygoth.AppTest;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MediaApiTest extends AppTest {

    /**
     * The module that MediaApi and CallApi.setPauseMode write under, as the reads below show.
     */
    private static final int MEDIA_MODULE = 40;

    @Test
    public void mediaSettingsAreStoredForTheMediaModule() {
        MediaApi.setConfigInt(MediaApi.MEDIA_CFG_ALOGLEVEL, 3);
        MediaApi.setConfigString(MediaApi.MEDIA_CFG_HME_LOGPATH, "/sdcard/hme");
        CallApi.setPauseMode(1);

        int instance = UspSys.getInitialInstanceId();
        assertEquals(3, UspCfg.getUint(instance, MEDIA_MODULE, MediaApi.MEDIA_CFG_ALOGLEVEL));
        assertEquals("/sdcard/hme", UspCfg.getString(instance, MEDIA_MODULE, MediaApi.MEDIA_CFG_HME_LOGPATH));
        assertEquals(1, UspCfg.getUint(instance, MEDIA_MODULE, MediaApi.MEDIA_CFG_PAUSE_MODE));
    }

    @Test
    public void cameraErrorsAreBroadcast() {
        final List<Intent> broadcasts = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(MediaApi.MEDIA_EVENT_CAMERA_ERROR));
        // A type 63 message with the error code in field 0 becomes a MEDIA_EVENT_CAMERA_ERROR
        // broadcast that carries the code as MEDIA_PARAM_RESULT.
        UspMessage cameraError = new UspMessage(UspSys.getInitialInstanceId(), 63, 0, 0, 0);
        cameraError.addUint(0, MediaApi.MEDIA_CAMERA_ERR_DECODER);
        FarEnd.deliver(cameraError);
        // This message has the same type but a last argument of 5 and no fields; it yields no
        // broadcast, so only one broadcast arrives.
        FarEnd.deliver(new UspMessage(UspSys.getInitialInstanceId(), 63, 0, 0, 5));
        idle();

        assertEquals(1, broadcasts.size());
        assertEquals(MediaApi.MEDIA_CAMERA_ERR_DECODER, broadcasts.get(0).getIntExtra(MediaApi.MEDIA_PARAM_RESULT, -1));
    }
}
