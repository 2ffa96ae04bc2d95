/*
 * Puts one Glide request behind a static helper, so callers pass only an activity, a Uri and a
 * target view.
 */
package com.welsalin.jbp.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    /**
     * Loads a file, asset (file:///android_asset/...) or web image into the view, tied to the
     * activity's lifetime.
     */
    public static void loadImage(Activity activity, Uri uri, ImageView view) {
        Glide.with(activity).load(uri).into(view);
    }
}
