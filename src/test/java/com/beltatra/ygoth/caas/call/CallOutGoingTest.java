/*
 * Tests ACT_CallOutGoing built directly with a Page and the application, without the plugin.
 * initCall takes a number and a video flag and returns the session, or null when the call cannot
 * be placed. Its callback gets callSuccess on a kept result, then the connected event for the call
 * type, then callEnded. A cancel gives cancelSuccess. The tests also show that each instance
 * reports only to the Page it was built with.
 */
package com.beltatra.ygoth.caas.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltatra.ygoth.AppTest;
import com.beltatra.ygoth.Page;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.FarEnd;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class CallOutGoingTest extends AppTest {

    private ACT_CallOutGoing outGoing() {
        // Each call gets its own instance, tied to the shared page unless a test passes another
        // Page.
        return new ACT_CallOutGoing(page, RuntimeEnvironment.getApplication());
    }

    @Test
    public void outgoingCallReportsItsProgressUntilItEnds() {
        LoginApi.login(new UserInfo(), new LoginCfg());
        // The second argument picks the call type; false here gives an audio call.
        CallSession audio = outGoing().initCall("5550199", false);
        idle();
        FarEnd.answer(audio);
        idle();
        FarEnd.hangUp(audio);
        idle();
        // A call placed straight through the call API, with no ACT_CallOutGoing, adds nothing to
        // page's events.
        CallApi.initiateAudioCall("5550198");
        idle();
        CallSession video = outGoing().initCall("5550197", true);
        FarEnd.answer(video);
        idle();

        assertEquals(Arrays.asList("callSuccess", "audioCallSuccess", "callEnded", "callSuccess",
                "videoCallSuccess"), page.events());
        // The first result is kept, so events after callSuccess can arrive on the same callback.
        assertTrue(page.results.get(0).getKeepCallback());
    }

    @Test
    public void cancelEndsTheCallAndAFailedCallReportsAnError() {
        LoginApi.login(new UserInfo(), new LoginCfg());
        ACT_CallOutGoing outGoing = outGoing();
        CallSession session = outGoing.initCall("5550199", false);
        idle();
        outGoing.cancel();
        idle();
        LoginApi.logout();

        // After the logout initCall returns null and reports "2099" with error status, after the
        // earlier call's events.
        assertNull(outGoing().initCall("5550199", false));
        assertEquals(Arrays.asList("callSuccess", "cancelSuccess", "callEnded", "2099"), page.events());
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.results.get(3).getStatus());
        assertEquals(CallSession.STATUS_ENDED, session.getStatus());
    }

    @Test
    public void eachCallReportsToTheCallbackThatPlacedIt() {
        LoginApi.login(new UserInfo(), new LoginCfg());
        outGoing().initCall("5550199", false);
        idle();
        Page secondPage = new Page();
        CallSession second = new ACT_CallOutGoing(secondPage, RuntimeEnvironment.getApplication())
                .initCall("5550198", false);
        FarEnd.answer(second);
        idle();

        assertEquals(Arrays.asList("callSuccess", "audioCallSuccess"), secondPage.events());
        // While the second call goes on, the first instance's callback receives "2099" twice, and
        // the second call's events go only to secondPage.
        assertEquals(Arrays.asList("callSuccess", "2099", "2099"), page.events());
    }
}
