/*
 * Tests sign-in through the plugin. It checks what login writes into the library config, how a
 * country code is validated, where later events are sent, how a dropped sign-in is reported, and
 * that signing in again after a logout or a drop does not double the event listeners. Login
 * replies first with "0" on a kept callback and then sends later events, such as loginSuccess and
 * incoming calls, on that same callback.
 */
package com.beltatra.ygoth.caas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltatra.ygoth.AppTest;
import com.beltatra.ygoth.Page;
import com.huawei.rcs.caasomp.CaasOmpCfg;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.FarEnd;
import com.huawei.rcs.login.LoginApi;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class SignInTest extends AppTest {

    @Before
    public void start() {
        startApp();
    }

    @Test
    public void loginConnectsAndLogoutEndsTheSignIn() throws Exception {
        signIn();

        assertEquals(Arrays.asList("0", "loginSuccess"), page.events());
        // The callback is kept after "0", which is what allows later events to arrive on the
        // login's callback.
        assertTrue(page.results.get(0).getKeepCallback());
        assertEquals("none", page.json(1).getString("reason"));
        // The stored number is the country code joined with the number; here "+66" and "5550100"
        // make "+665550100".
        assertEquals("+665550100", CaasOmpCfg.getString(3));
        assertEquals("secret", CaasOmpCfg.getString(4));
        assertEquals("app-key", CaasOmpCfg.getString(2));
        assertTrue(LoginApi.isConnected());

        exec("logout", "[]");

        assertEquals(Arrays.asList("0", "loginSuccess", "OK", "logoutSuccess"), page.events());
        assertFalse(LoginApi.isConnected());
    }

    @Test
    public void countryCodeIsAPlusOrDigitAndAtMostFourDigits() throws Exception {
        // One code has a letter after its first character and the other has five digits after the
        // plus; both break the rule in the test name.
        for (String countryCode : new String[] {"6a", "+12345"}) {
            Page rejected = new Page();
            // Each rejected attempt uses its own Page so its results are checked in isolation from
            // the shared page.
            plugin.execute("login", new JSONArray(Arrays.asList(countryCode, "5550101", "secret", "app-key")), rejected);
            idle();

            // A bad country code yields one error result, "1004", that is not kept, and nothing is
            // connected or written to config slot 3.
            assertEquals(countryCode, Arrays.asList("1004"), rejected.events());
            assertFalse(rejected.results.get(0).getKeepCallback());
            assertFalse(LoginApi.isConnected());
            assertNull(CaasOmpCfg.getString(3));
        }

        // Without the plus, the code is still joined as it stands: "66" with "5550100" gives
        // "665550100".
        exec("login", "[\"66\", \"5550100\", \"secret\", \"app-key\"]");
        assertEquals(Arrays.asList("0", "loginSuccess"), page.events());
        assertEquals("665550100", CaasOmpCfg.getString(3));
    }

    @Test
    public void loginCallBackPointsLaterEventsAtTheLogin() throws Exception {
        signIn();
        Page callPage = new Page();
        plugin.execute("initAudioCall", new JSONArray("[\"5550199\", \"5550100\"]"), callPage);
        // loginCallBack is called with a fresh Page of its own; its effect shows in the fact that
        // the connected event goes to the login's page and not to callPage.
        plugin.execute("loginCallBack", new JSONArray(), new Page());
        FarEnd.answer(CallApi.getForegroudCallSession());
        idle();

        // callPage receives only the call's "OK"; audioCallSuccess goes to the login callback.
        assertEquals(Arrays.asList("OK"), callPage.events());
        assertEquals(Arrays.asList("0", "loginSuccess", "audioCallSuccess"), page.events());
    }

    @Test
    public void droppedSignInIsReportedWithItsReason() throws Exception {
        signIn();

        // Drop reasons 1 and 99 map to "connect error" and "unknown" in the two events that follow
        // login's two results.
        FarEnd.dropSignIn(1);
        idle();
        FarEnd.dropSignIn(99);
        idle();

        assertEquals("loginDisconnected", Page.event(page.results.get(2)));
        // The event carries the status before and after the drop, here 1 and then 2.
        assertEquals(2, page.json(2).getInt("newStatus"));
        assertEquals(1, page.json(2).getInt("oldStatus"));
        assertEquals("connect error", page.json(2).getString("reason"));
        assertEquals("unknown", page.json(3).getString("reason"));
        assertFalse(LoginApi.isConnected());
    }

    @Test
    public void signingInAgainIsHeardOnceAfterALogoutOrADroppedSignIn() throws Exception {
        signIn();
        exec("logout", "[]");
        signIn();
        FarEnd.callIn("5550177", CallSession.TYPE_AUDIO);
        idle();

        // After a logout and a new login, a single incoming call appears once, so registering
        // again after a logout does not duplicate listeners.
        assertEquals(Arrays.asList("0", "loginSuccess", "OK", "logoutSuccess", "0", "loginSuccess",
                "callInComming"), page.events());

        FarEnd.dropSignIn(10);
        idle();
        signIn();
        // Clearing after the sign-in that follows the drop leaves only the events of the next call
        // to be checked.
        page.results.clear();
        FarEnd.callIn("5550178", CallSession.TYPE_AUDIO);
        idle();
        exec("answerCall", "[]");

        // After a dropped sign-in and a new login, the incoming call and its answer are also
        // reported exactly once each.
        assertEquals(Arrays.asList("callInComming", "OK", "audioCallSuccess"), page.events());
    }
}
