/*
 * Hosts a WebView that loads the page URL given in the fragment arguments and exposes a JsBridge
 * object to page script under the name "jbpJsCall". Page script calls the bridge to read device
 * and app state, save preferences, open activities, start downloads and tasks, share, and log in.
 * Results are pushed back into the page by evaluating javascript: URLs through evaluateJs, for
 * example wxLoginResponse after a login. An optional WebFragmentCallback lets the host block
 * reward, download and login actions and receive page titles and permission requests. onCreate
 * sets the context, onCreateView builds the WebView, ShareLauncher and broadcast receiver,
 * onActivityCreated loads the URL, and onDestroyView tears them down; the host must forward
 * activity results and new intents through handleActivityResult and handleNewIntent.
 */
package com.welsalin.jbp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.finalteam.toolsfinal.ApkUtils;
import cn.jpush.android.api.JPushInterface;

import com.welsalin.jbp.activity.HtmlActivity;
import com.welsalin.jbp.activity.NewsActivity;
import com.welsalin.jbp.activity.ReaderActivity;
import com.welsalin.jbp.activity.RewardVideoActivity;
import com.welsalin.jbp.activity.WebActivity;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.net.GameApi;
import com.welsalin.jbp.reward.InstalledAppsChecker;
import com.welsalin.jbp.share.ShareLauncher;
import com.welsalin.jbp.social.MiniProgramLauncher;
import com.welsalin.jbp.task.CpaManager;
import com.welsalin.jbp.task.LetoManager;
import com.welsalin.jbp.task.AppTaskManager;
import com.welsalin.jbp.task.UpdateManager;
import com.welsalin.jbp.util.AppDataLoader;
import com.welsalin.jbp.util.BrowserUtil;
import com.welsalin.jbp.util.CipherUtil;
import com.welsalin.jbp.util.ImageSaver;
import com.welsalin.jbp.util.PermissionRequester;
import com.welsalin.jbp.util.PrefsStore;
import com.welsalin.jbp.entity.AccountData;
import com.welsalin.jbp.entity.JsParamData;
import com.welsalin.jbp.entity.UiConfigData;
import com.vallavan.lib.leto.LetoEvents;
import com.qmsw.app.R;
import com.tallenix.tools.CacheDirs;
import com.tallenix.tools.ClipboardHelper;
import com.tallenix.tools.Logger;
import com.tallenix.tools.NetworkUtils;
import com.tallenix.tools.PackageListProvider;

import java.io.File;

public class WebFragment extends BaseFragment {
    /**
     * Host hooks. The is*Blocked queries are checked before reward, download and login bridge
     * calls. When no listener is set, nothing is blocked and titles and permission requests are
     * dropped.
     */
    public interface WebFragmentCallback {
        boolean isRewardBlocked();
        void onPermissionsRequested(String permissions);
        boolean isLoginBlocked();
        boolean isDownloadBlocked();
        void onTitleChanged(String title);
    }
    /**
     * Application context taken from MainApplication in onCreate, not the activity. It is used for
     * preferences, clipboard, toasts and local broadcasts; activity-bound work goes through
     * getActivity() instead.
     */
    Context context;
    WebView webView;
    /**
     * Page to load. It is set from the "url" argument in onActivityCreated and replaced by
     * reloadWithUrl; an empty value makes loadUrl do nothing.
     */
    private String url = "";
    /**
     * One-shot flag read by PageClient.doUpdateVisitedHistory, which clears the WebView history
     * once and then resets the flag.
     */
    private boolean clearHistoryPending;
    private WebFragmentCallback listener;
    /**
     * Pending upload callback from onShowFileChooser. Only one is held at a time, and each one is
     * answered exactly once, with URIs or null, and then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * A "file:" URI string for the camera output file. handleActivityResult parses it when the
     * camera returns no intent data.
     */
    private String cameraPhotoPath;
    private ShareLauncher shareLauncher;
    /**
     * When true, the next onPageFinished clears history and resets the flag.
     */
    boolean clearHistoryOnFinish = false;
    private View rootView;
    private static Logger logger = Logger.forTag(WebFragment.class.getSimpleName());
    /**
     * Receives "action_wxresponse_event" local broadcasts. It is registered in onCreateView and
     * unregistered in onDestroyView, so it is only live while the view exists.
     */
    private BroadcastReceiver wxResponseReceiver = new WxResponseReceiver(this);

    /**
     * Bridge calls arrive on a WebView background thread, so status bar work is posted to the UI
     * thread. A detached or finishing activity skips it.
     */
    private void updateStatusBarOnUiThread() {
        if ((getActivity() == null) || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new StatusBarUpdateTask(this));
    }

    /**
     * Any exception is swallowed, including a null activity after the fragment is detached.
     */
    private void finishActivity() {
        try {
            getActivity().finish();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Picks the intent by API level. O and later use the framework extras, Lollipop through N use
     * the "app_package"/"app_uid" extras, and older versions open the app details screen. Any
     * failure is only logged.
     */
    private void openNotificationSettings() {
        try {
            String pkg = context.getPackageName();
            int uid = context.getApplicationInfo().uid;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
                startActivity(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", pkg);
                intent.putExtra("app_uid", uid);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.putExtra("package", pkg);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class JsBridge {
        // Outer fragment, used by ReloadWithFlagTask
        final WebFragment webFragment = WebFragment.this;

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String appChannel() {
            return MainApplication.getChannel();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String appVersion() {
            // A fixed literal, not read from the package manager.
            return "2.0.1";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void commitVerification(String action, String mobile, String code) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean checkNotificationsEnabled() {
            // Reports the current system-level notification setting for this app.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean checkPermission(String permission) {
            try {
                // Any exception from the check is reported to the page as false.
                return PermissionRequester.hasPermission(context, permission);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String clipboardReadText()
        {
            String text = ClipboardHelper.getText(context);
            // A null clipboard is mapped to "" so the page always gets a string.
            return (text == null) ? "" : text;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String copyMsg(String text) {
            ClipboardHelper.setText(context, text);
            // Always answers "ok", whether or not the clipboard write succeeded.
            return "ok";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void currentPage(String path) {
            // The page reports its route. Only an exact "/home" closes the host activity;
            // "/home/x" does not.
            if (TextUtils.equals(path, "/home")) {
                finishActivity();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String decryptOpenURL(String url) {
            return CipherUtil.decryptUrl(url);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String deviceInfo() {
            return AppDataLoader.getInstance().getDeviceInfo();

        }
        @SuppressWarnings("unused")
        @JavascriptInterface
        public String deviceInfo2() {
            // Same payload as deviceInfo, passed through CipherUtil.encryptToUrl before it is
            // returned.
            return CipherUtil.encryptToUrl(AppDataLoader.getInstance().getDeviceInfo());
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean downloadObjectFromUrl(String packageName,
                                             String url,
                                             int objectType, int isRewardAction)
        {
            // Gating order: a reward action (isRewardAction == 1) fails if rewards are blocked,
            // and then any download fails if downloads are blocked. For example, isRewardAction 0
            // with downloads blocked returns false. With no listener both checks are skipped.
            if (WebFragment.this.listener != null) {
                if ((isRewardAction == 1) && WebFragment.this.listener.isRewardBlocked())
                    return false;

                if (WebFragment.this.listener.isDownloadBlocked())
                    return false;
            }

            // downloadObject only posts the work and returns true, so true means the download was
            // scheduled, not that it finished.
            return downloadObject(packageName, url, objectType);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String encryptOpenURL(String url) {
            return CipherUtil.encryptToUrl(url);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String forgetSendCode(String s) {
            // The callback is null and the answer is always "", so the page learns nothing about
            // the outcome.
            GameApi.fetchConfig(s, null);
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public int getObjectRunningDuration(String packageName)
        {
            return CpaManager.getInstance().getDuration(packageName);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getInviteCodeFromPage() {
            String code = PrefsStore.getInviteCode(context);
            // An empty stored code is turned into null, which the page receives as null rather
            // than "".
            return (TextUtils.isEmpty(code) ? null : code);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getRecentGames() {
            return LetoManager.getInstance().getRecentAppsJson();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getUserIdFromOc() {
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getUsersphone() {
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getVersionType() {
            return "10";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String isInstalled(String s) {
            return (ApkUtils.isAvilible(WebFragment.this.context, "com.tencent.mm") ? "1" : "0");
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String isInstalleds(String s) {
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean isObjectExistById(String id)
        {
            return PackageListProvider.isInstalled(context, id);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void jsReloadWebPage() {
            // When offline, a toast is shown and nothing is reloaded.
            if (! NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.prompt_network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // ReloadWithFlagTask receives this bridge and reaches the fragment through its
            // webFragment field.
            getActivity().runOnUiThread(new ReloadWithFlagTask(this));
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void launchWeiXinMini(String appId, String path, String miniType) {
            MiniProgramLauncher.launch(context, appId, path, miniType);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String openApp(String s) {
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String openAppStore(String s) {
            return (PackageListProvider.isAppStoreAvailable(context, "") ? "1" : "0");
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openBrowserDetail(String exData, String url) {
            // The page passes exData first; the arguments are swapped here to match
            // openNewsActivity(url, exData).
            openNewsActivity(url, exData);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openBrowserUrl(String url) {
            BrowserUtil.openUrl(WebFragment.this.context, url);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openBrowserUrlInTask(String url)
        {
            // Unlike openBrowserUrl, this uses the activity, and only when it is attached and not
            // finishing.
            if ((getActivity() != null)
                    && (! getActivity().isFinishing())) {
                BrowserUtil.openUrl(getActivity(), url);
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String openDuiba(String url) {
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openGame(String jsParams, String appId) {
            // First the reset listener is notified if one is registered. Then the raw jsParams are
            // persisted, and only after that does the jump to the mini game happen, so the
            // launched game can read the saved parameters.
            if (LetoEvents.getResetIDCardListener() != null)
                LetoEvents.getResetIDCardListener().notify(getActivity(), null);
            PrefsStore.saveMiniGame(WebFragment.this.context, jsParams);

            LetoManager.getInstance().jumpMiniGame(getActivity(), appId);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openNeteaseNovel(String jsParams) {
            JsParamData paramData = BrowserUtil.parseJsParam(jsParams);
            // The target URL is taken from the parsed JSON parameters.
            ReaderActivity.start(getActivity(), paramData.getUrl());
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openNewUrl(String url,
                               boolean isOverlay,
                               String title,
                               String bgColor,
                               boolean statusTextDark)
        {
            // isOverlay is inverted inside openHtmlPage before it reaches HtmlActivity.
            openHtmlPage(url, isOverlay, title, bgColor, statusTextDark);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openNewsDetail(String url, String exData) {
            openNewsActivity(url, exData);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openNotificationsSetting() {
            openNotificationSettings();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean openObjectWithId(String id, int isFromReward) {
            // Only rewards are gated here, and only when isFromReward is 1; the download block is
            // not consulted.
            if ((WebFragment.this.listener != null)
                && (isFromReward == 1) && WebFragment.this.listener.isRewardBlocked())
                return false;

            // Uses a fixed running time of 180, while openObjectWithParam lets the page choose
            // one.
            return AppTaskManager.getInstance().start(id, 180);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean openObjectWithParam(String id, int runningTime, int isFromReward) {
            if ((WebFragment.this.listener != null)
                && (isFromReward == 1) && WebFragment.this.listener.isRewardBlocked())
                return false;

            return AppTaskManager.getInstance().start(id, runningTime);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openUrl(String url) {
            openWebActivity(url);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void reView(String url) {
            // reloadWithUrl touches the WebView and creates a Handler, so it must run on the UI
            // thread.
            getActivity().runOnUiThread(() -> reloadWithUrl(url));
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String regSendCode(String s) {
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String reqBaseAppsInDevice() {
            return InstalledAppsChecker.getEncodedInstalledAppsStatus();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String reqClosePageCmd() {
            // Closes the host unless it is already finishing, and always answers "1".
            if (!WebFragment.this.getActivity().isFinishing()) {
                WebFragment.this.getActivity().finish();
            }
            return "1";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getVerification(String action, String mobile) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void requestPermissions(String permissions) {
            // The raw permission string is forwarded unparsed; without a listener the request is
            // dropped.
            if (WebFragment.this.listener != null) {
                WebFragment.this.listener.onPermissionsRequested(permissions);
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void resetObjectDuration(String packageName) {
            CpaManager.getInstance().resetDuration(packageName);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String saveQrImage(String image) {
            // Answers "1" when ImageSaver reports success and "0" otherwise.
            return ImageSaver.save(WebFragment.this.context, image) ? "1" : "0";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setConfig(String config) {
            PrefsStore.saveVueConfig(WebFragment.this.context, config);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setTheme(String themeJson) {
            // The theme JSON is stored first so the status bar task and the re-read below see the
            // new values. The parsed UiConfig then triggers an update check only when it has a
            // splash section.
            PrefsStore.saveUiConfig(WebFragment.this.context, themeJson);
            updateStatusBarOnUiThread();

            UiConfigData uiConfigData = PrefsStore.getUiConfig(WebFragment.this.context);
            if ((uiConfigData != null) && (uiConfigData.getSplash() != null))
                UpdateManager.getInstance().checkUpdate(uiConfigData.getSplash());
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showDescription(String s) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showSource(String s) {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showTTRewardVideo() {
            try {
                Intent intent = new Intent(WebFragment.this.getActivity(), RewardVideoActivity.class);
                WebFragment.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void synchronizeUserInfo(String userInfo) {
            try {
                // Stores the raw account JSON and reads it back to get the parsed AccountData.
                // Push alias and Leto setup need a non-null user id, but the listeners below are
                // registered either way. Any exception is only logged.
                PrefsStore.saveAccount(WebFragment.this.context, userInfo);
                AccountData accountData = PrefsStore.getAccount(WebFragment.this.context);
                if ((accountData != null)
                        && (accountData.getUserId() != null)) {
                    JPushInterface.setAlias(WebFragment.this.context, 0, "mlb_" + accountData.getUserId());
                }
                if ((accountData != null)
                        && (accountData.getUserId() != null)) {
                    // The first account initialises LetoManager; later accounts only sync the id
                    // and name.
                    if (! LetoManager.getInstance().isInitialized())
                        LetoManager.getInstance().initWithAppId("mlb_" + accountData.getUserId(),
                                accountData.getName());
                    else
                        LetoManager.getInstance().syncAccount("mlb_" + accountData.getUserId(),
                                accountData.getName());
                }
                LetoManager.getInstance().registerRewardListener();
                LetoManager.getInstance().registerLifecycleListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String sysShare(String title, String content, String imageUrl) {
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String thirdPartyShare(int targetPlatform, String title, String content, String url) {
            // Maps page codes to share platforms: 0 becomes 1, 1 becomes 2, and anything else
            // falls back to 1. For example, targetPlatform 5 shares as platform 1.
            int platform;
            if (targetPlatform == 0)
                platform = 1;
            else if (targetPlatform == 1)
                platform = 2;
            else
                platform = 1;
            WebFragment.this.shareLauncher.shareLink(platform, 0, title, content, url, null, "text");
            return "1";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String thirdPartyShare2(int targetPlatform, String title, String content, String imageUrl, String shareUrl, int isImageTemplate) {
            int platform;
            if (targetPlatform == 0)
                platform = 1;
            else if (targetPlatform == 1)
                platform = 2;
            else
                platform = 1;
            // isImageTemplate 1 sends an image share; any other value sends a link share carrying
            // imageUrl.
            if (isImageTemplate == 1)
                WebFragment.this.shareLauncher.shareImage(platform, 1, title, content, shareUrl, imageUrl);
            else
                WebFragment.this.shareLauncher.shareLink(platform, 0, title, content, shareUrl, imageUrl, "test");
            return "1";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void wxLogin(String idCode, String userId) {
            // When login is blocked, the call returns silently and the page gets no response.
            if ((WebFragment.this.listener != null) && WebFragment.this.listener.isLoginBlocked()) {
                return;
            }
            // The authorization result arrives asynchronously rather than being returned here.
            WebFragment.this.shareLauncher.authorize(1, idCode, userId);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String openWeChatLogin(String s) {
            return "";
        }
    }

    /**
     * Handles its message on the looper of the thread that created it. A null response skips the
     * login step, but the loading indicator is always dismissed.
     */
    class LoginHandler extends Handler {
        private String response;

        public LoginHandler(String response) {
            this.response = response;
        }

        @Override
        public void handleMessage(Message message) {
            if (response != null)
                WebFragment.this.handleWxLogin(response);

            WebFragment.this.dismissLoading();
        }
    }

    /**
     * Persists the login response, pushes it into the page, and then runs the same push alias and
     * Leto setup as synchronizeUserInfo.
     */
    final void handleWxLogin(String response)
    {
        PrefsStore.saveAccount(context, response);

        // The response is embedded in a single-quoted JS literal, so it is escaped first;
        // otherwise a quote inside the JSON would end the string early.
        evaluateJs(String.format("window.jbpObj.wxLoginResponse('%s')", escapeJsString(response)));

        // 设置极光推送用户ID
        AccountData accountData = PrefsStore.getAccount(context);
        if ((accountData != null)
                && (accountData.getUserId() != null)) {
            JPushInterface.setAlias(context, 0, "mlb_" + accountData.getUserId());
        }
        if ((accountData != null)
                && (accountData.getUserId() != null)) {
            if (! LetoManager.getInstance().isInitialized())
                LetoManager.getInstance().initWithAppId("mlb_" + accountData.getUserId(),
                        accountData.getName());
            else
                LetoManager.getInstance().syncAccount("mlb_" + accountData.getUserId(),
                        accountData.getName());
        }
        LetoManager.getInstance().registerRewardListener();
        LetoManager.getInstance().registerLifecycleListener();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        // A null value stays null, which String.format then writes into the script as the text
        // "null".
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again.
        // For example, a'b becomes a\'b; in the reverse order it would become a\\'b, and the quote
        // would end the literal.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Sent through LocalBroadcastManager, so it only reaches receivers in this process, such as
     * wxResponseReceiver.
     */
    final void sendWxResponseBroadcast(String response) {
        Intent intent = new Intent("action_wxresponse_event");
        intent.putExtra("extra_wxresponse_data", response);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    class PageClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Clears the history once the new entry has been recorded, then resets the flag so
            // later navigations keep their history.
            if (WebFragment.this.clearHistoryPending) {
                WebFragment.this.clearHistoryPending = false;
                WebFragment.this.webView.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // After the bundled error page, or when requested, history is cleared so that Back
            // cannot return to the failed page.
            if (TextUtils.equals("file:///android_asset/weberror_zh.html", url) || clearHistoryOnFinish) {
                clearHistoryOnFinish = false;
                WebFragment.this.webView.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error page is shown only when the device is offline; errors while online leave
            // the WebView's own content in place.
            if (!NetworkUtils.isNetworkAvailable(WebFragment.this.context)) {
                showErrorPage();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // ShareLauncher gets the first chance at every URL; if it handles the URL, loading
            // stops. Non-http(s) schemes go to the system as ACTION_VIEW and are always consumed,
            // even when no activity can open them. http(s) URLs fall through to the default, which
            // lets the WebView load them.
            boolean ret = shareLauncher.handleUrl(url);
            if (!ret) {
                if (!url.startsWith("https") && !url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
            return ret;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Newer API levels route into the legacy overload so both share the offline check.
            // This callback also fires for failing subresources.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Delegates to the string overload so both API paths use one routing rule.
            return shouldOverrideUrlLoading(webView, request.getUrl().toString());
        }
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            return super.onJsConfirm(webView, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // Page titles are forwarded to the host when a listener is set.
            if (WebFragment.this.listener != null)
                WebFragment.this.listener.onTitleChanged(title);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsgs, FileChooserParams fileChooserParams) {
            // An earlier pending callback is answered with null before it is replaced, so it is
            // never left unanswered.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            filePathCallback = uploadMsgs;

            // In capture mode a chooser is built that offers an image picker, plus a camera intent
            // when possible. Otherwise the WebView's own createIntent is used.
            if (fileChooserParams.isCaptureEnabled()) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered only if some app handles ACTION_IMAGE_CAPTURE and the
                // output file could be created; otherwise the camera option is dropped.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = CacheDirs.createImageFile(context);
                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                    } catch (Exception ex) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix is stored so handleActivityResult can Uri.parse it
                        // directly when the camera returns no data.
                        cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[] { takePictureIntent };
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                try {
                    // Started on the activity with request code 306, so the activity must pass
                    // results back through handleActivityResult.
                    getActivity().startActivityForResult(chooserIntent, 306);
                } catch (ActivityNotFoundException e) {
                    // When nothing can handle the chooser, the callback is cleared and false is
                    // returned, which tells the WebView the chooser was not shown.
                    filePathCallback = null;
                    return false;
                }
            } else {
                Intent intent = fileChooserParams.createIntent();
                try {
                    // Request code 305 is answered by FileChooserParams.parseResult in
                    // handleActivityResult.
                    getActivity().startActivityForResult(intent, 305);
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    return false;
                }
            }
            return true;
        }
    }

    private void showErrorPage() {
        // PageClient.onPageFinished recognises this asset URL and clears history behind it.
        webView.loadUrl("file:///android_asset/weberror_zh.html");
    }

    private void registerWxReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wxresponse_event");

        LocalBroadcastManager.getInstance(context).registerReceiver(wxResponseReceiver, filter);
    }

    private void unregisterWxReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wxResponseReceiver);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The bridge is registered before any page loads, so scripts on the first page can already
        // call jbpJsCall.
        webView.addJavascriptInterface(new JsBridge(), "jbpJsCall");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets https pages load some http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be present. A missing "url" key gives null, and loadUrl then returns
        // without loading.
        url = getArguments().getString("url");
        loadUrl();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holding the application context keeps the fragment from referencing an activity that may
        // be destroyed.
        context = MainApplication.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregisterWxReceiver in onDestroyView, so each created view registers
        // exactly once.
        registerWxReceiver();

        // Inflated with no parent; onDestroyView detaches it from whatever parent it was attached
        // to.
        rootView = layoutInflater.inflate(R.layout.fragment_web, null);
        webView = rootView.findViewById(R.id.webview);
        initWebView();

        // A new ShareLauncher is created for each view and set to null in onDestroyView, which is
        // why its callers check for null.
        shareLauncher = new ShareLauncher(this);
        shareLauncher.setListener(new ShareResultListener(this));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        unregisterWxReceiver();

        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        shareLauncher = null;
        // webView is set to null after destroy, so evaluateJs becomes a no-op; other methods that
        // use webView directly must not run after this.
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    public void goBackInPage() {
        // Back handling is delegated to the page's own script.
        evaluateJs("window.jbpObj.androidBack()");
    }

    protected void loadUrl() {
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        // Skips loading when the host activity is already finishing.
        if (getActivity().isFinishing()) {
            return;
        }

        webView.loadUrl(url);
    }

    private void openWebActivity(String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hideTitleBar", false);
        startActivity(intent);
    }

    private void evaluateJs(String js) {
        if (webView != null) {
            // Runs the script by loading a javascript: URL in the current page. It does nothing
            // once the view is destroyed.
            webView.loadUrl("javascript:" + js + ";");
        }
    }

    protected void reloadWithUrl(String pageUrl) {
        // Replaces the target URL, clears the memory and disk cache and the history, and then runs
        // WebFragmentReloadTask 500 ms later. The Handler binds to the calling thread's looper, so
        // this must be called on a looper thread such as the UI thread.
        url = pageUrl;
        webView.clearCache(true);
        webView.clearHistory();

        new Handler().postDelayed(new WebFragmentReloadTask(this), 500);
    }

    private boolean downloadObject(String packageName, String url, int objectType) {
        // The download runs on the UI thread through DownloadRunnable; the caller always gets
        // true.
        getActivity().runOnUiThread(new DownloadRunnable(this, packageName, url, objectType));
        return true;
    }

    public void setListener(WebFragmentCallback listener) {
        // May be null, which disables all blocking and callbacks.
        this.listener = listener;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ShareLauncher first, whatever its request code.
        if (shareLauncher != null) {
            shareLauncher.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 305 belongs to the plain file chooser. parseResult gives null on cancel,
        // which tells the WebView nothing was chosen.
        if (requestCode == 305) {
            if (filePathCallback == null) {
                return;
            }
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (requestCode == 306) {
            // When no upload is pending, a 306 result is passed to the default fragment handling.
            if (filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Uri[] results = null;

            // Only RESULT_OK produces URIs. No intent data means the camera wrote to its output
            // file, so cameraPhotoPath is used; otherwise the picked content URI is used. A cancel
            // sends null.
            if (resultCode == Activity.RESULT_OK) {

                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null) {
                        results = new Uri[] { Uri.parse(cameraPhotoPath) };
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[] { Uri.parse(dataString) };
                    }
                }
            }

            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            // Any other request code, including share results, cancels a pending upload with null.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void handleNewIntent(Intent intent) {
        // Forwarded only while the view, and so shareLauncher, exists.
        if (shareLauncher != null)
            shareLauncher.onNewIntent(intent);
    }

    final void loginWithWxCode(int shareType, String wxCode, String idCode, String userId) {
        // The invite code saved by the page is sent along with the login; the outcome goes to
        // LoginResultCallback.
        GameApi.login(
                wxCode, idCode, userId,
                PrefsStore.getInviteCode(context),
                new LoginResultCallback(this)
        );
    }

    void onWeixinShareResult(int responseCode, String shareId) {
        // Only code 0 reaches the page, so the script always receives '0'; shareId is not passed
        // on.
        if (responseCode != 0) {
            return;
        }
        evaluateJs(String.format("window.jbpObj.weixinShareResponse('%d')", responseCode));
    }

    private void openNewsActivity(String url, String exData) {
        Bundle exArgs = new Bundle();
        // ex_data is added only when non-empty, but the ex_args bundle is always attached, even
        // when empty.
        if (! TextUtils.isEmpty(exData)) {
            exArgs.putString("ex_data", exData);
        }
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hideTitleBar", false);
        intent.putExtra("ex_args", exArgs);
        startActivity(intent);
    }

    private void openHtmlPage(String url, boolean isOverlay, String title, String bgColor, boolean statusTextDark)
    {
        // isOverlay is inverted here, so HtmlActivity receives true for non-overlay pages.
        HtmlActivity.start(getActivity(), url, ! isOverlay, title, bgColor, statusTextDark);
    }
}
