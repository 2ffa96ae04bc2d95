/*
 * Hosts a web fragment under an optional title bar and gates device permissions. onCreate reads
 * the url, title-bar flag and extra bundle from the intent, builds the views and attaches the
 * fragment. It then checks phone-state and storage permissions, showing a rationale dialog whose
 * OK button requests them. The fragment's callback adapter calls the package-visible check
 * methods, which return true when an action must wait for a grant. Results of any runtime request
 * go to the single permissionHelper field, which each new request replaces.
 */
package com.welsalin.jbp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsalin.jbp.fragment.WebFragment;
import com.welsalin.jbp.util.AppDataLoader;
import com.welsalin.jbp.util.InstallPermissionHelper;
import com.welsalin.jbp.util.OverlayPermissionHelper;
import com.welsalin.jbp.util.PermissionRequester;
import com.welsalin.jbp.util.UsageAccessHelper;
import com.welsalin.jbp.view.CommonDialog;
import com.qmsw.app.R;
import com.tallenix.tools.Logger;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private static Logger LOG = Logger.forTag(WebActivity.class.getSimpleName());

    /**
     * Set by showWebFragment, whether the fragment was found or newly created.
     */
    WebFragment webFragment;

    /**
     * Null when the intent has no url extra; passed on in the fragment's arguments.
     */
    String url;
    private boolean hideTitleBar;
    /**
     * Optional bundle from the ex_args extra, copied into the fragment's arguments.
     */
    private Bundle extras;
    ProgressBar progressBar;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_back: {
                onBackPressed();
                break;
            }
            case R.id.iv_titlebar_close: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Called by WebFragmentCallbackAdapter when the page title changes; each call looks up the
     * title view again.
     */
    final void setTitleText(String title) {
        TextView textView = findViewById(R.id.tv_titlebar_text);
        textView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        //读入参数
        readIntentArgs();

        //初始化
        initViews();

        //create fragment
        showWebFragment();

        //检查权限
        // Already granted, no request runs: the device data loads here.
        if (checkPermissions()) {
            AppDataLoader.getInstance().load(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before initViews and showWebFragment, which read hideTitleBar, url and extras.
     */
    void readIntentArgs() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        hideTitleBar = intent.getBooleanExtra("hideTitleBar", false);
        extras = intent.getBundleExtra("ex_args");
    }

    // 供同包回调类调用私有的 requestPermissionList
    static void callRequestPermissionList(WebActivity activity, String permissions) {
        activity.requestPermissionList(permissions);
    }

    private void requestPermissionList(String permissions) {
        // Each request replaces permissionHelper, so only the newest one gets permission results.
        this.permissionHelper = new PermissionRequester(this, new PermissionGrantCallback(this));
        permissionHelper.requestPermissionList(permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results go to whichever requester was created last, by requestPermissionList or by
        // requestPermissions.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private PermissionRequester permissionHelper;

    /**
     * Requests the same two permissions that checkPermissions tests; results reach
     * PermissionGrantListener, which loads app data on a grant.
     */
    final void requestPermissions() {
        this.permissionHelper = new PermissionRequester(this, new PermissionGrantListener(this));
        permissionHelper.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 200, the overlay dialog is shown again only while overlay permission is
        // still missing.
        if (requestCode == 200 && OverlayPermissionHelper.getInstance().needsOverlayPermission()) {
            OverlayPermissionHelper.getInstance().showOverlayDialog(this);
        }
    }

    /**
     * Copies extras into a new bundle so adding url leaves the intent's bundle unchanged; url
     * overrides any url key already in extras.
     */
    private Fragment createWebFragment() {
        Bundle bundle;
        if (extras != null) {
            bundle = new Bundle(extras);
        } else {
            bundle = new Bundle();
        }
        bundle.putString("url", url);

        Fragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showWebFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Reuses a fragment already kept under tag_web instead of adding a second one.
        Fragment fragment = fm.findFragmentByTag("tag_web");
        if (fragment == null) {
            fragment = createWebFragment();
            ft.add(R.id.fmcontainer, fragment, "tag_web");
        } else {
            ft.show(fragment);
        }
        // The listener is set after commit and applies to both new and reused fragments.
        ft.commit();

        webFragment = (WebFragment) fragment;
        webFragment.setListener(new WebFragmentCallbackAdapter(this));
    }

    private void initViews() {
        this.progressBar = findViewById(R.id.pb_web);
        findViewById(R.id.iv_titlebar_back).setOnClickListener(this);
        findViewById(R.id.iv_titlebar_close).setOnClickListener(this);
        // Hides the whole title bar panel, back and close buttons included.
        if(hideTitleBar) {
            findViewById(R.id.titlebar_panel).setVisibility(View.GONE);
        }
    }

    /**
     * The dialog has only an OK button, and tapping it calls requestPermissions.
     */
    final void showPermissionRationale() {
        LayoutInflater factory = LayoutInflater.from(this);
        View dialogView = factory.inflate(R.layout.dlg_per_view, null);
        CommonDialog dlg = new CommonDialog(this);
        dlg.setTitle("权限申请");
        dlg.setCustomView(dialogView);
        dlg.hideCancel();
        dlg.setOkText("我知道了");
        dlg.show(new PermissionDialogClickListener(this));
    }

    /**
     * True when both permissions are held; otherwise shows the rationale dialog and returns false,
     * so the caller does not load data yet.
     */
    final boolean checkPermissions() {
        if (PermissionRequester.hasPermission(this, Manifest.permission.READ_PHONE_STATE) && PermissionRequester.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        //弹对话框，告诉用户应用需要的权限
        showPermissionRationale();
        return false;
    }

    final boolean requestPermissionsAsync() {
        // Returns true and posts the permission rationale when either permission is missing.
        if (!PermissionRequester.hasPermission(this, Manifest.permission.READ_PHONE_STATE) || !PermissionRequester.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise.
            runOnUiThread(new PermissionRationaleTask(this));
            return true;
        }
        return false;
    }

    /**
     * False only when both permissions are granted and neither usage access nor overlay permission
     * is needed; otherwise posts an access check and returns true.
     */
    final boolean requestPermissionsIfNeeded() {
        if (PermissionRequester.hasPermission(this, Manifest.permission.READ_PHONE_STATE) && PermissionRequester.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // With both permissions held, usage access is checked before overlay permission;
            // either one missing posts AccessCheckTask.
            if (UsageAccessHelper.getInstance().needsUsageAccess()) {
                runOnUiThread(new AccessCheckTask(this));
                return true;
            } else if (OverlayPermissionHelper.getInstance().needsOverlayPermission()) {
                runOnUiThread(new AccessCheckTask(this));
                return true;
            }
            return false;
        }
        // Missing runtime permissions post the same AccessCheckTask.
        runOnUiThread(new AccessCheckTask(this));
        return true;
    }

    /**
     * Shows at most one dialog, usage access first, and returns true only when neither special
     * access is needed.
     */
    final boolean checkSpecialAccess() {
        boolean allGranted = false;
        //判断是否授予了查看使用情况的权限
        if (UsageAccessHelper.getInstance().needsUsageAccess()) {
            //弹窗提示用户授予权限
            UsageAccessHelper.getInstance().showUsageDialog(this);
        } else if (OverlayPermissionHelper.getInstance().needsOverlayPermission()) {
            OverlayPermissionHelper.getInstance().showOverlayDialog(this);
        } else {
            allGranted = true;
        }
        return allGranted;
    }

    /**
     * True when installing is not allowed, after posting the install permission dialog.
     */
    final boolean isInstallBlocked() {
        boolean blocked = true;
        // Starts as blocked, and only an allowed install clears it.
        if (!InstallPermissionHelper.getInstance().isInstallAllowed()) {
            runOnUiThread(new InstallPermissionTask(this));
        } else {
            blocked = false;
        }
        return blocked;
    }
}
