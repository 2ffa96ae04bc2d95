/*
 * Stand-in for the game SDK's ad bean (com.leto.game.base.ad.bean.mgc.VideoBean): the video part
 * of an ad as the ad server sends it (plain, or a VAST document when xmltype is 1).
 */
package com.leto.game.base.ad.bean.mgc;

import java.util.List;

public class VideoBean {
    public String videourl;
    public int duration; // seconds
    public int xmltype;  // 1: vastxml holds a VAST document
    public String vastxml;
    public String title;
    public String desc;
    public String iconurl;
    public String endhtml;
    public String endurl;
    public String endimg;
    public List<String> playmonurls;
    public List<String> sptrackers;
    public List<String> cptrackers;
    public List<String> loadedtrackers;
    public List<PlayPercentage> playPercentage;
    public Ext ext;

    /** The end card and preview of the video. */
    public static class Ext {
        public String preimgurl;
        public String endimgurl;
        public String endiconurl;
        public String endtitle;
        public String enddesc;
        public String endbutton;
        public String endbuttonurl;
    }
}
