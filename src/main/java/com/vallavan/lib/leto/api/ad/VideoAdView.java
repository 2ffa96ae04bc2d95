/*
 * Runs one video ad inside a host layout. bind() finds the views by fixed ids, loads either a VAST
 * document or a plain video bean, starts playback and wires the tap, mute, error and completion
 * listeners. Playback progress comes from a one-second Timer and a CountDownTimer, which post to
 * progressHandler; the handler updates the countdown, the skip view and the play-percentage
 * checkpoints on its own thread. Tracking goes out through AdReporter from report methods that run
 * once and are guarded by boolean flags, which reset() and stopPlayback() clear. Taps, the action
 * button and video completion all lead into handleClick or onEndCardClick. Those two choose a
 * landing page, end card, deeplink, external activity or APK download, based on the platform and
 * on which creative fields are filled.
 */
package com.vallavan.lib.leto.api.ad;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.vallavan.lib.leto.api.ad.dialog.EndCardDialog;
import com.vallavan.lib.leto.api.ad.dialog.LandingPageDialog;
import com.vallavan.lib.leto.api.ad.dialog.VideoAdDialog.PlayCallback;
import com.vallavan.lib.leto.api.ad.vast.TrackingEvent;
import com.vallavan.lib.leto.api.ad.vast.VastDocument;
import com.vallavan.lib.leto.api.ad.vast.VastParser;
import com.vallavan.lib.leto.api.constant.Constant;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.leto.game.base.ad.AdManager;
import com.leto.game.base.ad.LetoAd;
import com.leto.game.base.ad.bean.mgc.PlayPercentage;
import com.leto.game.base.ad.bean.mgc.VideoBean;
import com.leto.game.base.ad.util.MapKeyComparator;
import com.leto.game.base.listener.IGlideLoadListener;
import com.leto.game.base.util.BaseAppUtil;
import com.leto.game.base.util.GlideUtil;
import com.leto.game.base.util.MD5;
import com.leto.game.base.util.MResource;
import com.leto.game.base.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Fields such as adBean, adConfig, context, playCallback, downloadReceiver, packageReceiver,
 * videoWidth, videoHeight and most of the *Reported flags are not declared here, so they are
 * inherited from BaseAdView. Much of the state below is shared between the UI listeners, the Timer
 * thread that posts progress ticks and the CountDownTimer callbacks.
 */
public class VideoAdView extends BaseAdView {
    private final String TAG = VideoAdView.class.getSimpleName();
    VideoView videoView;
    TextView countdownView;
    TextView skipView;
    ImageView coverView;
    ImageView adLogoView;
    Button actionButton;
    View rootView;
    /**
     * The landing dialog shown most recently. The isShowing checks on it keep a second landing
     * dialog from opening on top of one already visible.
     */
    LandingPageDialog landingDialog;
    /**
     * Kept only by the default-platform end-card branch, so that a second call while the card is
     * showing does nothing.
     */
    EndCardDialog endCardDialog;
    /**
     * Per-event tracking URL lists filled by bind(). The VAST path appends to start, midpoint and
     * complete and replaces clickUrls. The bean path replaces exposeUrls, startUrls and
     * completeUrls with the bean's own lists, so midpointUrls and clickUrls stay empty there.
     */
    List<String> exposeUrls = new ArrayList<>();
    List<String> startUrls = new ArrayList<>();
    List<String> midpointUrls = new ArrayList<>();
    List<String> completeUrls = new ArrayList<>();
    List<String> clickUrls = new ArrayList<>();
    /**
     * Duration in milliseconds. bind() first sets it from the VAST duration or the bean's seconds,
     * and onPrepared then overwrites it with MediaPlayer.getDuration(). It is the denominator of
     * the played fraction and the source of __DURATION__.
     */
    long videoDuration;//视频长度
    int retryCount = 0;

    /**
     * Half the prepared duration in milliseconds, for example 15000 gives 7500. It stays 0 until
     * the first onPrepared, and the progress tick ignores it while it is 0.
     */
    long midpointTime = 0;
    CountDownTimer countDownTimer;
    /**
     * Milliseconds still to play. Countdown ticks and pauseAndShowCover keep it current. A
     * restarted countdown and the resume seek are both derived from it, and 0 means start again
     * from the beginning.
     */
    long remainingTime;
    /**
     * Background Timer that posts message 10081 every second. It is cancelled on pause and on
     * completion, and a new one is created when playback starts or resumes after a seek.
     */
    Timer progressTimer = null;
    /**
     * DownloadManager id of the APK download in progress. 0 means none is running, and that is the
     * only state in which downloadOrInstallApk starts a new download.
     */
    long downloadId;
    /**
     * Value substituted for __TYPE__. bind() sets it to 1 and completion sets it to 3, so click,
     * landing and dapp reports made after the video ends carry 3.
     */
    int reportType = 1;

    long completionCount = 0; //视频播放完成次数
    boolean started = false;
    boolean paused = false;
    /**
     * Becomes true when the video completes. Later progress ticks then keep the countdown hidden
     * and the skip view visible, and countdown text updates stop.
     */
    boolean finished = false; // 是否播放完成
    boolean yikeReported = false;
    boolean startUrlsReported = false;
    boolean midpointUrlsReported = false;
    boolean completeUrlsReported = false;

    /**
     * Position in checkpoints of the next play percentage that the progress tick compares against.
     * It advances by at most one per tick.
     */
    int nextCheckpointIndex = 0;

    /**
     * Reported flag for each checkpoint fraction. initPlayPercentages replaces this HashMap with
     * the sorted map from sortCheckpoints, and duplicate fractions collapse into one key.
     */
    Map<Double, Boolean> checkpointStates = new HashMap<>();
    /**
     * Keys of checkpointStates in the comparator's order. The progress tick reads them by
     * position, so their order decides which checkpoint is due next.
     */
    List<Double> checkpoints = new ArrayList<>();

    /**
     * Compared with 4 for exposure and with 4, 5 or 6 for download, install and open events, to
     * decide whether AdManager is notified as well.
     */
    public int adType = 0;

    public VideoAdView(Context context) {
        super(context);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this view. The Timer thread and the CountDownTimer post here so that all
     * view updates run on that thread. release() drops any messages still queued.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10081: // 播放进度检查
                    if (videoView != null) {
                        long position = videoView.getCurrentPosition();
                        LetoTrace.d("videoView", "VIDEO_MSG   duration： " + position);
                        // Fraction of the video played; for example, position 4000 of 16000 gives
                        // 0.25. The float cast makes this a floating-point division instead of an
                        // integer one.
                        double playedFraction = (float) position / videoDuration;
                        // Only the next checkpoint in list order is compared, using strict
                        // greater-than. At most one checkpoint fires per one-second tick, and a
                        // fraction of exactly 1.0 never passes here; onCompletion reports 1
                        // instead. Example: with [0, 0.25, 0.5], index 1 and fraction 0.6, 0.25
                        // fires on this tick and 0.5 on the next.
                        if (checkpoints.size() > 0 && nextCheckpointIndex < checkpoints.size()) {
                            double nextCheckpoint = checkpoints.get(nextCheckpointIndex);
                            if (playedFraction > nextCheckpoint) {
                                onPlayPercentReached(nextCheckpoint);
                                nextCheckpointIndex++;
                            }
                        }
                        // Fires every tick after the halfway point, but reportVideoMidpoint sends
                        // only once per playback because of its own flag.
                        if (midpointTime > 0 && position >= midpointTime) {
                            reportVideoMidpoint();
                        }
                        // After completion, every tick keeps the countdown hidden and the skip
                        // view shown, matching what message 10083 did at the end.
                        if (finished) {
                            if (countdownView != null) {
                                countdownView.setVisibility(View.GONE);
                            }
                            if (skipView != null) {
                                skipView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case 10082: // 恢复播放位置
                    if (videoView != null) {
                        LetoTrace.d("videoView", "seekTo " + remainingTime + "###############");
                        // When no remaining time is known, because of reset or a countdown that
                        // ran out, playback restarts from 0 and the 0 checkpoint is offered again.
                        // onPlayPercentReached ignores it if it was already reported.
                        if (remainingTime == 0) {
                            videoView.seekTo(0);
                            videoView.start();
                            started = true;
                            onPlayPercentReached(0);
                            return;
                        }
                        // Otherwise the view seeks to the elapsed position: duration 15000 with
                        // 6000 remaining gives 9000. A remaining time larger than the duration is
                        // clamped to 0. The seek-complete listener set in onPrepared then restarts
                        // playback, because restartVideoDisplay set paused to true.
                        int pos = (int) videoDuration - (int) remainingTime;
                        if (pos < 0) {
                            pos = 0;
                        }
                        videoView.seekTo(pos);
                    }
                    break;
                case 10083: // 倒计时结束，显示跳过
                    if (countdownView != null) {
                        countdownView.setVisibility(View.GONE);
                    }
                    if (skipView != null) {
                        skipView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10084: // 刷新倒计时秒数
                    // obj is the boxed whole-seconds value posted by onTick. A value of 0 is never
                    // shown, and nothing is shown once the video has finished, so the text stays
                    // at its last positive second.
                    int second = (int) msg.obj;
                    if (second > 0) {
                        if (!finished) {
                            if (countdownView != null) {
                                countdownView.setText(second + "s");
                            }
                        }
                    }
                    break;
            }

        }
    };

    /***
     * 播放或暂停
     * @param context
     * @param playCallback
     */
    private void togglePlayback(Context context, PlayCallback playCallback) {
        // Taps do nothing until enableClickVideoPlaying is true, which onEndCardClick sets on its
        // hongyiapi and default branches; adBean must be non-null. A tap on a playing video counts
        // as an ad click and goes to handleClick. A tap on a stopped video hides the cover and
        // resumes from remainingTime with a fresh countdown.
        if (adBean.enableClickVideoPlaying) {
            reportClick();
            if (videoView.isPlaying()) {
                LetoTrace.i("VideoView", "getCurrentPosition:" + videoView.getCurrentPosition());
                if (playCallback != null) {
                    playCallback.onClick();
                }
                handleClick(context, playCallback);
            } else {
                coverView.setVisibility(View.GONE);
                videoView.setBackground(null);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The countdown restarts from the saved milliseconds, for example 11000 after a
                // pause at 4000 of 15000, so the seconds shown continue from where they stopped.
                startCountDown(remainingTime);
                videoView.start();
                paused = false;
            }
        }
    }

    private void pauseAndShowCover(Context context) {
        if (videoView != null && videoView.isPlaying()) {
            // Records what is left before pausing, for example 15000 − 4000 = 11000, so a later
            // countdown or seek continues from the same point.
            remainingTime = videoDuration - videoView.getCurrentPosition();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            paused = true;
            videoView.pause();
            // purge() drops the cancelled tasks. The Timer itself cannot be reused after cancel(),
            // so resuming through the seek path creates a new one.
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
            }
            showPreviewImage(context);
        }
    }

    /***
     * 显示预览图片
     * @param context
     */
    private void showPreviewImage(Context context) {
        // The cover is always made visible, but the preview image is loaded only when a preimgurl
        // exists and the host Activity is not destroyed. this.context must be an Activity because
        // of the cast. The image arrives asynchronously through the Glide listener.
        coverView.setVisibility(View.VISIBLE);
        if (adBean.video.ext != null && !TextUtils.isEmpty(adBean.video.ext.preimgurl) && this.context != null && !((Activity) this.context).isDestroyed()) {
            GlideUtil.loadImageResource(context, adBean.video.ext.preimgurl, new IGlideLoadListener() {
                @Override
                public void onResourceReady(Drawable drawable) {
                    if (coverView != null) {
                        coverView.setImageDrawable(drawable);
                    }
                }
            });
        }
    }

    @Override
    public void openOrDownload(Context context) {
        // With a package name, an installed target app is opened and reported as opened, and a
        // missing one goes to download or install. Without a package name nothing can be checked,
        // so the download or install path always runs.
        if (!TextUtils.isEmpty(adBean.dappPkgName)) {
            if (!BaseAppUtil.isInstallApp(context, adBean.dappPkgName)) {
                downloadOrInstallApk(context);
            } else {
                BaseAppUtil.openAppByPackageName(context, adBean.dappPkgName);
                reportAppOpen();
            }
        } else {
            downloadOrInstallApk(context);
        }
    }

    /**
     * Installs the APK that was downloaded for alternateClickUrl, using the same MD5-based file
     * name as downloadOrInstallApk. Unlike that method, it neither compares the file size nor
     * checks the install permission. A missing file is only logged, and every exception is
     * swallowed.
     */
    public void installDownloadedApk(final Context context) {
        try {
            if (adBean == null) {
                return;
            }
            if (TextUtils.isEmpty(adBean.alternateClickUrl)) {
                return;
            }
            // The file name is the MD5 of alternateClickUrl plus ".apk", inside the app's external
            // Downloads directory. The same click URL therefore always maps to the same cached
            // file.
            String apkFileName = MD5.md5(adBean.alternateClickUrl) + ".apk";
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName);
            if (file.exists()) {
                reportInstallStart();
                BaseAppUtil.installApk(context, file);
                registerPackageReceiver(adBean.dappPkgName);
            } else {
                LetoTrace.d(TAG, " apk file is not exist: " + file.getAbsolutePath());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void downloadOrInstallApk(final Context context) {
        if (context == null) {
            return;
        }
        if (adBean == null) {
            return;
        }
        if (TextUtils.isEmpty(adBean.alternateClickUrl)) {
            return;
        }
        String apkFileName = MD5.md5(adBean.alternateClickUrl) + ".apk";
        //下载目录
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        // A cached APK counts as complete only when its length equals dappSize exactly. Any other
        // length, including a partial file, falls through to a new download.
        if (file.exists() && adBean.dappSize == file.length()) { //apk文件存在且完整

            // On Android 8 and later, installing requires the install-unknown-apps permission.
            // Without it the user gets a toast and the playCallback field gets error code 80, and
            // no install is attempted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstallPackages(context)) {
                ToastUtil.s(context, "请开启安装应用权限");
                if (playCallback != null) {
                    playCallback.onErrorCode(80);
                }
                return;
            }
            // The install-start report goes out before the installer opens. The package receiver
            // then waits for the added or replaced broadcast to report install complete and launch
            // the app.
            reportInstallStart();
            BaseAppUtil.installApk(context, file);
            //注册包名
            registerPackageReceiver(adBean.dappPkgName);

        } else {
            //文件不存在或不完整，去下载
            if (downloadId == 0) {
                // A download is started only when none is in progress, so repeated clicks while
                // downloadId is non-zero do nothing. The button shows the loading label, the id is
                // kept, and a receiver waits for that id with type 5. In registerDownloadReceiver,
                // type 5 turns a missing install permission into error code 80.
                if (actionButton != null) {
                    actionButton.setText(MResource.getIdByName(context, "R.string.leto_loading_download"));
                }
                downloadId = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName, apkFileName);
                reportDownloadStart();
                registerDownloadReceiver(downloadId, apkFileName, adBean.dappPkgName, 5);
            }
        }

    }

    /***
     * deeplink 打开上报
     */
    @Override
    public void reportDeeplinkOpen() {
        LetoTrace.d(TAG, "sendDeeplinkOpenDot");
        // The flag is set only after at least one URL was sent, so with an empty list a later call
        // tries again. Progress is passed equal to duration, so under the adview macros
        // __LAST_FRAME__ becomes 1.
        if (deeplinkReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.dappDeepLinkReportUrls != null && adBean.dappDeepLinkReportUrls.size() > 0) {
                for (String url : adBean.dappDeepLinkReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                deeplinkReported = true;
            }
        }
    }

    /***
     * 落地页展示上报
     */
    @Override
    public void reportLandingPageShow() {
        // Same pattern as the deeplink report: it sends once, and only a non-empty URL list marks
        // it done. onEndCardClick calls it whenever a landing dialog, end card or end URL is
        // presented.
        LetoTrace.d(TAG, "sendLandingPageShowDot");
        if (landingShowReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.landingPageShowReportUrls != null && adBean.landingPageShowReportUrls.size() > 0) {
                for (String url : adBean.landingPageShowReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                landingShowReported = true;
            }
        }
    }

    /***
     * 落地页点击上报
     */
    @Override
    public void reportLandingPageClick() {
        // Sends the landing-page click URLs once per adBean. Dialog click callbacks may fire many
        // times, but only the first one with URLs present reports.
        if (landingClickReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.landingPageClickReportUrls != null && adBean.landingPageClickReportUrls.size() > 0) {
                for (String url : adBean.landingPageClickReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                landingClickReported = true;
            }
        }
    }

    /***
     * 落地页关闭上报
     */
    @Override
    public void reportLandingPageClose() {
        // Called from the close callbacks of landing and end-card dialogs. Like the other landing
        // reports, it is guarded by its own flag, which reset() does not clear.
        if (landingCloseReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.landingPageCloseReportUrls != null && adBean.landingPageCloseReportUrls.size() > 0) {
                for (String url : adBean.landingPageCloseReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                landingCloseReported = true;
            }
        }
    }

    @Override
    public void reset() {
        // Clears the click, exposure, download, install and open flags, the checkpoint tables and
        // the progress timer, so the same instance can report a new round. It leaves the landing
        // and deeplink flags, the video start, midpoint and complete flags, and remainingTime
        // untouched. stopPlayback clears the video ones and then calls this.
        started = false;
        paused = false;
        finished = false;
        downloadId = 0;
        clickReported = false;
        exposeReported = false;
        downloadReported = false;
        downloadStartReported = false;
        installStartReported = false;
        installReported = false;
        openReported = false;
        checkpointStates.clear();
        checkpoints.clear();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    public void release() {
        // After playback state is stopped, every queued handler message is removed, so no pending
        // 10081 to 10084 update reaches the views afterwards.
        super.release();
        stopPlayback();
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /***
     * 重置剩余时间
     */
    public void resetRemainingTime() {
        // With remaining time at 0, the next 10082 message restarts from the beginning instead of
        // seeking. The countdown is cancelled but the object is kept.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        remainingTime = 0;
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Cancels and drops both timers, then clears the playback state and the per-playback
        // report flags for loaded, start, midpoint and complete. reset() afterwards clears the
        // rest. The VideoView itself is not stopped here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        started = false;
        paused = false;
        remainingTime = 0;
        yikeReported = false;
        startUrlsReported = false;
        midpointUrlsReported = false;
        completeUrlsReported = false;
        reset();
    }

    /**
     * 恢复返回视频播放界面
     */
    public void restartVideoDisplay() {
        // Used when returning to the video screen. If the video is stopped, the end image is
        // loaded as background and the resume seek is posted 10 ms later. Setting paused to true
        // makes the seek-complete listener start playback, the countdown and a new progress timer.
        // If the video is already playing, only the preview image is refreshed as background.
        if (videoView == null) {
            return;
        }
        if (!videoView.isPlaying()) {
            if (adBean.video != null && adBean.video.ext != null) {
                if (this.context != null && !((Activity) context).isDestroyed()) {
                    GlideUtil.loadImageResource(context, adBean.video.ext.endimgurl, new IGlideLoadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            videoView.setBackground(drawable);
                        }
                    });
                }
            }
            progressHandler.sendEmptyMessageDelayed(10082, 10);
            paused = true;
            // The mute checkbox state is applied to the player again, so the sound after resuming
            // matches the checkbox; checked means muted. The view with this id must exist in
            // rootView.
            CheckBox cb_sound = rootView.findViewById(99989);
            if (cb_sound != null) {
                if (cb_sound.isChecked()) {
                    setVolume2(0, videoView);
                    cb_sound.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_close"));
                } else {
                    setVolume2(1, videoView);
                    cb_sound.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_open"));
                }
            }
        } else {
            if (adBean != null && adBean.video != null && adBean.video.ext != null && !TextUtils.isEmpty(adBean.video.ext.preimgurl) && this.context != null && !((Activity) context).isDestroyed()) {
                GlideUtil.loadImageResource(context, adBean.video.ext.preimgurl, new IGlideLoadListener() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        if (videoView != null) {
                            videoView.setBackground(drawable);
                        }
                    }
                });
            }
        }
    }

    public void pausePlayback() {
        try {
            // Unlike pauseAndShowCover, this neither records remainingTime nor shows the cover.
            // remainingTime keeps the value from the last countdown tick, which is within one
            // second of the real position. Player exceptions are ignored.
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                if (countDownTimer != null) {
                    countDownTimer.cancel();

                }
                paused = true;
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
                }
            }
        } catch (Exception ex) {

        }
    }

    /***
     * 是否播放中
     * @return
     */
    public boolean isVideoPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        }
        return false;
    }

    /**
     * Sends exposure once. First every URL in each list of adBean.exposeReportUrls, passed only
     * through resolveUrl with no macros; then exposeUrls through buildReportUrl with progress 0;
     * then the MGC URL as it is. The flag is set even when nothing was sent, unlike the dapp and
     * landing reports. For adType 4, AdManager is also told about the exposure and the show.
     */
    public void reportExposure() {
        if (exposeReported) {
            return;
        }
        if (adBean == null) {
            return;
        }
        if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
            for (List<String> valueList : adBean.exposeReportUrls.values()) {
                for (int i = 0; i < valueList.size(); i++) {
                    System.out.println("Value = " + valueList.get(i));
                    AdReporter.send(resolveUrl(valueList.get(i)), null);
                }
            }
        }
        if (exposeUrls != null && exposeUrls.size() > 0) {
            for (String url : exposeUrls) {
                AdReporter.send(buildReportUrl(url, videoDuration, 0, reportType), this);
            }
        }
        if (!TextUtils.isEmpty(adBean.mgcExposeReportUrl)) {
            AdReporter.send(adBean.mgcExposeReportUrl, null); // MGC 曝光上报
        }
        if (adType == 4) {
            AdManager.getInstance().onAdExpose(context);
            AdManager.getInstance().onAdShow(context);
        }
        exposeReported = true;
    }

    /****
     * 弋墨Loaded上报
     *
     */
    public void reportYikeLoaded() {
        // Loaded trackers are sent only for the yike platform, but the flag is set for every
        // platform. The method therefore acts at most once until stopPlayback clears the flag.
        // onPrepared calls it only on a fresh start, when paused is false.
        if (yikeReported) {
            return;
        }
        if (adBean == null) {
            return;
        }
        if (adBean.video == null) {
            return;
        }
        if (adConfig != null && "yike".equalsIgnoreCase(adConfig.getPlatform())) {
            if (adBean.video.loadedtrackers != null && adBean.video.loadedtrackers.size() > 0) {
                for (String url : adBean.video.loadedtrackers) {
                    AdReporter.send(url, null);
                }
            }
        }
        yikeReported = true;
    }

    /****
     * 视频开始上报
     *
     */
    public void reportVideoStart() {
        // The start URLs come from the VAST start events or from the bean's sptrackers and are
        // sent with progress 0. bind() calls this at its end, before the player has been prepared.
        if (startUrlsReported) {
            return;
        }
        if (adBean == null) {
            return;
        }
        if (adBean.video == null) {
            return;
        }
        if (startUrls != null && startUrls.size() > 0) {
            for (String url : startUrls) {
                AdReporter.send(buildReportUrl(url, videoDuration, 0, reportType), this);
            }
        }
        startUrlsReported = true;
    }

    /***
     * 视频播放过半上报
     */
    public void reportVideoMidpoint() {
        // The progress tick calls this once the position reaches midpointTime. midpointUrls is
        // filled only on the VAST path, and unlike the other video reports this one does not check
        // adBean.
        if (midpointUrlsReported) {
            return;
        }
        for (String url : midpointUrls) {
            AdReporter.send(buildReportUrl(url, videoDuration, 0, reportType), this);
        }
        midpointUrlsReported = true;
    }

    /***
     * 视频完成上报
     */
    public void reportVideoComplete() {
        // Called from onCompletion. Because progress is passed as 0, __LAST_FRAME__ comes out as 0
        // under the adview macros, except when the duration is under one second and both values
        // truncate to 0.
        if (completeUrlsReported) {
            return;
        }
        if (adBean == null) {
            return;
        }
        if (adBean.video == null) {
            return;
        }

        if (completeUrls != null && completeUrls.size() > 0) {
            for (String url : completeUrls) {
                AdReporter.send(buildReportUrl(url, videoDuration, 0, reportType), this);
            }
        }
        completeUrlsReported = true;
    }

    /***
     * 视频点击上报
     */
    public void reportClick() {
        // Needs a non-null adBean. It sends adBean.clickReportUrls, resolved only; then clickUrls,
        // the VAST click tracking, with progress equal to duration; then the MGC click URL. The
        // flag is set unconditionally, so the many click paths (tap, button, dialogs) produce one
        // report per reset.
        if (clickReported) {
            return;
        }
        if (adBean.clickReportUrls != null && adBean.clickReportUrls.size() > 0) {
            for (int i = 0; i < adBean.clickReportUrls.size(); i++) {
                System.out.println("Value = " + adBean.clickReportUrls.get(i));
                AdReporter.send(resolveUrl(adBean.clickReportUrls.get(i)), null);
            }
        }
        for (String url : clickUrls) {
            AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
        }
        if (!TextUtils.isEmpty(adBean.mgcClickReportUrl)) {
            AdReporter.send(adBean.mgcClickReportUrl, null); // MGC 点击上报
        }
        clickReported = true;
    }

    /**
     * Rebuilds the checkpoint tables from adBean.video.playPercentage. Every fraction starts
     * unreported, the map is reordered by sortCheckpoints, and its keys are copied into
     * checkpoints in that order. With no percentages both tables stay empty and the progress tick
     * skips the checkpoint comparison. bind() calls this first.
     */
    public void initPlayPercentages() {
        checkpointStates.clear();
        checkpoints.clear();
        if (adBean == null) {
            return;
        }
        if (adBean.video == null) {
            return;
        }
        if (adBean.video.playPercentage == null) {
            return;
        }
        if (adBean.video.playPercentage.size() <= 0) {
            return;
        }
        for (PlayPercentage playPercentage : adBean.video.playPercentage) {
            checkpointStates.put(playPercentage.checkpoint, false);
        }
        checkpointStates = sortCheckpoints(checkpointStates);
        for (Double checkpoint : checkpointStates.keySet()) {
            checkpoints.add(checkpoint);
        }
    }

    /***
     * 安装完成上报
     */
    @Override
    public void reportInstallComplete() {
        // Sends the dapp installed URLs once, and the flag is set only when some were sent. The
        // AdManager notice for adType 4 to 6 sits behind the same early return, so once the URLs
        // have gone out it is not repeated.
        LetoTrace.d(TAG, "sendInstallCompleteDot");
        if (installReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.dappInstalledReportUrls != null && adBean.dappInstalledReportUrls.size() > 0) {
                for (String url : adBean.dappInstalledReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                installReported = true;
            }
        }
        if (adType == 4 || adType == 5 || adType == 6) {
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().onInstallComplete(context);
            }
        }
    }

    /**
     * Reads VideoView's private mMediaPlayer field by reflection and sets both channels to vol,
     * where 0 mutes and 1 is full volume. Any failure is swallowed and leaves the volume
     * unchanged; that includes the field not being found or the player not yet existing.
     */
    public void setVolume2(float vol, Object view) {
        try {
            Field f = Class.forName("android.widget.VideoView").getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            MediaPlayer mPlayer = (MediaPlayer) f.get(view);
            mPlayer.setVolume(vol, vol);
        } catch (Exception e) {

        }
    }

    /***
     * 下载完成上报
     */
    @Override
    public void reportDownloadComplete(String filePath) {
        // Sends the downloaded URLs once. On calls that get past the flag, downloadId is cleared
        // so a later click can start a new download, and for adType 4 to 6 AdManager receives the
        // file path.
        LetoTrace.d(TAG, "sendDownloadCompleteDot");
        if (downloadReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.dappDownloadedReportUrls != null && adBean.dappDownloadedReportUrls.size() > 0) {
                for (String url : adBean.dappDownloadedReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                downloadReported = true;
            }
        }
        downloadId = 0;
        if (adType == 4 || adType == 5 || adType == 6) {
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().onDownloadComplete(context, filePath);
            }
        }
    }

    /***
     * 开始安装上报
     */
    @Override
    public void reportInstallStart() {
        // Called just before each installer launch. The install-start URLs go out only the first
        // time they are present; reset() clears the flag for a new round.
        LetoTrace.d(TAG, "sendInstallStartDot");
        if (installStartReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.dappStartInstallReportUrls != null && adBean.dappStartInstallReportUrls.size() > 0) {
                for (String url : adBean.dappStartInstallReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                installStartReported = true;
            }
        }
    }


    /**
     * Must be called with the layout that holds the fixed-id views, after adBean and adConfig are
     * set. this.context is expected to be an Activity because of the isDestroyed casts. It
     * prepares per-bind state, sets the media source and listeners, starts playback and fills the
     * title, description, icon and action button. It then fires onShow on first exposure and sends
     * the exposure and start reports. With a null adBean or video, only playCallback.onError runs.
     */
    public void bind(final Context context, final View rootView, final PlayCallback playCallback) {
        this.rootView = rootView;
        paused = false;
        initPlayPercentages();
        // The cover stays visible until onPrepared or a seek completes, so the first frame never
        // shows an empty player.
        coverView = rootView.findViewById(99997);
        coverView.setVisibility(View.VISIBLE);
        adLogoView = rootView.findViewById(99996);
        LinearLayout bottomBar = rootView.findViewById(99995);
        actionButton = rootView.findViewById(99993);
        countdownView = rootView.findViewById(99983);
        skipView = rootView.findViewById(99981);
        if (skipView != null) {
            // The skip view stays hidden until the countdown ends or the video completes; both
            // cases post message 10083.
            skipView.setVisibility(View.GONE);
        }
        final CheckBox cb_sound = rootView.findViewById(99989);
        // Checked means muted. The listener applies the volume through reflection and swaps the
        // icon. The initial icon is the open one, which matches the unchecked default.
        cb_sound.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_open"));
        cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {// 被选中
                    setVolume2(0, videoView);
                    cb_sound.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_close"));
                } else {
                    setVolume2(1, videoView);
                    cb_sound.setButtonDrawable(MResource.getIdByName(context, "R.drawable.leto_voice_open"));
                }
            }
        });
        videoView = rootView.findViewById(99986);

        if (adBean != null && adBean.video != null) {
            // hideVideoBottom hides the bar that holds the title, description, icon and action
            // button. Those are still filled in below.
            if (adBean.hideVideoBottom) {
                bottomBar.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(adBean.adLogo)) {
                adLogoView.setVisibility(View.VISIBLE);
                GlideUtil.load(context, adBean.adLogo, adLogoView);
            }
            // When xmltype is 1, vastxml is parsed and only the first ad, the first linear
            // creative and the first media file are used. Tracking events named start, midpoint
            // and complete go into their lists; all other event names are ignored. Any missing
            // element along this chain throws out of bind.
            if (adBean.video.xmltype == 1) {
                VastDocument vastDocument = VastParser.parse(adBean.video.vastxml);
                videoView.setVideoPath(vastDocument.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getMediaFiles().getMediaFileList().get(0).url);
                List<TrackingEvent> trackingEvents = vastDocument.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getTrackingEvents().getTrackingList();
                for (int i = 0; i < trackingEvents.size(); i++) {
                    if (trackingEvents.get(i).getEvent().equals("start")) {
                        startUrls.add(trackingEvents.get(i).url);
                    } else if (trackingEvents.get(i).getEvent().equals("midpoint")) {
                        midpointUrls.add(trackingEvents.get(i).url);
                    } else if (trackingEvents.get(i).getEvent().equals("complete")) {
                        completeUrls.add(trackingEvents.get(i).url);
                    }
                }
                String[] time = vastDocument.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getDuration().split(":");
                // VAST duration HH:MM:SS(.fraction) in milliseconds: "00:01:05.250" gives 0·3600 +
                // 1·60 + 5.25 = 65.25 s, which is 65250 ms. Math.round of the double gives a long.
                videoDuration = Math.round((Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Double.parseDouble(time[2])) * 1000);

                clickUrls = vastDocument.getAds().get(0).getInLine().getCreatives().getCreative().getLinears().get(0).getVideoClicks().getClickTrackingUrls();
            } else {
                // On the bean path the URL and the trackers come straight from the bean. The
                // duration is in whole seconds, so 30 gives 30000 ms. endimgurl is passed to
                // GlideUtil.load without a target view.
                videoView.setVideoPath(adBean.video.videourl);
                VideoBean videoBean = adBean.video;
                exposeUrls = videoBean.playmonurls;
                startUrls = videoBean.sptrackers;
                completeUrls = videoBean.cptrackers;
                videoDuration = videoBean.duration * 1000L;
                if (videoBean != null && videoBean.ext != null && this.context != null && !((Activity) this.context).isDestroyed()) {
                    showPreviewImage(context);
                    if (!TextUtils.isEmpty(adBean.video.ext.endimgurl)) {
                        GlideUtil.load(context, adBean.video.ext.endimgurl);
                    }
                }
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // Runs when the source is ready, both on the first bind and after a resume. On
                    // a fresh start (paused false) it takes the real duration from the player,
                    // sets remainingTime and midpointTime, starts the one-second progress timer,
                    // fires the 0 checkpoint and starts the countdown. On a resume, paused is true
                    // and that work is left to the seek-complete listener.
                    LetoTrace.d("videoView", "onPrepared ############### duration =" + mp.getDuration());
                    videoWidth = videoView.getWidth();
                    videoHeight = videoView.getHeight();
                    coverView.setVisibility(View.GONE);
                    videoView.setBackground(null);
                    if (!paused) {
                        reportYikeLoaded();
                        videoDuration = mp.getDuration();
                        remainingTime = videoDuration;
                        if (playCallback != null) {
                            playCallback.onPrepared();
                        }
                        videoView.setBackground(null);
                        midpointTime = mp.getDuration() / 2;
                        progressTimer = new Timer();
                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                progressHandler.sendEmptyMessage(10081);
                            }
                        }, 0, 1000);
                        onPlayPercentReached(0); //视频开始播放 回调0.0
                        startCountDown(remainingTime);
                    }

                    // Completes a resume started by message 10082. When paused, playback restarts
                    // at the seek position and remainingTime becomes duration minus position, for
                    // example 15000 − 9000 = 6000. The countdown and a new progress timer start,
                    // and the 0 checkpoint fires if the seek went back to 0. Seeks while not
                    // paused only clear the cover.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            LetoTrace.d("videoView", "OnSeekComplete ############### duration =" + mp.getDuration());
                            coverView.setVisibility(View.GONE);
                            videoView.setBackground(null);
                            if (paused) {
                                int curPosition = mp.getCurrentPosition();
                                LetoTrace.d("videoView", "getCurrentPosition = " + curPosition);
                                videoView.start();
                                started = true;
                                paused = false;
                                remainingTime = videoDuration - curPosition;
                                startCountDown(remainingTime);
                                if (curPosition == 0) {
                                    onPlayPercentReached(0);
                                }
                                progressTimer = new Timer();
                                progressTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        progressHandler.sendEmptyMessage(10081);
                                    }
                                }, 0, 1000);
                            }
                        }
                    });
                    // Order matters here. The 1.0 checkpoint and the complete report go out first,
                    // then the end card opens with ignoreVideo true. After that, reportType
                    // becomes 3 for later reports, finished stops countdown updates, the progress
                    // timer stops and message 10083 shows the skip view.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            LetoTrace.d("videoView", "OnSeekComplete ############### duration =" + mp.getDuration());
                            if (adBean != null && adBean.video != null) {
                                onPlayPercentReached(1);
                                reportVideoComplete(); // 视频播放完成上报
                                onEndCardClick(context, true, playCallback);
                                completionCount += 1;
                                reportType = 3;
                                started = false;
                                paused = false;
                                finished = true;
                                if (progressTimer != null) {
                                    progressTimer.cancel();
                                    progressTimer.purge();
                                }
                                progressHandler.sendEmptyMessageDelayed(10083, 0);
                            }
                        }
                    });
                }
            });
            // These defaults apply before prepare; onPrepared replaces remainingTime with the
            // player's own duration. start() is called before the error and info listeners are
            // attached.
            completionCount = 0;
            reportType = 1;
            remainingTime = videoDuration;
            started = true;
            videoView.start();
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Shows a toast for server death, IO errors and timeouts, reports the error to
                    // playCallback in every case, and returns false so the error is not marked as
                    // handled.
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        ToastUtil.s(context, "网络服务错误");
                    } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                            ToastUtil.s(context, "网络文件错误");
                        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                            ToastUtil.s(context, "网络超时");
                        }
                    }
                    if (playCallback != null) {
                        playCallback.onError("广告播放错误");
                    }
                    return false;
                }
            });

            // Taps on the root go through ClickGuard. togglePlayback ignores them until
            // enableClickVideoPlaying is true.
            rootView.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    togglePlayback(context, playCallback);
                    return true;
                }
            });

            // Only logs buffering start and end. Returning false leaves the info event not marked
            // as handled.
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        LetoTrace.d("videoView", "onInfo  = start ");
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        LetoTrace.d("videoView", "onInfo  = end ");
                    }
                    return false;
                }
            });

            // The title comes from the video, or from ext.endtitle when the video title is empty.
            // The description below uses the same fallback with ext.enddesc.
            TextView tv_title = rootView.findViewById(99991);
            String title = adBean.video.title;
            if (TextUtils.isEmpty(title) && adBean.video.ext != null) {
                title = adBean.video.ext.endtitle;
            }
            tv_title.setText(title);

            TextView tv_desc = rootView.findViewById(99992);
            String desc = adBean.video.desc;
            if (TextUtils.isEmpty(desc) && adBean.video.ext != null) {
                desc = adBean.video.ext.enddesc;
            }
            tv_desc.setText(desc);

            // Icon fallback chain: video iconurl, then ext.endiconurl, then adBean.dappIconUrl
            // when both are empty.
            ImageView ivIcon = rootView.findViewById(99990);
            String iconUrl = adBean.video.iconurl;
            if (TextUtils.isEmpty(iconUrl) && adBean.video.ext != null) {
                iconUrl = adBean.video.ext.endiconurl;
            }
            GlideUtil.load(context, TextUtils.isEmpty(iconUrl) ? adBean.dappIconUrl : iconUrl, ivIcon);

            // The label comes from ext.endbutton; otherwise adActionType 2 gets the download label
            // and every other type gets the details label.
            if (adBean.video != null && adBean.video.ext != null && !TextUtils.isEmpty(adBean.video.ext.endbutton)) {
                actionButton.setText(adBean.video.ext.endbutton);
            } else if (adBean.adActionType == 2) {
                actionButton.setText(MResource.getIdByName(context, "R.string.leto_video_download_apk"));
            } else {
                actionButton.setText(MResource.getIdByName(context, "R.string.leto_video_go_detail"));
            }
            // Counts as an ad click: callback, the click report (once per reset), a pause with the
            // cover shown and remainingTime saved, then the end card with ignoreVideo false so
            // that closing a landing dialog can resume the video.
            actionButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    if (playCallback != null) {
                        playCallback.onClick();
                    }
                    reportClick();
                    pauseAndShowCover(context);
                    onEndCardClick(context, false, playCallback);
                    return true;
                }
            });

            // onShow fires only while exposure is unreported, so after reset() clears
            // exposeReported a rebind fires it again.
            if (!exposeReported) {
                if (playCallback != null) {
                    playCallback.onShow();
                }
            }
            // The view size is read here and again in onPrepared, where the player is ready.
            videoWidth = videoView.getWidth();
            videoHeight = videoView.getHeight();

            reportExposure();
            reportVideoStart();

        } else {
            if (playCallback != null) {
                playCallback.onError("video ad data is null");
            }
        }

    }


    /**
     * Fills in the adview macros. duration and curProgress are in milliseconds and are truncated
     * to whole seconds, so 15999 gives 15. __BEGINTIME__ is always 0, __FIRST_FRAME__ and
     * __BEHAVIOR__ are 1, __STATUS__ is 0, __SCENE__ is a fixed 4 and __TYPE__ is the type
     * argument. url must be non-null, because contains is called on it.
     */
    protected String replaceMacros(String url, long duration, long curProgress, int type) {
        //毫秒转换为秒
        long durationSec = duration / 1000;
        long progressSec = curProgress / 1000;

        if (url.contains("__DURATION__")) {
            try {
                url = url.replace("__DURATION__", durationSec + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.contains("__BEGINTIME__")) {
            try {
                url = url.replace("__BEGINTIME__", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.contains("__ENDTIME__")) {
            try {
                url = url.replace("__ENDTIME__", progressSec + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.contains("__FIRST_FRAME__")) {
            try {
                url = url.replace("__FIRST_FRAME__", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // __LAST_FRAME__ is 1 only when the whole seconds match. Click, landing and dapp reports
        // pass progress equal to duration and get 1; exposure, start, midpoint, complete and
        // checkpoint reports pass 0 and get 0.
        if (url.contains("__LAST_FRAME__")) {
            try {
                if (progressSec == durationSec) {
                    url = url.replace("__LAST_FRAME__", "1");
                } else {
                    url = url.replace("__LAST_FRAME__", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.contains("__SCENE__")) {
            try {
                url = url.replace("__SCENE__", "4");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.contains("__TYPE__")) {
            try {
                url = url.replace("__TYPE__", type + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.contains("__BEHAVIOR__")) {
            try {
                url = url.replace("__BEHAVIOR__", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.contains("__STATUS__")) {
            try {
                url = url.replace("__STATUS__", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    @Override
    public void reportDownloadStart() {
        // Sends the download-start URLs once, marking the flag only when some exist. For adType 4
        // to 6, AdManager hears about the start behind the same early return.
        LetoTrace.d(TAG, "sendDownloadStartDot");
        if (downloadStartReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.dappStartDownloadReportUrls != null && adBean.dappStartDownloadReportUrls.size() > 0) {
                for (String url : adBean.dappStartDownloadReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                downloadStartReported = true;
            }
        }

        if (adType == 4 || adType == 5 || adType == 6) {
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().onDownloadStart(context);
            }
        }
    }

    @Override
    public void reportAppOpen() {
        // Reached from openOrDownload when the target app is already installed. The URLs are sent
        // once, and AdManager is notified for adType 4 to 6.
        LetoTrace.d(TAG, "sendApplicationOpenDot");
        if (openReported) {
            return;
        }
        if (adBean != null) {
            if (adBean.dappOpenedReportUrls != null && adBean.dappOpenedReportUrls.size() > 0) {
                for (String url : adBean.dappOpenedReportUrls) {
                    AdReporter.send(buildReportUrl(url, videoDuration, videoDuration, reportType), this);
                }
                openReported = true;
            }
        }

        if (adType == 4 || adType == 5 || adType == 6) {
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().onAppOpen(context);
            }
        }
    }

    @Override
    public void registerPackageReceiver(final String packageName) {
        // Listens on this.context for package added or replaced broadcasts with the package
        // scheme. Each call replaces packageReceiver with a new instance, and registration
        // failures are swallowed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The receiver unregisters itself first, so it handles a single broadcast. It
                    // then switches the button to the open label, reports install complete and
                    // launches packageName; any error is swallowed.
                    VideoAdView.this.context.unregisterReceiver(packageReceiver);
                } catch (Throwable e) {
                }
                try {
                    if (actionButton != null) {
                        if (context != null) {
                            actionButton.setText(MResource.getIdByName(context, "R.string.leto_video_open"));
                        }
                    }
                    reportInstallComplete();
                    //打开应用
                    BaseAppUtil.openAppByPackageName(VideoAdView.this.context, packageName);
                } catch (Throwable te) {
                }
            }
        };
        try {
            this.context.registerReceiver(packageReceiver, filter);
        } catch (Exception e) {

        }
    }

    /**
     * 打开deeplink
     *
     * @param context
     */
    @Override
    public void openDeeplink(final Context context) {
        if (!TextUtils.isEmpty(adBean.deeplinkUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adBean.deeplinkUrl));
            if (intent.resolveActivity(context.getPackageManager()) != null && BaseAppUtil.hasDeepLink(context, intent)) {
                if (adBean.deeplinkUrl.startsWith("weixin://")) {
                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                reportDeeplinkOpen();
            } else {
                openOrDownload(context);
            }
        } else {
            openOrDownload(context);
        }
    }

    /**
     * Chooses what to show when the video ends (ignoreVideo true) or the action button is tapped
     * (false), depending on the platform. Each platform branch tries endhtml, endurl, endimg and
     * then ext, in that order. Landing dialogs are skipped while one is already showing and are
     * never built when LetoAd.isDisableLandingPage() is true.
     */
    protected void onEndCardClick(final Context context, final boolean ignoreVideo, final PlayCallback playCallback) {
        // yike branch, unless finalAdFrom is 3. Here enableClickVideoPlaying is left unchanged, so
        // taps on the video stay as configured.
        if (adConfig != null && "yike".equalsIgnoreCase(adConfig.getPlatform()) && adBean.finalAdFrom != 3) {
            if (!TextUtils.isEmpty(adBean.video.endhtml)) {

                if (landingDialog != null && landingDialog.isShowing()) {
                    return;
                }
                if (!LetoAd.isDisableLandingPage()) {
                    landingDialog = new LandingPageDialog();
                    // HTML landing dialog. Its click callback runs openDeeplink for adActionType 2
                    // or opens alternateClickUrl, then sends the landing-click and click reports.
                    landingDialog.show(context, adBean.video.endhtml, Constant.yk_type_html, new LandingPageDialog.LandingPageListener() {
                        @Override
                        public void onClick() {
                            if (playCallback != null) {
                                playCallback.onClick();
                            }
                            if (adBean.adActionType == 2) {
                                openDeeplink(context);
                            } else {
                                Uri uri = Uri.parse(adBean.alternateClickUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                            reportLandingPageClick();
                            reportClick();
                        }

                        @Override
                        public void onClose() {
                            reportLandingPageClose();
                        }
                    });
                    reportLandingPageShow();
                }
            } else if (!TextUtils.isEmpty(adBean.video.endurl)) {
                // The end URL opens in an external activity. When the button triggered this, the
                // video is paused; after completion there is nothing to pause.
                Uri uri = Uri.parse(adBean.video.endurl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                reportLandingPageShow();
                if (!ignoreVideo) {
                    pausePlayback();
                }
            } else if (!TextUtils.isEmpty(adBean.video.endimg)) {
                if (landingDialog != null && landingDialog.isShowing()) {
                    return;
                }
                if (!LetoAd.isDisableLandingPage()) {
                    landingDialog = new LandingPageDialog();
                    landingDialog.show(context, adBean.video.endimg, Constant.yk_type_image, new LandingPageDialog.LandingPageListener() {
                        @Override
                        public void onClick() {
                            if (playCallback != null) {
                                playCallback.onClick();
                            }
                            if (adBean.adActionType == 2) {
                                openDeeplink(context);
                            } else {
                                Uri uri = Uri.parse(adBean.alternateClickUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                            // The video is paused while the external target opens, so playback
                            // does not continue behind it.
                            if (videoView.isPlaying()) {
                                pausePlayback();
                            }
                            reportLandingPageClick();
                            reportClick();
                        }

                        @Override
                        public void onClose() {
                            reportLandingPageClose();
                            // After completion, closing the dialog performs the skip view's click.
                            // From the button, the background is cleared and a stopped video
                            // resumes.
                            if (ignoreVideo) {
                                if (skipView != null) {
                                    skipView.callOnClick();
                                }
                            } else {
                                videoView.setBackground(null);
                                if (!videoView.isPlaying()) {
                                    videoView.resume();
                                }
                            }
                        }
                    });
                    reportLandingPageShow();
                }
            } else if (adBean.video.ext != null) {
                // A new EndCardDialog is created on every call; it is not stored in endCardDialog.
                // Its click either opens the deeplink or replaces any existing landing dialog with
                // one for ext.endbuttonurl.
                new EndCardDialog().show(context, adBean, new EndCardDialog.EndCardListener() {
                    @Override
                    public void onClick() {
                        if (playCallback != null) {
                            playCallback.onClick();
                        }
                        if (adBean.adActionType == 2) {
                            openDeeplink(context);
                        } else {
                            if (LetoAd.isDisableLandingPage()) {
                                return;
                            }
                            if (landingDialog != null) {
                                landingDialog.dismiss();
                                landingDialog = null;
                            }
                            landingDialog = new LandingPageDialog();
                            landingDialog.show(context, adBean.video.ext.endbuttonurl, Constant.yk_type_url, new LandingPageDialog.LandingPageListener() {
                                @Override
                                public void onClick() {
                                    if (playCallback != null) {
                                        playCallback.onClick();
                                    }
                                    if (adBean.adActionType == 2) {
                                        openDeeplink(context);
                                    } else {
                                        Uri uri = Uri.parse(adBean.alternateClickUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    }
                                    reportClick();
                                }

                                @Override
                                public void onClose() {
                                    reportLandingPageClose();
                                    if (ignoreVideo) {
                                        if (skipView != null) {
                                            skipView.callOnClick();
                                        }
                                    } else {
                                        videoView.setBackground(null);
                                        if (!videoView.isPlaying()) {
                                            videoView.resume();
                                        }
                                    }
                                }
                            });
                            reportLandingPageShow();
                        }
                    }

                    @Override
                    public void onClose() {
                        reportLandingPageClose();
                    }
                });
            }
        } else if (adConfig != null && "hongyiapi".equalsIgnoreCase(adConfig.getPlatform())) {

            // hongyiapi branch. After completion only the cover with the preview image is shown.
            // From the button, taps on the video are enabled and landing dialogs are shown with
            // setCancelable(false).
            if (ignoreVideo) {
                showPreviewImage(context);
            } else {

                adBean.enableClickVideoPlaying = true;
                if (!TextUtils.isEmpty(adBean.video.endhtml)) {
                    if (landingDialog != null && landingDialog.isShowing()) {
                        return;
                    }
                    if (!LetoAd.isDisableLandingPage()) {
                        landingDialog = new LandingPageDialog();
                        landingDialog.setCancelable(false);
                        landingDialog.show(context, adBean.video.endhtml, Constant.yk_type_html, new LandingPageDialog.LandingPageListener() {
                            @Override
                            public void onClick() {
                                // Clicks inside these hongyiapi dialogs only send the
                                // landing-click report; no click report and no navigation happen
                                // here.
                                reportLandingPageClick();
                            }

                            @Override
                            public void onClose() {
                                // Closing reports the close and either performs the skip click or
                                // resumes the video, depending on ignoreVideo.
                                onLandingDialogDismissed(ignoreVideo);
                            }
                        });
                        reportLandingPageShow();
                    }

                } else if (!TextUtils.isEmpty(adBean.video.endurl)) {
                    if (landingDialog != null && landingDialog.isShowing()) {
                        return;
                    }
                    if (!LetoAd.isDisableLandingPage()) {
                        landingDialog = new LandingPageDialog();
                        landingDialog.setCancelable(false);
                        landingDialog.show(context, adBean.video.endurl, Constant.yk_type_url, new LandingPageDialog.LandingPageListener() {
                            @Override
                            public void onClick() {
                                reportLandingPageClick();
                            }

                            @Override
                            public void onClose() {
                                onLandingDialogDismissed(ignoreVideo);
                            }
                        });
                        reportLandingPageShow();
                    }

                } else if (!TextUtils.isEmpty(adBean.video.endimg)) {
                    if (landingDialog != null && landingDialog.isShowing()) {
                        return;
                    }
                    if (!LetoAd.isDisableLandingPage()) {
                        landingDialog = new LandingPageDialog();
                        landingDialog.setCancelable(false);
                        landingDialog.show(context, adBean.video.endimg, Constant.yk_type_image, new LandingPageDialog.LandingPageListener() {
                            @Override
                            public void onClick() {
                                reportLandingPageClick();
                            }

                            @Override
                            public void onClose() {
                                onLandingDialogDismissed(ignoreVideo);
                            }
                        });
                        reportLandingPageShow();
                    }

                } else {
                    // Without any end creative but with ext, this counts as a click right away,
                    // then opens the deeplink or a landing dialog for ext.endbuttonurl. Without
                    // ext, the cover is simply shown.
                    if (adBean.video.ext != null) {
                        if (playCallback != null) {
                            playCallback.onClick();
                        }
                        reportClick();
                        if (adBean.adActionType == 2) {
                            openDeeplink(context);
                        } else {
                            if (LetoAd.isDisableLandingPage()) {
                                return;
                            }
                            if (landingDialog != null && landingDialog.isShowing()) {
                                landingDialog.dismiss();
                            }
                            landingDialog = new LandingPageDialog();
                            landingDialog.setCancelable(false);
                            landingDialog.show(context, adBean.video.ext.endbuttonurl, Constant.yk_type_url, new LandingPageDialog.LandingPageListener() {
                                @Override
                                public void onClick() {
                                    reportLandingPageClick();
                                }

                                @Override
                                public void onClose() {
                                    onLandingDialogDismissed(ignoreVideo);
                                }
                            });
                            reportLandingPageShow();
                        }
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Every other platform: taps on the video are enabled, and dialog clicks go through
            // handleEndClick while closes go through onLandingDialogDismissed.
            adBean.enableClickVideoPlaying = true;
            if (!TextUtils.isEmpty(adBean.video.endhtml)) {

                if (landingDialog != null && landingDialog.isShowing()) {
                    return;
                }
                if (!LetoAd.isDisableLandingPage()) {
                    landingDialog = new LandingPageDialog();
                    landingDialog.show(context, adBean.video.endhtml, Constant.yk_type_html, new LandingPageDialog.LandingPageListener() {
                        @Override
                        public void onClick() {
                            handleEndClick(context, playCallback, ignoreVideo);
                        }

                        @Override
                        public void onClose() {
                            onLandingDialogDismissed(ignoreVideo);
                        }
                    });
                    reportLandingPageShow();
                }

            } else if (!TextUtils.isEmpty(adBean.video.endurl)) {
                // The end URL opens in an external activity when one resolves it, and the landing
                // show is reported either way.
                Uri uri = Uri.parse(adBean.video.endurl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                reportLandingPageShow();
            } else if (!TextUtils.isEmpty(adBean.video.endimg)) {
                if (landingDialog != null && landingDialog.isShowing()) {
                    return;
                }
                if (!LetoAd.isDisableLandingPage()) {
                    landingDialog = new LandingPageDialog();
                    landingDialog.show(context, adBean.video.endimg, Constant.yk_type_image, new LandingPageDialog.LandingPageListener() {
                        @Override
                        public void onClick() {
                            handleEndClick(context, playCallback, ignoreVideo);
                        }

                        @Override
                        public void onClose() {
                            onLandingDialogDismissed(ignoreVideo);
                        }
                    });
                }
                reportLandingPageShow();
            } else {
                if (adBean.video.ext != null) {
                    // The end card opens only if none is showing, which avoids a second card when
                    // completion and a button tap overlap.
                    if (endCardDialog == null || !endCardDialog.isShowing()) {
                        endCardDialog = new EndCardDialog();
                        endCardDialog.show(context, adBean, new EndCardDialog.EndCardListener() {
                            @Override
                            public void onClick() {
                                handleEndClick(context, playCallback, ignoreVideo);
                            }

                            @Override
                            public void onClose() {
                                onLandingDialogDismissed(ignoreVideo);
                            }
                        });
                        reportLandingPageShow();
                    }

                } else {
                    if (adBean.video.ext != null && !TextUtils.isEmpty(adBean.video.ext.endimgurl) && context != null && !((Activity) context).isDestroyed()) {
                        GlideUtil.loadImageResource(context, adBean.video.ext.endimgurl, new IGlideLoadListener() {
                            @Override
                            public void onResourceReady(Drawable drawable) {
                                videoView.setBackground(drawable);
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * Shared click handler for the default branch. It calls the callback, then opens the deeplink
     * for adActionType 2, or opens ext.endbuttonurl in an external activity when landing pages are
     * allowed. Finally it sends the landing-click and click reports. adBean.video.ext must be
     * non-null on the non-deeplink path.
     */
    private void handleEndClick(Context context, PlayCallback playCallback, boolean ignoreVideo) {
        if (playCallback != null) {
            playCallback.onClick();
        }
        if (adBean.adActionType == 2) {
            openDeeplink(context);
        } else {
            if (!LetoAd.isDisableLandingPage()) {
                Uri uri = Uri.parse(adBean.video.ext.endbuttonurl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
        reportLandingPageClick();
        reportClick();

    }

    /**
     * Reports the close. If the card came from completion, it performs the skip view's click.
     * Otherwise it hides the cover and, when the video is stopped, resumes through
     * restartVideoDisplay, which seeks back using remainingTime.
     */
    private void onLandingDialogDismissed(boolean ignoreVideo) {
        reportLandingPageClose();
        if (ignoreVideo) {
            if (skipView != null) {
                skipView.callOnClick();
            }
        } else {
            coverView.setVisibility(View.GONE);
            videoView.setBackground(null);
            if (!videoView.isPlaying()) {
                restartVideoDisplay();
            }
        }
    }

    /**
     * resolveUrl always runs, and only the adview platform then gets macro substitution with these
     * arguments. adConfig and its platform must be non-null, because a switch on a null String
     * throws NullPointerException.
     */
    public String buildReportUrl(String url, long duration, long curProgress, int type) {
        url = resolveUrl(url);
        switch (adConfig.getPlatform()) {
            case "adview":
                url = replaceMacros(url, duration, curProgress, type);
                break;
        }
        return url;
    }

    /**
     * Called for a tap on a playing video. adActionType 2 goes to openDeeplink without pausing.
     * Otherwise the video pauses behind the cover; hongyiapi opens its end card and the other
     * platforms open clickUrl or alternateClickUrl.
     */
    public void handleClick(Context context, PlayCallback playCallback) {
        if (adBean.adActionType == 2) {
            openDeeplink(context);
        } else {
            pauseAndShowCover(context);
            if (adConfig != null && "hongyiapi".equalsIgnoreCase(adConfig.getPlatform())) {
                onEndCardClick(context, false, playCallback);
            } else {
                if (!TextUtils.isEmpty(adBean.clickUrl)) {
                    try {
                        // clickUrl is parsed as an intent URI. The browsable category is added and
                        // any explicit component or selector is cleared, so only an activity
                        // matched as browsable can handle it. If none resolves, alternateClickUrl
                        // opens in a view intent. Parse or start failures are swallowed with no
                        // fallback.
                        Intent intent_click = Intent.parseUri(adBean.clickUrl, 0);
                        intent_click.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent_click.setComponent(null);
                        intent_click.setSelector(null);
                        if (intent_click.resolveActivity(context.getPackageManager()) != null) {
                            intent_click.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent_click);
                        } else {
                            Uri uri = Uri.parse(adBean.alternateClickUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {

                    }

                } else {
                    Uri uri = Uri.parse(adBean.alternateClickUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Non-positive durations are ignored, so nothing is shown when remainingTime is 0. The
     * previous timer is cancelled so that only one runs. Unless the video has finished, the skip
     * view is hidden and the countdown shown.
     */
    public void startCountDown(long millisInFuture) {
        if (millisInFuture <= 0) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (!finished) {
            if (skipView != null) {
                skipView.setVisibility(View.GONE);
            }
            if (countdownView != null) {
                countdownView.setVisibility(View.VISIBLE);
            }
        }
        // Ticks every second keep remainingTime current and post 10084 with the whole seconds
        // left, so 4300 ms gives 4. onFinish sets remainingTime to 0 and posts 10083 to switch to
        // the skip view.
        countDownTimer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onFinish() {
                remainingTime = 0;
                progressHandler.sendEmptyMessageDelayed(10083, 0);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                int remainTime = (int) (millisUntilFinished / 1000);
                LetoTrace.d("count down", "======remainTime=====" + remainTime);
                if (!finished) {
                    Message message = new Message();
                    message.what = 10084;
                    message.obj = remainTime;
                    progressHandler.sendMessage(message);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Sends, once per checkpoint, the trackers of the PlayPercentage whose checkpoint equals
     * checkPoint exactly; with duplicates, the last match wins. Fractions with no configured entry
     * do nothing, and all exceptions are swallowed, so a failed report never reaches playback. For
     * adview, the exposure URLs are sent again at every checkpoint.
     */
    public void onPlayPercentReached(double checkPoint) {
        try {
            if (adBean == null) {
                return;
            }
            if (adBean.video == null) {
                return;
            }
            if (adBean.video.playPercentage == null) {
                return;
            }
            PlayPercentage playPercentage = null;
            for (PlayPercentage pp : adBean.video.playPercentage) {
                if (checkPoint == pp.checkpoint) {
                    playPercentage = pp;
                }
            }
            if (playPercentage == null) {
                return;
            }
            if (checkpointStates == null) {
                return;
            }
            if (checkpointStates.get(checkPoint)) { //当前已上报过
                return;
            }
            LetoTrace.d("PlayPercentageDot", "PlayPercentageDot checkPoint=" + checkPoint);
            if (adConfig != null && "adview".equalsIgnoreCase(adConfig.getPlatform())) {
                if (adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0) {
                    for (List<String> valueList : adBean.exposeReportUrls.values()) {
                        for (int i = 0; i < valueList.size(); i++) {
                            AdReporter.send(resolveUrl(valueList.get(i)), null);
                        }
                    }
                }
            }
            for (String url : playPercentage.trackers) {
                AdReporter.send(buildReportUrl(url, videoDuration, 0, reportType), this);
            }
            checkpointStates.put(checkPoint, true);
            // After checkpoint 0, the progress tick continues from index 1, which skips the first
            // entry of the sorted list.
            if (checkPoint == 0) {
                nextCheckpointIndex = 1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the map into a TreeMap ordered by MapKeyComparator. A null or empty input gives null;
     * initPlayPercentages never passes one, because it returns earlier when the list is empty.
     */
    public static Map<Double, Boolean> sortCheckpoints(Map<Double, Boolean> originalMap) {
        if (originalMap == null || originalMap.isEmpty()) {
            return null;
        }
        TreeMap<Double, Boolean> sortedMap = new TreeMap<>(new MapKeyComparator());
        sortedMap.putAll(originalMap);
        return sortedMap;
    }

    @Override
    public void registerDownloadReceiver(final long id, final String fileName, final String packageName, final int type) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                try {
                    // Unregisters first, so only one completion for this download is handled.
                    VideoAdView.this.context.unregisterReceiver(downloadReceiver);
                } catch (Throwable e) {
                }
                try {
                    if (intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID) == id) {
                        // Fallback path under external storage's Downloads directory. It is
                        // replaced by the path DownloadManager reports when the status is
                        // successful.
                        String path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                                .append(File.separator).append(Environment.DIRECTORY_DOWNLOADS)
                                .append(File.separator).append(fileName).toString();
                        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor cursor = dManager.query(query);
                        if (null != cursor) {
                            if (cursor.moveToFirst()) {
                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    String filename;
                                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        if (localUri != null) {
                                            filename = Uri.parse(localUri).getPath();
                                        } else {
                                            filename = path;
                                        }
                                    } else {
                                        filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                    }
                                    path = filename;
                                }
                            }
                            cursor.close();
                        }

                        File file = new File(path);
                        // The download-complete report goes out only if the file really exists. On
                        // Android 8 and later, a missing install permission maps type to an error
                        // code: 0 gives 96, 5 or 11 give 80, and any other type sends no code.
                        // downloadOrInstallApk passes 5.
                        if (file.exists()) {
                            reportDownloadComplete(path);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!canInstallPackages(context)) {
                                    ToastUtil.s(context, "请开启安装应用权限");
                                    int error = 0;
                                    if (type == 0) {
                                        error = 96;
                                    } else if (type == 5 || type == 11) {
                                        error = 80;
                                    }
                                    if (error != 0 && playCallback != null) {
                                        playCallback.onErrorCode(error);
                                    }
                                    return;
                                }
                            }


                            // The button returns to the download label, the install start is
                            // reported, the installer opens, and a package receiver waits to
                            // report install complete.
                            if (actionButton != null) {
                                if (context != null) {
                                    actionButton.setText(MResource.getIdByName(context, "R.string.leto_video_download_apk"));
                                }
                            }
                            reportInstallStart();
                            BaseAppUtil.installApk(VideoAdView.this.context, file);
                            registerPackageReceiver(packageName);

                        }
                    }
                } catch (Throwable te) {
                }
            }
        };
        // A failed registration is swallowed, so the download still runs but its completion is not
        // handled here.
        try {
            this.context.registerReceiver(downloadReceiver, filter);
        } catch (Exception e) {

        }
    }
}
