/*
 * Robolectric tests of VideoAdDialog against a local HTTP server. Each test builds an AdBean from
 * JSON whose $ marks are replaced by the server's base URL, shows the dialog and drives playback
 * by hand. It then checks the dialog's views, the PlayCallback events and the tracking paths the
 * server received. ShadowVideoView has no player, so play attaches a ShadowMediaPlayer, and
 * advance moves the main-looper clock and copies the player's position into the view. Tracking
 * hits can land after the step that caused them, so awaitHits polls the server while idling the
 * looper.
 */
package com.vallavan.lib.leto.api.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.qmsw.stub.StubServer;
import com.vallavan.lib.leto.api.ad.dialog.VideoAdDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoAdViewTest {
    /**
     * Started in setUp and stopped in tearDown; its base URL replaces every $ in ad JSON.
     */
    private StubServer server;
    private Activity activity;
    /**
     * Set by show, each time to a new dialog.
     */
    private VideoAdDialog dialog;
    private VideoView videoView;
    /**
     * Created by play; advance reads its position.
     */
    private MediaPlayer player;
    /**
     * Callback events in arrival order. A test that calls show twice keeps adding to the same
     * list, so later checks index past the earlier entries.
     */
    private final List<String> events = new ArrayList<>();
    private final VideoAdDialog.PlayCallback callback = new VideoAdDialog.PlayCallback() {
        public void onShow() { events.add("show"); }
        public void onPrepared() { events.add("prepared"); }
        public void onClick() { events.add("click"); }
        public void onError(String msg) { events.add("error " + msg); }
        public void onErrorCode(int code) { events.add("code " + code); }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A test can fail before show assigns dialog, hence the null check.
        if (dialog != null) {
            dialog.dismiss();
        }
        server.stop();
    }

    @Test
    public void dialogPlaysAdCountsDownAndReportsEachStepOnce() throws Exception {
        // The five checkpoints, at 0, 25, 50, 75 and 100 percent, each report to their own
        // /track/pNN path. The __NAME__ markers in the URLs are filled in by the dialog.
        show("adview", "{video:{videourl:'$/files/ad.mp4',duration:10,"
                + "playmonurls:['$/track/show?ts=__TS__&d=__DURATION__'],"
                + "sptrackers:['$/track/start?d=__DURATION__&type=__TYPE__'],"
                + "cptrackers:['$/track/complete?d=__DURATION__&scene=__SCENE__'],"
                + "playPercentage:[" + checkpoint(0) + checkpoint(0.25) + checkpoint(0.5) + checkpoint(0.75) + checkpoint(1) + "],"
                + "ext:{endtitle:'Game',endbutton:'Play',endbuttonurl:'$/detail'}}}");
        // The $ in videourl has been replaced by the server's base URL.
        assertEquals(server.baseUrl() + "/files/ad.mp4", shadowOf(videoView).getVideoPath());
        play(new ShadowMediaPlayer.MediaInfo(10000, 0));
        assertEquals(Arrays.asList("show", "prepared"), events);
        // The countdown and skip views are looked up by fixed ids.
        TextView countdown = dialog.findViewById(99983);
        View skip = dialog.findViewById(99981);
        // The countdown starts at the duration field of 10 s, and the skip view stays hidden
        // during playback.
        assertEquals("10s", countdown.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        // After 3 s, 10 − 3 leaves 7 s.
        advance(3000);
        assertEquals("7s", countdown.getText().toString());
        // The show, start and p0 hits, then p25 at 2.5 s, make four; p50 at 5 s, p75 at 7.5 s, and
        // p100 plus complete at the end bring the count to 5, 6 and 8.
        awaitHits(4);
        advance(3000);
        awaitHits(5);
        advance(2000);
        awaitHits(6);
        advance(2500); // completes
        List<String> hits = awaitHits(8);
        // The show tracker's timestamp is 13 digits, which is millisecond time, and __DURATION__
        // becomes 10. That hit is removed so the rest can be compared exactly.
        assertTrue(hits.remove(0).matches("/track/show\\?ts=\\d{13}&d=10"));
        // __ENDTIME__ comes out as 0 at every checkpoint and __WIDTH__ as the video view's width.
        // The start and complete trackers get type 1 and scene 4.
        assertEquals(Arrays.asList("/track/start?d=10&type=1", "/track/p0?at=0&w=" + videoView.getWidth(),
                "/track/p25?at=0&w=" + videoView.getWidth(), "/track/p50?at=0&w=" + videoView.getWidth(),
                "/track/p75?at=0&w=" + videoView.getWidth(), "/track/p100?at=0&w=" + videoView.getWidth(),
                "/track/complete?d=10&scene=4"), hits);
        // On completion the countdown hides, the skip view shows, and a second dialog built from
        // the ext fields opens.
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
        Dialog endCard = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, endCard);
        assertTrue(endCard.isShowing());
    }

    @Test
    public void vastAdPlaysItsMediaFileAndReportsItsTracking() throws Exception {
        // The ad carries its video as XML in vastxml, with xmltype 1. The media URL sits in CDATA
        // with spaces around it; the path check below shows they are trimmed.
        show("adview", "{video:{xmltype:1,vastxml:\"<VAST version='3.0'><Ad id='1'><InLine><Creatives><Creative><Linear>"
                + "<Duration>00:00:08.000</Duration><TrackingEvents>"
                + "<Tracking event='start'><![CDATA[$/track/vstart?d=__DURATION__]]></Tracking>"
                + "<Tracking event='midpoint'>$/track/vmid</Tracking>"
                + "<Tracking event='complete'>$/track/vcomplete</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>$/detail</ClickThrough><ClickTracking>$/track/vclick</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type='video/mp4'><![CDATA[ $/files/vast.mp4 ]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>\"}}");
        assertEquals(server.baseUrl() + "/files/vast.mp4", shadowOf(videoView).getVideoPath());
        // The 8000 ms media matches the 00:00:08 Duration in the XML.
        play(new ShadowMediaPlayer.MediaInfo(8000, 0));
        // 4.5 s passes the 4 s midpoint, so start and midpoint are reported.
        advance(4500);
        awaitHits(2);
        // Another 4 s passes the end and sends complete; the click then sends the click-tracking
        // URL.
        advance(4000);
        dialog.findViewById(99993).performClick();
        // __DURATION__ is filled with 8, taken from the XML Duration.
        assertEquals(Arrays.asList("/track/vstart?d=8", "/track/vmid", "/track/vcomplete", "/track/vclick"), awaitHits(4));
    }

    @Test
    public void clickOpensLandingPageOrEndCard() throws Exception {
        // Registers an activity for http VIEW intents, so the landing page's link resolves.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("http");
        addActivity("com.example.browser", browser);
        // Reused for the second ad with a card- prefix, so the two ads' hits can be told apart.
        String reports = "clickReportUrls:['$/track/click'],landingPageShowReportUrls:['$/track/lshow'],"
                + "landingPageClickReportUrls:['$/track/lclick'],landingPageCloseReportUrls:['$/track/lclose']";
        // With endimg set, the click opens a landing dialog that shows an image. The second ad has
        // no endimg but has an end title and button, and opens an end card instead.
        show("other", "{" + reports + ",video:{videourl:'$/files/ad.mp4',duration:10,endimg:'$/files/end.png',"
                + "ext:{endbuttonurl:'$/detail'}}}");
        dialog.findViewById(99993).performClick();
        idle();
        Dialog landing = ShadowDialog.getLatestDialog();
        assertTrue(landing.isShowing());
        assertTrue(find(landing.getWindow().getDecorView(), ImageView.class) != null);
        find(landing.getWindow().getDecorView(), Button.class).performClick();
        // The button starts a VIEW intent for endbuttonurl.
        assertEquals(server.baseUrl() + "/detail", shadowOf(activity).getNextStartedActivity().getDataString());
        // Cancelling the landing dialog sends the close report.
        landing.cancel();
        idle();
        assertEquals(Arrays.asList("/track/click", "/track/lshow", "/track/lclick", "/track/lclose"), awaitHits(4));
        // Entries 1 and 2 are both click, one for each of the two clicks above; entry 0 is show.
        assertEquals(Arrays.asList("click", "click"), events.subList(1, 3));
        dialog.dismiss();

        show("other", "{" + reports.replace("track/", "track/card-") + ",video:{videourl:'$/files/ad.mp4',duration:10,"
                + "ext:{endtitle:'Game',endbutton:'Play',endbuttonurl:'$/detail'}}}");
        dialog.findViewById(99993).performClick();
        idle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertNotSame(landing, card);
        Button play = find(card.getWindow().getDecorView(), Button.class);
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertEquals(server.baseUrl() + "/detail", shadowOf(activity).getNextStartedActivity().getDataString());
        // Hits 4 to 6 belong to the second ad. Its card is never closed, so no close report is
        // expected.
        assertEquals(Arrays.asList("/track/card-click", "/track/card-lshow", "/track/card-lclick"), awaitHits(7).subList(4, 7));
    }

    @Test
    public void appAdClickDownloadsInstallsAndOpensTheApp() throws Exception {
        // Allows install requests, so the dialog may start the package installer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // adActionType 2 with enableClickVideoPlaying makes a click on the video's parent act on
        // the app; alternateClickUrl points at the APK.
        show("other", "{adActionType:2,enableClickVideoPlaying:true,dappPkgName:'com.example.game',dappName:'Game',"
                + "alternateClickUrl:'$/files/game.apk?size=2048',dappSize:2048,clickReportUrls:['$/track/click'],"
                + "dappStartDownloadReportUrls:['$/track/dl'],dappDownloadedReportUrls:['$/track/dldone'],"
                + "dappStartInstallReportUrls:['$/track/inst'],dappInstalledReportUrls:['$/track/instdone'],"
                + "dappOpenedReportUrls:['$/track/open'],video:{videourl:'$/files/ad.mp4',duration:10}}");
        ((View) videoView.getParent()).performClick();
        TextView action = dialog.findViewById(99993);
        // The action view shows the downloading label as soon as the click has been handled.
        assertEquals("正在下载…", action.getText().toString());

        // the system's download service: fetch the file, mark the download done, tell the app
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor download = dm.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        String source = download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI));
        assertEquals(server.baseUrl() + "/files/game.apk?size=2048", source);
        File apk = new File(Uri.parse(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        try (InputStream in = new URL(source).openStream()) {
            Files.copy(in, apk.toPath());
        }
        // The request is marked successful before the broadcast, so the app's receiver sees a
        // finished download when it queries.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer intent uses the APK MIME type and a FileProvider content URI ending in the
        // downloaded file's name.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.qmsw.app.fileprovider/external_files/Download/" + apk.getName(), install.getDataString());

        // Installs the package with a launcher activity, then sends the package-added broadcast.
        installApp("com.example.game");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle();
        // The label switches to the open-app text, and the app's main activity is started.
        assertEquals("打开应用", action.getText().toString());
        assertEquals("com.example.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(Arrays.asList("/track/click", "/track/dl", "/track/dldone", "/track/inst", "/track/instdone"), awaitHits(5));
    }

    @Test
    public void appAdClickFollowsDeeplinkElseOpensInstalledApp() throws Exception {
        // The game is installed with a launcher activity and also handles game: VIEW intents.
        installApp("com.example.game");
        IntentFilter deeplink = new IntentFilter(Intent.ACTION_VIEW);
        deeplink.addCategory(Intent.CATEGORY_DEFAULT);
        deeplink.addDataScheme("game");
        addActivity("com.example.game", deeplink);
        String ad = "{adActionType:2,enableClickVideoPlaying:true,dappPkgName:'com.example.game',deeplinkUrl:'game://play/1',"
                + "dappDeepLinkReportUrls:['$/track/deeplink'],dappOpenedReportUrls:['$/track/open'],"
                + "video:{videourl:'$/files/ad.mp4',duration:10}}";
        show("other", ad);
        ((View) videoView.getParent()).performClick();
        // A deeplink that resolves is followed.
        assertEquals("game://play/1", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.dismiss();

        // With an empty deeplinkUrl, the click launches the installed app's main activity instead.
        show("other", ad.replace("game://play/1", ""));
        ((View) videoView.getParent()).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertEquals("com.example.game", open.getComponent().getPackageName());
        // The deeplink report comes from the first ad and the opened report from the second.
        assertEquals(Arrays.asList("/track/deeplink", "/track/open"), awaitHits(2));
    }

    @Test
    public void mediaErrorOrMissingVideoReachesOnError() throws Exception {
        show("other", "{video:{videourl:'$/files/ad.mp4',duration:10}}");
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // Schedules an error at 1 s with MEDIA_ERROR_IO as its extra; the error listener attached
        // in play receives it.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        play(media);
        advance(1500);
        // onError receives the dialog's own message, and a toast shows the text chosen for the IO
        // error.
        assertEquals(Arrays.asList("show", "prepared", "error 广告播放错误"), events);
        assertEquals("网络文件错误", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();

        show("other", "{}");
        // An ad without a video object reports onError at once; that is the fourth event, after
        // show, prepared and the first error.
        assertEquals("error video ad data is null", events.get(3));
    }

    /**
     * Registers an activity named pkg.Main with the filter, so matching intents resolve to it.
     */
    private void addActivity(String pkg, IntentFilter filter) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    private void installApp(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(pkg, launcher);
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // instanceof is tested on every pass, so a leaf view ends the loop before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String checkpoint(double at) {
        // Math.round(at * 100) names the path, so 0.25 gives p25. Each entry ends with a comma.
        return "{checkpoint:" + at + ",trackers:['$/track/p" + Math.round(at * 100) + "?at=__ENDTIME__&w=__WIDTH__']},";
    }

    private void show(String platform, String adJson) {
        // Every $ becomes the server's base URL before parsing.
        AdBean ad = JSON.parseObject(adJson.replace("$", server.baseUrl()), AdBean.class);
        dialog = new VideoAdDialog(activity, new AdConfig(platform), ad, callback);
        dialog.show();
        // Idling runs the work the dialog posted on show; only after that is the video view looked
        // up.
        idle();
        videoView = dialog.findViewById(99986);
    }

    /** ShadowVideoView holds no player: plays its video on a ShadowMediaPlayer as VideoView would. */
    private void play(ShadowMediaPlayer.MediaInfo media) throws Exception {
        // The dialog set its prepared and error listeners on the view; attaching them to this new
        // player makes the dialog react as if the view's own player had prepared or failed.
        ShadowVideoView view = shadowOf(videoView);
        // Registering media info for this exact path lets ShadowMediaPlayer prepare it with the
        // given duration and errors.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(view.getVideoPath()), media);
        player = new MediaPlayer();
        player.setDataSource(view.getVideoPath());
        player.setOnErrorListener(view.getOnErrorListener());
        player.prepare();
        // onPrepared is called by hand after prepare, because nothing else would call the view's
        // listener.
        view.getOnPreparedListener().onPrepared(player);
        player.start();
        idle();
    }

    /** Lets playback run on for ms; the view's position follows the player's. */
    private void advance(long ms) {
        // Moving the main-looper clock also moves the ShadowMediaPlayer's position and runs the
        // dialog's posted timers.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        videoView.seekTo(player.getCurrentPosition());
    }

    private List<String> awaitHits(int count) throws InterruptedException {
        // Polls up to 250 × 20 ms, about 5 s. It returns the hits whether or not the count was
        // reached, so the caller's assertion shows what arrived.
        for (int i = 0; i < 250 && server.tracking().hits().size() < count; i++) {
            Thread.sleep(20);
            idle();
        }
        return server.tracking().hits();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
