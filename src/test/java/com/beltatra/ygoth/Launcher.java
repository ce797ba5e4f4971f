/*
 * Runs one scripted session from the command line. main hands the class to JUnit so that the
 * Robolectric runner builds the Android environment, then turns the outcome into an exit code. The
 * test takes the same steps a web page would: login, place an audio call, far end answers, far end
 * hangs up. It drains the main looper after each step so every posted event is recorded, then
 * prints each recorded result's message in the order it arrived.
 */
package com.beltatra.ygoth;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.FarEnd;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, on Robolectric, and plays the web page: signs in, places an
 * audio call that the far end answers and then ends, and prints every event the plugin sends.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Going through JUnitCore rather than calling run directly is what lets the Robolectric
        // runner set up the Android environment the activity needs.
        Result result = JUnitCore.runClasses(Launcher.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
        }
        // Exit status 0 only when the test passed, else 1, so a calling script can check the
        // result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaPlugin plugin = AppTest.plugin(activity, "OpenVideo");
        Page page = new Page();

        plugin.execute("login", new JSONArray("[\"+66\", \"5550100\", \"secret\", \"app-key\"]"), page);
        AppTest.idle();
        plugin.execute("initAudioCall", new JSONArray("[\"5550199\", \"5550100\"]"), page);
        AppTest.idle();
        // The outgoing call is taken back from the call API as the foreground session, because
        // execute returns no session.
        FarEnd.answer(CallApi.getForegroudCallSession());
        AppTest.idle();
        FarEnd.hangUp(CallApi.getForegroudCallSession());
        AppTest.idle();

        // Printed only after the last step, so the output holds every reply and event in the order
        // the plugin sent them.
        for (PluginResult result : page.results) {
            System.out.println(result.getMessage());
        }
    }
}
