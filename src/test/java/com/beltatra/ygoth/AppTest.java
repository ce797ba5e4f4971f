/*
 * Shared base for the Robolectric tests. Before each test it clears the local broadcast manager
 * singleton. startApp then builds MainActivity and takes the OpenVideo plugin from the Cordova
 * plugin manager. exec passes actions to that plugin with a single shared Page and then drains the
 * main looper, so events posted by the call library are in place before any assertion runs.
 * connectedCall goes around the plugin: it signs in and connects a call directly, for screens that
 * are tested on their own.
 */
package com.beltatra.ygoth;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.FarEnd;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Each test runs in a new application; the local broadcast manager is made anew with it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainActivity activity;
    protected CordovaPlugin plugin;
    protected final Page page = new Page();

    @Before
    public void newBroadcastManager() throws Exception {
        // Clearing the static field through reflection makes the next getInstance build a new
        // manager for this test's application, so receivers registered in an earlier test's
        // application are not reused.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts MainActivity and takes the OpenVideo plugin from its Cordova host.
     */
    protected void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = plugin(activity, "OpenVideo");
    }

    /**
     * The plugin that the activity's Cordova host holds under the given service name.
     */
    protected static CordovaPlugin plugin(MainActivity activity, String service) {
        // Depends on the engine view being found under id 100 in the activity; any other id
        // returns null, and this line then throws a NullPointerException.
        return ((CordovaWebViewEngine.EngineView) activity.findViewById(100))
                .getCordovaWebView().getPluginManager().getPlugin(service);
    }

    /**
     * Runs an action as cordova.exec does, with the page's callback, and lets the events arrive.
     */
    protected void exec(String action, String args) throws JSONException {
        // The action and its arguments go in as a JSON array string, as they would come from the
        // page, and every reply is recorded in the shared page.
        plugin.execute(action, new JSONArray(args), page);
        // Replies that execute sends at once are already recorded; draining the looper adds the
        // events the library posts, such as the login and call outcomes.
        idle();
    }

    protected void signIn() throws JSONException {
        // Arguments in the order the plugin's login reads them: country code, number, password,
        // app key.
        exec("login", "[\"+66\", \"5550100\", \"secret\", \"app-key\"]");
    }

    /**
     * Signs in without the plugin and places a call that the far end answers.
     */
    protected static CallSession connectedCall(boolean video) {
        // Logs in with empty user info and a default config straight through the login API, so
        // this sign-in sends nothing to any Page.
        LoginApi.login(new UserInfo(), new LoginCfg());
        CallSession session = video ? CallApi.initiateVideoCall("5550199")
                : CallApi.initiateAudioCall("5550199");
        // The far end answers, and the idle call below delivers the posted status change, so the
        // session is returned already connected.
        FarEnd.answer(session);
        idle();
        return session;
    }

    protected static void idle() {
        // Runs the tasks queued on the paused main looper; delayed tasks run only once their time
        // has come.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
