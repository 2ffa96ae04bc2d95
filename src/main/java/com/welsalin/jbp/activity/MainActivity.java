/*
 * Main screen built on WebActivity, launched with the URL that JPFunc.ghp(1) returns plus a time
 * query holding the current epoch milliseconds, so each launch requests a distinct URL. Back
 * always goes to the page fragment and never to the default handler.
 */
package com.welsalin.jbp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tallenix.jpnative.JPFunc;

public class MainActivity extends WebActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("url", JPFunc.ghp(1) + "?time=" + System.currentTimeMillis());
        starter.putExtra("hideTitleBar", true);
        // NEW_TASK lets a Context that is not an activity start this screen; REORDER_TO_FRONT
        // brings an existing instance forward instead of creating another.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        this.webFragment.goBackInPage();
        return true;
    }
}
