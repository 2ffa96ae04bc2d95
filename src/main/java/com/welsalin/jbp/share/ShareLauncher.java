/*
 * Runs social shares and logins from a fragment. Each share or authorize call releases any
 * platform still pending, creates a new one for the requested type and hands it a callback that
 * reports back through the one ShareResultListener. Only one platform is held at a time. The host
 * must forward onActivityResult and onNewIntent so the held platform sees them. Image shares first
 * download the bitmap in an AsyncTask and then take the same send path as link shares.
 */
package com.welsalin.jbp.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welsalin.jbp.social.SocialPlatform;
import com.welsalin.jbp.social.SocialShareParams;
import com.tallenix.tools.Logger;

public class ShareLauncher {
    public interface ShareResultListener {
        void onFinished();

        void onShareSuccess(int shareType, String shareId);

        void onAuthSuccess(int shareType, String code, String idCode, String userId);

        void onStart();
    }

    private static Logger LOG = Logger.forTag(ShareLauncher.class.getSimpleName());
    ShareResultListener listener;
    Activity activity;
    Fragment fragment;
    Context context;
    /**
     * This is the platform of the share or login in progress. It is null after cancelPending, and
     * then the forwarded activity results and intents are ignored.
     */
    private SocialPlatform platform;

    /**
     * Call this only while the fragment is attached, because the activity and its application
     * context are read once here and kept for every later call.
     */
    public ShareLauncher(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.context = activity.getApplicationContext();
    }

    private boolean isNativeUrl(String url) {
        return url.startsWith("native://");
    }

    /**
     * Always reports share type 0, whatever type was shared, along with the share id that was
     * given to shareLink.
     */
    final void notifyResult(String shareId) {
        ShareResultListener l = listener;
        if (l != null) {
            l.onShareSuccess(0, shareId);
        }
    }

    private Bitmap loadBitmap(String url) throws Exception {
        // SIZE_ORIGINAL asks Glide for the image at full size. get blocks until the load finishes,
        // which is why it is called only from doInBackground.
        RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL);
        return Glide.with(context).asBitmap().load(url).apply(options).submit().get();
    }

    public void setListener(ShareResultListener listener) {
        this.listener = listener;
    }

    public boolean handleUrl(String url) {
        return isNativeUrl(url) ? acceptUrl(url) : rejectUrl(url);
    }

    private boolean acceptUrl(String url) {
        return true;
    }

    private boolean rejectUrl(String url) {
        return false;
    }

    /**
     * The bitmap is cleared so the platform works from imageUrl alone. sid comes back through
     * onShareSuccess if the share succeeds.
     */
    public void shareLink(int type, int mediaType, String title, String text, String shareUrl, String imageUrl, String sid) {
        SocialShareParams content = new SocialShareParams();
        content.setType(type);
        content.setMediaType(mediaType);
        content.setTitle(title);
        content.setDescription(text);
        content.setUrl(shareUrl);
        content.setImageUrl(imageUrl);
        content.setBitmap(null);
        sendContent(content, sid);
    }

    public void shareImage(int type, int mediaType, String title, String text, String shareUrl, String imageUrl) {
        SocialShareParams content = new SocialShareParams();
        content.setType(type);
        content.setMediaType(mediaType);
        content.setTitle(title);
        content.setDescription(text);
        content.setUrl(shareUrl);
        content.setImageUrl(imageUrl);
        content.setBitmap(null);
        ShareResultListener l = listener;
        if (l != null) {
            // onStart here and onFinished in onPostExecute bracket only the image download, not
            // the share that follows it.
            l.onStart();
        }
        new ShareImageTask(content).execute();
    }

    /**
     * Does nothing when no platform is pending, so calling it twice releases at most once.
     */
    final void cancelPending() {
        SocialPlatform p = platform;
        if (p != null) {
            p.release();
            platform = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialPlatform p = platform;
        if (p != null) {
            p.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        SocialPlatform p = platform;
        if (p != null) {
            p.handleIntent(intent);
        }
    }

    private void sendContent(SocialShareParams content, String sid) {
        // The earlier platform is released before the new one takes its place in the field, so
        // only one platform is ever held.
        cancelPending();
        int type = content.getType();
        platform = SocialPlatform.create(activity, type);
        // types 1 and 2 need the WeChat client
        if (type == 1
                || type == 2) {
            // When the client is missing, a toast is shown and nothing is shared. The newly
            // created platform stays in the field until the next share, authorize or
            // cancelPending.
            if (!platform.isAvailable()) {
                Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        platform.share(type, content, new ShareCallback(this, sid));
    }

    public void authorize(int type, String idCode, String userId) {
        cancelPending();
        platform = SocialPlatform.create(activity, type);
        if (type == 1
                || type == 2) {
            if (!platform.isAvailable()) {
                Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The platform is kept after this call so that forwarded onActivityResult and onNewIntent
        // calls can reach it while the login completes.
        platform.login(new AuthCallback(this, type, idCode, userId));
    }


    class ShareImageTask extends AsyncTask<Void, Void, Bitmap> {
        private SocialShareParams content;

        public ShareImageTask(SocialShareParams content) {
            this.content = content;
        }

        protected Bitmap doInBackground(Void... voids) {
            try {
                // Runs on the AsyncTask's worker thread, so the blocking Glide get does not hold
                // up the main thread.
                return loadBitmap(content.getImageUrl());
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download returns null, so onPostExecute skips the share and says so.
                return null;
            }
        }

        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so the listener call and the toast below
            // happen there.
            ShareResultListener l = listener;
            if (l != null) {
                l.onFinished();
            }
            if (bitmap != null) {
                content.setBitmap(bitmap);
                // Image shares send the fixed id "sid" instead of one from the caller, so
                // onShareSuccess reports that literal value.
                sendContent(content, "sid");
            } else {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
