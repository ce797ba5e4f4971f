/*
 * Robolectric test that UspOsAndroid.sendMessage, called from a background thread, queues a
 * message and that the callback registered with UspSys for that module receives it on the main
 * looper. The test joins the thread before idling the main looper, so delivery can only happen
 * during that idle call.
 */
package com.huawei.uspos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UspOsAndroidTest {

    @Test
    public void messagesFromAnyThreadReachTheirModuleOnTheMainThread() throws Exception {
        final UspOsAndroid os = new UspOsAndroid(RuntimeEnvironment.getApplication());
        final UspMessage message = new UspMessage(UspSys.getInitialInstanceId(), 99, 0, 0, 1);
        // Arrays let the callback and the thread store results that the test reads after join.
        final Object[] received = new Object[2];
        // Starts at -1, so a send that never ran stays visible.
        final int[] queued = {-1};
        UspSys.registerCallBack(99, new UspSysCb() {
            @Override
            public int onRecvMsg(UspMessage uspMsg) {
                received[0] = uspMsg;
                received[1] = Looper.myLooper();
                return 0;
            }
        });

        Thread engine = new Thread(new Runnable() {
            @Override
            public void run() {
                queued[0] = os.sendMessage(99, message);
                // No callback is registered for module 98, so this send must not reach module 99's
                // callback.
                os.sendMessage(98, message);
            }
        });
        engine.start();
        engine.join();
        // Delivery waits in the main looper's queue, so nothing arrives until this idle call.
        shadowOf(Looper.getMainLooper()).idle();

        // sendMessage returned 0 when it queued the message.
        assertEquals(0, queued[0]);
        assertSame(message, received[0]);
        assertSame(Looper.getMainLooper(), received[1]);
        // No library path was set on this instance, so getLibPath returns null.
        assertNull(os.getLibPath());
    }
}
