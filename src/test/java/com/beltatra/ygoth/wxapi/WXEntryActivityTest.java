/*
 * Robolectric tests of how answers from WeChat reach the app through WXEntryActivity and
 * WXPayEntryActivity. Each test starts the app, then clears or sets Wechat's pending callback by
 * reflection. It then launches an entry activity with an Intent that fromWeChat builds the way
 * WeChat would send it. With no callback pending, an answer only brings MainActivity forward. With
 * a Page's callback pending, a login answer and then a payment answer reach that page as its
 * plugin results, in order.
 */
package com.beltatra.ygoth.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.beltatra.ygoth.AppTest;
import com.beltatra.ygoth.MainActivity;
import com.beltatra.ygoth.Page;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import xu.li.cordova.wechat.Wechat;

public class WXEntryActivityTest extends AppTest {

    /**
     * One application object serves the whole test, so started activities and the saved app id are
     * all read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // The callback is held in a static field and outlives a test, so it is cleared first;
        // otherwise a page left over from an earlier test would get this test's answers.
        pendingRequest(null);
        startApp();
        // With checkActivities(true), Robolectric throws when a started Intent resolves to no
        // declared activity, so the activity started below must be in the manifest.
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void weChatAnswerWithNoRequestPendingBringsUpTheApp() throws Exception {
        // The plugin saved this app id while the app started, and the plugin is registered under
        // the name Wechat.
        assertEquals("YOUR_WECHAT_APP_ID", Wechat.getSavedAppId(app));
        assertTrue(plugin(activity, "Wechat") instanceof Wechat);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        // setup() runs create through resume, and the answer is handled within that span.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp)).setup();

        // The next started Intent is resolved through the package manager, so the check holds even
        // if the Intent does not name its class directly.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void weChatAnswersReachThePageThatAsked() throws Exception {
        Page page = new Page();
        pendingRequest(page);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "auth-code";
        auth.state = "page-state";

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, auth)).setup().get();

        // The page's first result is the login answer as JSON, with code and state copied from the
        // response.
        JSONObject answer = page.json(0);
        assertEquals("auth-code", answer.getString("code"));
        assertEquals("page-state", answer.getString("state"));
        // After passing the answer on, the entry activity closes itself.
        assertTrue(entry.isFinishing());

        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The same page, its callback still set, then gets a payment answer; a user cancel arrives
        // as its second result.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, pay)).setup();

        // Status is compared by ordinal because PluginResult keeps its status as an int.
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.results.get(1).getStatus());
        assertEquals(Wechat.ERROR_WECHAT_RESPONSE_USER_CANCEL, page.results.get(1).getStrMessage());
    }

    /**
     * The Intent that WeChat starts an entry activity with: the answer's extras, WeChat's token,
     * and the message content with its checksum, made by the SDK.
     */
    private Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        // The answer travels as extras that the response writes with its own toBundle.
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The same string is passed as the message content and into the checksum call, so the two
        // always match.
        String content = "answer";
        return new Intent().setClass(app, entry).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    /**
     * No WeChat app is on this machine to take a page's request, so the callback that Wechat keeps
     * once WeChat has taken one is set here.
     */
    private static void pendingRequest(CallbackContext callback) throws Exception {
        // set(null, ...) works because the field is static; null means no request is pending.
        Field current = Wechat.class.getDeclaredField("currentCallbackContext");
        current.setAccessible(true);
        current.set(null, callback);
    }
}
