/*
 * Finishes a web-page share after its thumbnail download. On success it decodes the downloaded
 * file and hands the bitmap, with the original scene, params and listener, back to
 * WxPlatform.shareMessage. On failure it reports an error to the listener, if one was given, and
 * nothing is sent. Progress updates are ignored.
 */
package com.welsalin.jbp.social.weixin;

import android.graphics.Bitmap;

import com.welsalin.jbp.social.SocialListener;
import com.welsalin.jbp.social.SocialShareParams;
import com.welsalin.jbp.task.DownloadQueue;
import com.tallenix.tools.BitmapUtils;

class WxImageCallback implements DownloadQueue.DownloadCallback {
    final WxPlatform owner;
    final String filePath;
    final int scene;
    final SocialShareParams params;
    final SocialListener listener;

    WxImageCallback(WxPlatform owner, String filePath, int scene, SocialShareParams params, SocialListener listener) {
        this.owner = owner;
        this.filePath = filePath;
        this.scene = scene;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onFailure() {
        if (listener != null) {
            listener.onError("download image failed");
        }
    }

    @Override
    public void onSuccess() {
        Bitmap image = BitmapUtils.decodeBitmap(filePath);
        owner.shareMessage(image, scene, params, listener);
    }

    @Override
    public void onProgress(int progress) {

    }
}
