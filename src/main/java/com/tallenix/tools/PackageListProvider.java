/*
 * Asks the package manager about installed apps and app stores, and starts the system installer
 * for an apk file. All methods are static and keep no state, so each call asks the system afresh.
 */
package com.tallenix.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageListProvider {
    public static boolean isInstalled(Context context, String packageName) {
        // A null or empty name returns false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether some app store (or the one named by storePackage, when given) can show this app's
     * market page.
     */
    public static boolean isAppStoreAvailable(Context context, String storePackage) {
        // The market URI points at this app's own details page; a store qualifies if it has an
        // activity that handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!TextUtils.isEmpty(storePackage)) {
            intent.setPackage(storePackage);
        }
        // When a store package is given, only that app's activities match, so a store that is not
        // installed gives false.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<>();
        // Flag 0 asks only for basic package info, and only the names are kept. From Android 11
        // the system filters this list by package visibility.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * Hands the apk to the system installer; from Android 7 through the app's FileProvider.
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider". From Android 7, file URIs handed to other apps throw.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Lets the installer read the content URI without holding storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
