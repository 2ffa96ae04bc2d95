/*
 * Covers three util helpers under Robolectric. CipherUtil's URL form must round-trip text that
 * holds Chinese and URL-reserved characters, and must give an empty string for text it did not
 * produce or for null. PrefsStore must return default objects when nothing or unparseable JSON is
 * stored. AppDataLoader's device info must pick up a battery broadcast once loaded.
 */
package com.welsalin.jbp.util;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.welsalin.jbp.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void urlCipherRoundTripsAndRefusesForeignText() {
        String text = "{\"name\":\"金币 a+b=c&d\"}";
        String encoded = CipherUtil.encryptToUrl(text);
        // None of the raw Chinese, '+' or '=' characters may survive encoding, since in a URL
        // query they would need escaping.
        assertFalse(encoded.contains("金") || encoded.contains("+") || encoded.contains("="));
        assertEquals(text, CipherUtil.decryptUrl(encoded));
        assertEquals("", CipherUtil.decryptUrl("%%not-ours"));
        assertEquals("", CipherUtil.encrypt(null));
    }

    @Test
    public void storedSettingsHaveSafeDefaults() {
        Context context = MainApplication.getContext();
        assertNull(PrefsStore.getAccount(context).getUserId());
        assertFalse(PrefsStore.getVueConfig(context).isAdSplashShow());
        PrefsStore.saveVueConfig(context, "{\"adSplashShow\":true}");
        assertTrue(PrefsStore.getVueConfig(context).isAdSplashShow());
        // Saving text that is not JSON must leave getAccount returning an object with a null user
        // id, not throwing.
        PrefsStore.saveAccount(context, "not json");
        assertNull(PrefsStore.getAccount(context).getUserId());
    }

    @Test
    public void loadedDeviceInfoFollowsTheBattery() {
        Context context = MainApplication.getContext();
        AppDataLoader.getInstance().load(context);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        String info = AppDataLoader.getInstance().getDeviceInfo();
        // Level and scale are matched as adjacent JSON fields, so this check also depends on their
        // order in the output.
        assertTrue(info, info.contains("\"level\":42,\"scale\":100"));
        assertTrue(info, info.contains("\"channel\":\"official\""));
    }
}
