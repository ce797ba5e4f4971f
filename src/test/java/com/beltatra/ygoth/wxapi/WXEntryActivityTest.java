package com.beltatra.ygoth.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.beltatra.ygoth.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class WXEntryActivityTest extends AppTest {

    @Test
    public void weChatCallbacksHandOverToTheAppWithoutAnAppId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Class<? extends Activity>> entries = Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class);
        for (Class<? extends Activity> entry : entries) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setClass(app, entry);
            Robolectric.buildActivity(entry, intent).setup();

            assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, entry), 0).exported);
            assertEquals("com.beltatra.ygoth", shadowOf(app).getNextStartedActivity().getPackage());
        }
    }
}
