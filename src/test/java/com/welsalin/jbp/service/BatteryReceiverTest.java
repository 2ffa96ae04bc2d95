/*
 * Checks under Robolectric that a battery-changed broadcast reaches the device info the web page
 * reads through its JavaScript bridge. The test opens MainActivity on a server page and takes the
 * bridge object registered as "jbpJsCall" from the WebView's shadow. It then loads app data, sends
 * the broadcast and runs the main looper. Finally it parses the bridge's deviceInfo JSON and
 * compares its battery object with the level, scale and plugged extras that were sent.
 */
package com.welsalin.jbp.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qmsw.app.R;
import com.qmsw.stub.AppStart;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.activity.MainActivity;
import com.welsalin.jbp.fragment.WebFragment;
import com.welsalin.jbp.util.AppDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    @Test
    public void batteryBroadcastUpdatesTheDeviceInfoThePageReads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppStart.open(new Intent(app, MainActivity.class).putExtra("url", Backend.server().baseUrl() + "/page/1"));
        WebFragment.JsBridge page = (WebFragment.JsBridge) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("jbpJsCall");
        // Loaded once phone state and storage are granted; from then on the battery is followed.
        AppDataLoader.getInstance().load(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // Robolectric delivers the broadcast on the main looper, so idling it is what runs the
        // receiver before deviceInfo is read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject battery = JSON.parseObject(page.deviceInfo()).getJSONObject("battery");
        assertEquals(57, battery.getIntValue("level"));
        assertEquals(100, battery.getIntValue("scale"));
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, battery.getIntValue("plugged"));
    }
}
