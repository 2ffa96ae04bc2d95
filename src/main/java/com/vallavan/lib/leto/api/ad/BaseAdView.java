/*
 * Base class for ad views, holding the state that subclasses share. setAd gives them the context's
 * ad, platform and caller callback, one flag per tracked event marks whether its report was sent,
 * and two broadcast receivers follow the advertised app's download and install. release
 * unregisters those receivers and should run once the view is done with.
 */
package com.vallavan.lib.leto.api.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import com.vallavan.lib.leto.api.ad.dialog.VideoAdDialog.PlayCallback;

/** What every ad view holds: the ad, its platform, the caller's callback and what was reported. */
public abstract class BaseAdView {
    protected Context context;
    protected AdConfig adConfig;
    protected AdBean adBean;
    protected PlayCallback playCallback;
    /**
     * Player size in pixels, which AdReporter.send puts in place of __WIDTH__ and __HEIGHT__.
     */
    protected int videoWidth;
    protected int videoHeight;
    protected BroadcastReceiver downloadReceiver;
    protected BroadcastReceiver packageReceiver;

    /**
     * Per-event report flags for subclasses. Nothing here sets or clears them; resetting is left
     * to the abstract reset().
     */
    protected boolean exposeReported;
    protected boolean clickReported;
    protected boolean deeplinkReported;
    protected boolean landingShowReported;
    protected boolean landingClickReported;
    protected boolean landingCloseReported;
    protected boolean downloadStartReported;
    protected boolean downloadReported;
    protected boolean installStartReported;
    protected boolean installReported;
    protected boolean openReported;

    public BaseAdView(Context context) {
        this.context = context;
    }

    /**
     * Only stores the references; nothing is checked or copied.
     */
    public void setAd(AdConfig adConfig, AdBean adBean, PlayCallback playCallback) {
        this.adConfig = adConfig;
        this.adBean = adBean;
        this.playCallback = playCallback;
    }

    /** Stops listening for the download and the install of the advertised app. */
    public void release() {
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{downloadReceiver, packageReceiver}) {
            if (receiver != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered, so a receiver already removed is skipped instead of
                    // crashing.
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    // already unregistered when it fired
                }
            }
        }
        // Clearing both fields makes a later release call pass straight over the loop.
        downloadReceiver = null;
        packageReceiver = null;
    }

    protected boolean canInstallPackages(Context context) {
        // Before Android 8 no per-app permission is needed to install from other sources, so the
        // permission check applies only from version O.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }

    /** Fills the macros that every platform's report URLs share: __TS__, the time in ms. */
    protected String resolveUrl(String url) {
        // replace covers every occurrence, so several __TS__ macros in one URL all get the same
        // time read once.
        return url.replace("__TS__", String.valueOf(System.currentTimeMillis()));
    }

    public abstract void reset();

    public abstract void openOrDownload(Context context);

    public abstract void openDeeplink(Context context);

    public abstract void registerDownloadReceiver(long id, String fileName, String packageName, int type);

    public abstract void registerPackageReceiver(String packageName);

    public abstract void reportDeeplinkOpen();

    public abstract void reportLandingPageShow();

    public abstract void reportLandingPageClick();

    public abstract void reportLandingPageClose();

    public abstract void reportDownloadStart();

    public abstract void reportDownloadComplete(String filePath);

    public abstract void reportInstallStart();

    public abstract void reportInstallComplete();

    public abstract void reportAppOpen();
}
