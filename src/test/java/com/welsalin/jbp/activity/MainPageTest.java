/*
 * Tests the home screen. On first open it shows a rationale with one button, then asks for phone
 * state and storage, and the page's jbpJsCall bridge reports device data only once both are held;
 * the back key is handed to the page instead of closing the screen. openMain builds the intent
 * both tests use. Device data is held in the AppDataLoader singleton, so the test clears its
 * static instance by reflection before each open that must start with no data.
 */
package com.welsalin.jbp.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qmsw.app.R;
import com.qmsw.stub.AppStart;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.fragment.WebFragment;
import com.welsalin.jbp.util.AppDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity openMain() throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("hideTitleBar", true)
                .putExtra("url", Backend.server().baseUrl() + "/page/1");
        return (MainActivity) AppStart.open(intent);
    }

    @Test
    public void mainPageExplainsAndAsksPhoneAndStorageThenLoadsDeviceData() throws Exception {
        // Clearing the static instance makes the loader start empty, so a deviceInfo answer can
        // only come from this screen's permission flow and not from an earlier test.
        Field loaded = AppDataLoader.class.getDeclaredField("instance");
        loaded.setAccessible(true);
        loaded.set(null, null);
        MainActivity main = openMain();
        // The bridge is read from the interface registered on the WebView rather than created, so
        // calls on it reach the same object the page uses.
        WebFragment.JsBridge page = (WebFragment.JsBridge) shadowOf((WebView) main.findViewById(R.id.webview))
                .getJavascriptInterface("jbpJsCall");

        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals("权限申请", ((TextView) rationale.findViewById(R.id.tvTitle)).getText().toString());
        // The cancel button is hidden, so OK is the only way past the rationale.
        assertEquals(View.GONE, rationale.findViewById(R.id.tvCancel).getVisibility());
        rationale.findViewById(R.id.tvOk).performClick();
        assertFalse(rationale.isShowing());
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // Refused, even in part: no device data.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("{}", page.deviceInfo());

        // The grants are recorded in the shadow application before the second result is delivered,
        // so any check the activity makes against the system sees them too.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(app.getPackageName(), JSON.parseObject(page.deviceInfo()).getString("packageName"));

        // Once granted, the next main page asks no more and loads the device data at once.
        loaded.set(null, null);
        // Counting the dialogs shown so far lets the next open prove it adds none, whatever
        // dialogs earlier steps left behind.
        int dialogs = ShadowDialog.getShownDialogs().size();
        openMain();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // page is still the first screen's bridge; the check relies on the second open having
        // loaded the data without showing another dialog.
        assertEquals(app.getPackageName(), JSON.parseObject(page.deviceInfo()).getString("packageName"));
    }

    @Test
    public void backKeyGoesToThePage() throws Exception {
        MainActivity main = openMain();
        // A down and an up event make a full key press; the back reaches the page as a javascript:
        // call and the screen stays open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:window.jbpObj.androidBack();", AppStart.pageUrl(main));
        assertFalse(main.isFinishing());
    }
}
