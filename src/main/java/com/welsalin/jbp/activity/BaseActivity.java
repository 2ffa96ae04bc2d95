/*
 * Base for the app's activities. Subclasses get showLoading, hideLoading and showToast, and the
 * activity forwards every activity result and new intent to each BaseFragment it holds, so
 * whichever fragment started a request can pick up its answer. Only fragments registered directly
 * in the support fragment manager are reached, not their child fragments.
 */
package com.welsalin.jbp.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welsalin.jbp.fragment.BaseFragment;
import com.welsalin.jbp.view.LoadingDialog;

/**
 * The app's screens: a loading dialog, toasts, and activity results and new intents handed on to
 * the BaseFragments they host.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context = this;

    /**
     * Created on the first showLoading and reused afterwards; hideLoading does nothing before
     * then.
     */
    private LoadingDialog loadingDialog;

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show("", true);
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        // The application context keeps the toast from holding a reference to this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every BaseFragment receives every result; each one must check requestCode itself to
        // ignore results that aren't its own.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).handleNewIntent(intent);
            }
        }
    }
}
