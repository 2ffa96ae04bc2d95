/*
 * Turns a page's image reference into bytes and checks that they decode as a bitmap. It then
 * writes the bitmap as a PNG to the public Pictures folder and broadcasts a media scan for the new
 * file. Any exception inside the try block ends as false.
 */
package com.welsalin.jbp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.welsalin.jbp.net.HttpClientHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.Request;

public class ImageSaver {
    /**
     * Saves the page's image, a data: URL (Base64) or a web address, as a PNG in the shared
     * Pictures folder and lets the gallery know. False when it is not an image or cannot be
     * fetched or written. A web image is fetched on the calling thread (the page's bridge thread).
     */
    public static boolean save(Context context, String image) {
        try {
            byte[] data;
            if (image.startsWith("data:")) {
                // Only the text after the first comma is decoded, which drops the data: header; a
                // payload that is not valid Base64 throws and is caught below.
                data = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
            } else {
                Request request = new Request.Builder().url(image).build();
                data = HttpClientHolder.getInstance().getClient().newCall(request).execute().body().bytes();
            }
            // decodeByteArray returns null for bytes that are not an image, such as an HTML error
            // page, so nothing is written in that case.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return false;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The millisecond timestamp gives each save its own file name.
            File file = new File(dir, "qr_" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
