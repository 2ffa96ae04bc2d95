/*
 * Picks app storage directories and builds timestamp-named File objects inside them. Each root
 * method prefers external storage when it is mounted and the directory exists, and falls back to
 * internal storage. Before returning, it creates the directory and a .nomedia marker in it. The
 * subdirectory and create methods build on these roots; the create methods only compose paths and
 * never create the files.
 */
package com.tallenix.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CacheDirs {
    public static File createApkFile(Context context) {
        File dir = CacheDirs.getFileCacheDir(context);
        // Names come from the current millisecond, so two calls within the same millisecond yield
        // the same path.
        String apkName = "name" + System.currentTimeMillis() + ".apk";

        return new File(dir, apkName);
    }

    public static File getFileCacheDir(Context context) {
        File root = getCacheRoot(context);
        File cacheDir = new File(root, "fileCache");
        cacheDir.mkdirs();
        return cacheDir;
    }

    public static File createImageFile(Context context) {
        File dir = CacheDirs.getFilesRoot(context);
        String imgName = "img_" + System.currentTimeMillis() + ".jpg";

        return new File(dir, imgName);
    }

    public static File getCacheRoot(Context context) {
        File f;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            f = context.getExternalCacheDir();
        } else {
            f = null;
        }
        // getExternalCacheDir can return null; that case, unmounted storage and a missing
        // directory all fall back to getCacheDir.
        if (f == null || !f.exists()) {
            f = context.getCacheDir();
        }
        f.mkdirs();
        try {
            // The .nomedia marker keeps media scanners from indexing this directory; failing to
            // create it is ignored.
            new File(f, ".nomedia").createNewFile();
        } catch (IOException ignored) {
        }
        return f;
    }

    public static File getFilesRoot(Context context) {
        File f;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            f = context.getExternalFilesDir(null);
        } else {
            f = null;
        }
        if (f == null || !f.exists()) {
            f = context.getFilesDir();
        }
        f.mkdirs();
        try {
            new File(f, ".nomedia").createNewFile();
        } catch (IOException ignored) {
        }
        return f;
    }

    public static File createThumbFile(Context context) {
        File dir = getThumbCacheDir(context);
        String imgName = "img_" + System.currentTimeMillis() + ".jpg";
        return new File(dir, imgName);
    }

    private static File getThumbCacheDir(Context context) {
        final File thumbCacheDir = new File(CacheDirs.getCacheRoot(context), "thumbCache");
        thumbCacheDir.mkdirs();
        return thumbCacheDir;
    }

    public static boolean fileExists(String uri) {
        try {
            // A null uri makes the File constructor throw, which lands in the catch and gives
            // false.
            return new File(uri).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static void deleteFile(File file) {
        try {
            // The boolean from delete is discarded, so callers cannot tell whether the file was
            // removed.
            file.delete();
        } catch (Exception ignored) {}
    }
}
