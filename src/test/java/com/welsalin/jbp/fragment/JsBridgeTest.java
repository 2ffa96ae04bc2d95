/*
 * Exercises the WebFragment.JsBridge that the home page's WebView exposes as jbpJsCall, calling
 * its methods directly as page script would, and checks their effects through Robolectric shadows:
 * started intents, toasts, the clipboard, stored preferences, the WebView's loaded urls and the
 * stub backend's recorded calls. openHomePage runs before each test and leaves a MainActivity
 * holding phone state and storage, so every test starts past the permission rationale. WeChat is
 * absent until installWeChat adds a package signed as its SDK expects; requests to it are read
 * back with sentToWeChat and replies are fed in through answer, which drives WXEntryActivity as a
 * real reply would.
 */
package com.welsalin.jbp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.qmsw.app.R;
import com.qmsw.app.wxapi.WXEntryActivity;
import com.qmsw.stub.AppStart;
import com.qmsw.stub.StubServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsalin.jbp.Backend;
import com.welsalin.jbp.activity.HtmlActivity;
import com.welsalin.jbp.activity.MainActivity;
import com.welsalin.jbp.activity.NewsActivity;
import com.welsalin.jbp.activity.StartupActivity;
import com.welsalin.jbp.activity.WebActivity;
import com.welsalin.jbp.social.SocialPlatform;
import com.welsalin.jbp.social.weixin.WxPlatform;
import com.welsalin.jbp.task.LetoManager;
import com.welsalin.jbp.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's bridge (jbpJsCall) on the home page, called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * The toast the bridge shows when WeChat is not installed, compared as it stands.
     */
    private static final String NO_WECHAT = "请先安装微信客户端";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stub backend; tests read its recorded calls and stored accounts.
     */
    private StubServer server;
    private String base;
    private MainActivity main;
    private WebView page;
    /**
     * The bridge registered on the main screen's WebView, taken from the shadow so calls reach the
     * same instance the page would.
     */
    private WebFragment.JsBridge bridge;

    /** A first launch: the user accepts the permission rationale and grants phone state and storage. */
    @Before
    public void openHomePage() throws Exception {
        server = Backend.server();
        base = server.baseUrl();
        main = (MainActivity) AppStart.open(new Intent(app, MainActivity.class)
                .putExtra("url", base + "/page/1").putExtra("hideTitleBar", true));
        // Pressing OK on the rationale starts the permission request; answerPermissions grants it
        // and returns the names, proving the first request was exactly phone state and storage.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        assertArrayEquals(new String[] {PHONE, STORAGE}, answerPermissions(true));
        page = main.findViewById(R.id.webview);
        bridge = bridge(main);
    }

    @Test
    public void pageReadsDeviceAndAppFacts() throws Exception {
        // Channel and version are compared with fixed values set by the build.
        assertEquals("official", bridge.appChannel());
        assertEquals("2.0.1", bridge.appVersion());
        String device = bridge.deviceInfo();
        assertEquals(app.getPackageName(), JSON.parseObject(device).getString("packageName"));
        assertEquals(bridge.appVersion(), JSON.parseObject(device).getString("versionName"));
        // deviceInfo2 is the same JSON in the bridge's url coding, so decryptOpenURL turns it back
        // into deviceInfo's exact text.
        assertEquals(device, bridge.decryptOpenURL(bridge.deviceInfo2()));

        // Before any package is installed, isInstalled answers '0', the app list marks each app
        // 'no', and openAppStore finds no store and answers '0'.
        assertEquals("0", bridge.isInstalled("com.tencent.mm"));
        assertFalse(bridge.isObjectExistById("com.tencent.mobileqq"));
        assertTrue(bridge.decryptOpenURL(bridge.reqBaseAppsInDevice()).startsWith("weixin=no;mqq=no;alipays=no;"));
        assertEquals("0", bridge.openAppStore(""));
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        assertEquals("1", bridge.isInstalled("com.tencent.mm"));
        assertTrue(bridge.isObjectExistById("com.tencent.mobileqq"));
        // The list keeps the order weixin, mqq, alipays, and only the two installed packages
        // change to yes.
        assertTrue(bridge.decryptOpenURL(bridge.reqBaseAppsInDevice()).startsWith("weixin=yes;mqq=yes;alipays=no;"));
        assertEquals("1", bridge.openAppStore(""));

        assertTrue(bridge.checkPermission(PHONE));
        assertFalse(bridge.checkPermission(CAMERA));
        // Notifications count as enabled until the NotificationManager shadow turns them off.
        assertTrue(bridge.checkNotificationsEnabled());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(bridge.checkNotificationsEnabled());
        bridge.openNotificationsSetting();
        // The settings intent names the app through EXTRA_APP_PACKAGE, the extra that notification
        // settings screen reads.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void clipboardAndUrlCodes() {
        // An empty clipboard reads as '' rather than null.
        assertEquals("", bridge.clipboardReadText());
        assertEquals("ok", bridge.copyMsg("邀请码 INV9"));
        assertEquals("邀请码 INV9", bridge.clipboardReadText());

        // The url holds non-ASCII text and a space, so the code must escape them; the result uses
        // only letters, digits and '%'.
        String url = base + "/page/1?from=分享&to=a b";
        String code = bridge.encryptOpenURL(url);
        assertTrue(code, code.matches("[A-Za-z0-9%]+"));
        assertEquals(url, bridge.decryptOpenURL(code));
        // Input that does not decode, such as the single character 'a', gives ''.
        assertEquals("", bridge.decryptOpenURL("a"));
    }

    @Test
    public void pageOpensScreensAndBrowser() throws Exception {
        String url = base + "/page/1?tab=news";
        // openUrl starts WebActivity with the title bar shown.
        bridge.openUrl(url);
        Intent web = started(WebActivity.class);
        assertEquals(url, web.getStringExtra("url"));
        assertFalse(web.getBooleanExtra("hideTitleBar", true));

        // The text and colour arguments come back as ex_text and ex_bgcolor, and the title bar is
        // hidden.
        bridge.openNewUrl(url, false, "活动", "#ff8800", true);
        Intent html = started(HtmlActivity.class);
        assertEquals("活动", html.getStringExtra("ex_text"));
        assertTrue(html.getBooleanExtra("hideTitleBar", false));
        assertEquals("#ff8800", html.getStringExtra("ex_bgcolor"));

        // The type travels in a bundle under ex_args as ex_data; opening that intent shows the url
        // reaches the news page.
        bridge.openNewsDetail(url, "video");
        Intent news = started(NewsActivity.class);
        assertEquals("video", news.getBundleExtra("ex_args").getString("ex_data"));
        assertEquals(url, AppStart.pageUrl(AppStart.open(news)));
        bridge.openBrowserDetail("", url);
        // With an empty type, ex_args is still present but holds nothing.
        assertTrue(started(NewsActivity.class).getBundleExtra("ex_args").isEmpty());

        bridge.openBrowserUrl("https://example.com/a");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());
        bridge.openBrowserUrlInTask("weixin://dl/scan");
        assertEquals("weixin://dl/scan", shadowOf(app).getNextStartedActivity().getDataString());
        // An empty url starts nothing.
        bridge.openBrowserUrl("");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opening the recorded WebActivity intent gives a screen with its own bridge;
        // reqClosePageCmd on it answers '1' and finishes that screen.
        Activity opened = AppStart.open(web);
        assertEquals("1", bridge(opened).reqClosePageCmd());
        assertTrue(opened.isFinishing());
    }

    @Test
    public void pageReloadsAndClosesItsScreen() throws Exception {
        // The client callbacks for a finished load run first, so the WebView counts as loaded
        // before the reload calls.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, jsReloadWebPage shows the network toast and leaves history
        // alone.
        shadowOf(cm).setActiveNetworkInfo(null);
        bridge.jsReloadWebPage();
        assertEquals(app.getString(R.string.prompt_network_unavailable), ShadowToast.getTextOfLatestToast());
        // Idling runs any work the reload posted, so the check cannot pass just because it came
        // too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(page).wasClearHistoryCalled());
        shadowOf(cm).setActiveNetworkInfo(online);
        bridge.jsReloadWebPage();
        shadowOf(Looper.getMainLooper()).idle();
        // the reloaded page starts a new history
        assertTrue(shadowOf(page).wasClearHistoryCalled());

        // The page calls on the bridge's own thread, which has no looper.
        String other = base + "/page/1?tab=2";
        // reView is called from a plain thread, as a WebView calls a JavaScript interface; the
        // bridge's work only shows after the main looper is idled, so it is handed to that looper.
        Thread pageThread = new Thread(() -> bridge.reView(other));
        pageThread.start();
        pageThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).wasClearCacheCalled());
        // The new url loads only after a further delay, within 500 ms of the cache being cleared.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(other, shadowOf(page).getLastLoadedUrl());

        // '/task' leaves the screen open while '/home' finishes it.
        bridge.currentPage("/task");
        assertFalse(main.isFinishing());
        bridge.currentPage("/home");
        assertTrue(main.isFinishing());
    }

    @Test
    public void configAndThemeReachStatusBarAndNextLaunch() throws Exception {
        // setConfig stores the JSON as the config whose adSplashShow the splash screen reads.
        bridge.setConfig("{\"adSplashShow\":true}");
        assertTrue(PrefsStore.getVueConfig(app).isAdSplashShow());

        String splash = base + "/files/theme.png";
        // titleColor '#3366ff' becomes status bar colour 0xff3366ff, with full alpha added;
        // titleTextDark 'true' sets the light-status-bar flag, which gives dark icons, and 'false'
        // clears it.
        bridge.setTheme("{\"titleColor\":\"#3366ff\",\"titleTextDark\":\"true\",\"splash\":\"" + splash + "\"}");
        assertEquals(0xff3366ff, main.getWindow().getStatusBarColor());
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        bridge.setTheme("{\"titleTextDark\":\"false\"}");
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The splash image is fetched in the background; its url is stored only after the
        // download, so once it appears the file at the saved path already has content.
        Backend.await(() -> splash.equals(PrefsStore.getSplashUrl(app)));

        // the splash screen shows it from the next launch on
        assertTrue(new File(PrefsStore.getSplashPath(app)).length() > 0);
    }

    @Test
    public void accountAndWeChatLogin() throws Exception {
        // Syncing the account stores it, sets the push alias to 'mlb_' plus the user id, and
        // starts LetoManager.
        bridge.synchronizeUserInfo("{\"userId\":\"77\",\"name\":\"Ann\"}");
        assertEquals("77", PrefsStore.getAccount(app).getUserId());
        assertEquals("mlb_77", JPushInterface.alias);
        assertTrue(LetoManager.getInstance().isInitialized());

        // No invite code yet gives null; a link start of StartupActivity stores INV9, which the
        // bridge then returns.
        assertNull(bridge.getInviteCodeFromPage());
        AppStart.open(new Intent(Intent.ACTION_VIEW, Uri.parse("androidjbphelper://open?invitecode=INV9"))
                .setClass(app, StartupActivity.class));
        assertEquals("INV9", bridge.getInviteCodeFromPage());

        // Without WeChat installed, login stops at the toast.
        bridge.wxLogin(null, null);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        installWeChat();
        // With phone state denied, login shows a new rationale dialog and sends nothing to WeChat.
        shadowOf(app).denyPermissions(PHONE);
        Dialog rationale = ShadowDialog.getLatestDialog();
        bridge.wxLogin(null, null);
        assertNotSame(rationale, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(PHONE);

        bridge.wxLogin(null, null);
        // Once allowed, login sends an auth request with the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", sentToWeChat().getString("_wxapi_sendauth_req_scope"));
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-ann";
        // The auth code reply makes the app log in against the stub backend in the background; the
        // result reaches the page as a wxLoginResponse javascript: call holding the new user id.
        answer(auth);
        Backend.await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.jbpObj.wxLoginResponse("));
        String userId = PrefsStore.getAccount(app).getUserId();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"userId\":\"" + userId + "\""));
        assertEquals("mlb_" + userId, JPushInterface.alias);
        // The backend account gets the invite code stored by the earlier link, so login passes
        // that code along.
        assertEquals("INV9", server.backend().account(userId).inviteCode);

        bridge.wxLogin(null, null);
        sentToWeChat();
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // An auth-denied reply ends with a failure toast.
        answer(denied);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareAndMiniProgram() throws Exception {
        String link = base + "/page/1?share=1";
        bridge.thirdPartyShare(0, "趣米", "看资讯赚金币", link);
        // Share with no WeChat shows the missing-WeChat toast; the mini program launch uses its
        // own string resource and starts nothing.
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        bridge.launchWeiXinMini("gh_123", "pages/index", "0");
        assertEquals(app.getString(R.string.please_install_weixin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        installWeChat();

        // The page's last url is kept so later checks can show that a reply loaded nothing.
        String home = shadowOf(page).getLastLoadedUrl();
        // Type 1 shares to the timeline scene and answers '1'.
        assertEquals("1", bridge.thirdPartyShare(1, "趣米", "看资讯赚金币", link));
        Bundle timeline = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.getInt("_wxapi_sendmessagetowx_req_scene"));
        // Only WeChat (types 1 and 2) is built in; the released WeChat platform is not handed out again.
        assertThrows(IllegalArgumentException.class, () -> SocialPlatform.create(main, 3));
        assertEquals(link, timeline.getString("_wxwebpageobject_webpageUrl"));
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled share calls nothing on the page.
        answer(cancelled);
        assertEquals(home, shadowOf(page).getLastLoadedUrl());

        bridge.thirdPartyShare(0, "趣米", "看资讯赚金币", link);
        // Type 0 goes to the session scene, and success reaches the page as
        // weixinShareResponse('0').
        assertEquals(SendMessageToWX.Req.WXSceneSession, sentToWeChat().getInt("_wxapi_sendmessagetowx_req_scene"));
        answer(new SendMessageToWX.Resp());
        assertEquals("javascript:window.jbpObj.weixinShareResponse('0');", shadowOf(page).getLastLoadedUrl());

        // Loading home again resets the last url, so the failed-share check compares against it.
        page.loadUrl(home);
        // thirdPartyShare2 fetches the picture from the stub server before sending, so the test
        // waits for the WeChat intent; a last argument of 1 sends an image object, 0 a web page
        // with the picture as thumbnail.
        bridge.thirdPartyShare2(0, "趣米", "海报", base + "/files/poster.png", link, 1);
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Bundle image = sentToWeChat();
        assertTrue(image.getString("_wxobject_identifier_").endsWith("WXImageObject"));
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        // A failed send shows a failure toast and, like a cancel, loads nothing on the page.
        answer(failed);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals(home, shadowOf(page).getLastLoadedUrl());
        bridge.thirdPartyShare2(1, "趣米", "海报", base + "/files/thumb.png", link, 0);
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Bundle withThumb = sentToWeChat();
        assertEquals(link, withThumb.getString("_wxwebpageobject_webpageUrl"));
        assertTrue(withThumb.getByteArray("_wxobject_thumbdata").length > 0);

        String[][] launched = new String[1][];
        // The mini program launch goes through a query on this WeChat content provider; the cursor
        // records the selection args it is given.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"),
                new BaseCursor() {
                    @Override
                    public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                        launched[0] = args;
                    }

                    @Override
                    public void close() {
                    }
                });
        bridge.launchWeiXinMini("gh_123", "pages/index", "2");
        // Args 1 to 3 are the id, path and type in that order; arg 0 is not checked.
        assertEquals(Arrays.asList("gh_123", "pages/index", "2"), Arrays.asList(launched[0]).subList(1, 4));
    }

    @Test
    public void qrImageConfigFetchAndPagePermissions() throws Exception {
        // decoding as a device does: no bitmap from bytes that are no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A 4x4 black bitmap compressed to PNG and sent as a data URI is saved under public
        // Pictures; decoding the saved file gives width 4.
        Bitmap qr = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        qr.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals("1", bridge.saveQrImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(4, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast carries the saved file's Uri.
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(broadcasts.size() - 1).getData());
        // An http url is downloaded and saved ('1'); a missing file or a data URI that is no image
        // gives '0'.
        assertEquals("1", bridge.saveQrImage(base + "/files/qr.png"));
        assertEquals("0", bridge.saveQrImage(base + "/files/missing/qr.png"));
        assertEquals("0", bridge.saveQrImage("data:text/plain;base64,aGVsbG8="));

        // The send-code request reaches the backend asynchronously, so the test waits for the
        // recorded GET /api/2.
        bridge.forgetSendCode("13800000000");
        Backend.await(() -> server.backend().calls().contains("GET /api/2"));

        // Short names are expanded to android.permission names, whether comma-separated or in a
        // JSON array; checkPermission accepts either form.
        bridge.requestPermissions("CAMERA,RECORD_AUDIO");
        assertArrayEquals(new String[] {CAMERA, Manifest.permission.RECORD_AUDIO}, answerPermissions(true));
        assertTrue(bridge.checkPermission(CAMERA));
        assertTrue(bridge.checkPermission("RECORD_AUDIO"));
        // Granting every permission shows no toast.
        assertNull(ShadowToast.getLatestToast());
        bridge.requestPermissions("[\"CAMERA\"]");
        // A permission already held starts no request.
        assertNull(shadowOf(app).getNextStartedActivity());
        bridge.requestPermissions("[\"android.permission.READ_CONTACTS\"]");
        answerPermissions(false);
        // A denial shows the refusal toast.
        assertEquals("权限被拒绝，相关功能无法使用", ShadowToast.getTextOfLatestToast());
    }

    /** The system's permission screen answers the last request: all granted or all denied; returns the names asked for. */
    private String[] answerPermissions(boolean grant) {
        // The activity's permission request appears as a started intent carrying the names; the
        // result goes back through receiveResult as the system screen would return it.
        Intent ask = shadowOf(app).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (grant) {
            // Granting records the names in the shadow application; results stay
            // PERMISSION_GRANTED, which is 0, the default int value.
            shadowOf(app).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    private static WebFragment.JsBridge bridge(Activity screen) {
        // Each screen registers its own bridge under jbpJsCall, read here from the WebView shadow.
        WebView view = screen.findViewById(R.id.webview);
        return (WebFragment.JsBridge) shadowOf(view).getJavascriptInterface("jbpJsCall");
    }

    private Intent started(Class<?> screen) {
        // Takes the next started intent off the queue and fails unless it targets the given class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // With no signatures passed, the signature array is empty.
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat on the device, signed with the certificate the WeChat SDK checks (its WXApiImplComm holds it). */
    private void installWeChat() throws Exception {
        try (InputStream in = WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class")) {
            // The class bytes are read as ISO-8859-1 so each byte maps to one char and the hex
            // text inside can be matched; the first match becomes the package signature.
            Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(cert.find());
            install("com.tencent.mm", new Signature(cert.group()));
        }
    }

    /** The request the app sent to WeChat. */
    private Bundle sentToWeChat() {
        Intent sent = shadowOf(app).getNextStartedActivity();
        // Fails unless the next started intent targets the WeChat package; its extras hold the
        // request fields.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** WeChat's answer, sent as WeChat sends it to the app's WXEntryActivity. */
    private void answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The bundle and args carry the token and the appid content that a reply from WeChat
        // carries.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=" + WxPlatform.APP_ID;
        args.bundle = bundle;
        // send starts WXEntryActivity; that intent is then built into an activity and the main
        // looper idled, so the app handles the reply before the test checks.
        assertTrue(MMessageActV2.send(app, args));
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).create();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
