/*
 * Mutable holder of what to share, read by WxPlatform. mediaType picks the message kind: when it
 * equals the SDK's timeline scene constant, the bitmap is sent as an image. Otherwise url, title
 * and description build a web page whose thumbnail comes from bitmap, or from imageUrl after a
 * download.
 */
package com.welsalin.jbp.social;

import android.graphics.Bitmap;

public class SocialShareParams {

    private String title;
    private String description;

    private String imageUrl;

    private Bitmap bitmap;
    private String url;

    private int type ;

    /**
     * Compared against SendMessageToWX.Req.WXSceneTimeline in WxPlatform, not against the scene
     * the message is sent to.
     */
    private int mediaType ;

    public void setType(int type) {
        this.type = type;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
