/*
 * Plain data for one video ad, filled from the ad server's response: the VideoBean to play, where
 * a click leads, the advertised app's name, package, icon and size, and report URLs for each
 * tracked event. All fields are public and mutable, and nothing here checks or defaults them.
 */
package com.vallavan.lib.leto.api.ad;

import com.leto.game.base.ad.bean.mgc.VideoBean;

import java.util.List;
import java.util.Map;

/** A video ad as the ad server sends it: what to play, where a click goes, what to report. */
public class AdBean {
    public VideoBean video;
    public int adActionType; // 2: the advertised app (deeplink, else open or download it)
    public int finalAdFrom;
    public boolean enableClickVideoPlaying;
    public boolean hideVideoBottom;
    public String adLogo;
    public String clickUrl;
    public String alternateClickUrl;
    public String deeplinkUrl;
    public String dappName;
    public String dappPkgName;
    public String dappIconUrl;
    public long dappSize;
    public String mgcExposeReportUrl;
    public String mgcClickReportUrl;
    /**
     * Unlike the other report lists, expose URLs are grouped in lists under string keys.
     */
    public Map<String, List<String>> exposeReportUrls;
    public List<String> clickReportUrls;
    public List<String> landingPageShowReportUrls;
    public List<String> landingPageClickReportUrls;
    public List<String> landingPageCloseReportUrls;
    public List<String> dappDeepLinkReportUrls;
    public List<String> dappStartDownloadReportUrls;
    public List<String> dappDownloadedReportUrls;
    public List<String> dappStartInstallReportUrls;
    public List<String> dappInstalledReportUrls;
    public List<String> dappOpenedReportUrls;
}
