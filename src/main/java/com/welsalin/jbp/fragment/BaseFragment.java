/*
 * Gives fragments a shared loading dialog, empty hooks for activity results and new intents, and a
 * cached application context. showLoading reuses one LoadingDialog per fragment and dismisses a
 * dialog that is already showing before showing it again. dismissLoading does nothing until
 * showLoading has been called at least once, and showEmptyLoading shows a cancelable dialog with
 * no message.
 */
package com.welsalin.jbp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welsalin.jbp.view.LoadingDialog;

public class BaseFragment extends Fragment {
    public Context appContext;

    private LoadingDialog loadingDialog;

    protected void showLoading(String message, boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        } else {
            loadingDialog.dismiss();
        }
        loadingDialog.show(message, cancelable);
    }
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    protected void showEmptyLoading() {
        showLoading("", true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getContext() is used without a null check, so the fragment must be attached at this
        // point. A subclass that overrides onCreateView without calling super never sets
        // appContext here.
        appContext = getContext().getApplicationContext();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void handleNewIntent(Intent intent) {

    }
}
