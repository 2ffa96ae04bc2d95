/*
 * Narrows the requested permissions to those not yet held, asks the system only for those, and
 * turns the system's answer into exactly one callback call. Names may be short or full.
 * requestPermissionList parses a page's list text and then hands the names to requestPermissions.
 */
package com.welsalin.jbp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions still missing and tells its callback once: granted when all of
 * them are (at once if none is missing), else denied. The activity hands its
 * onRequestPermissionsResult on to onRequestPermissionsResult.
 */
public class PermissionRequester {
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Tags this helper's requests, so results for other requests reaching the same activity are
     * ignored.
     */
    private static final int REQUEST_CODE = 1001;

    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionRequester(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * A page's permission name: a short name such as CAMERA means android.permission.CAMERA.
     */
    private static String fullName(String name) {
        // Any name containing a dot counts as full: CAMERA becomes android.permission.CAMERA,
        // while android.permission.CAMERA stays as it is.
        return name.contains(".") ? name : "android.permission." + name;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, fullName(permission)) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!hasPermission(activity, p)) {
                missing.add(p);
            }
        }
        // The callback then runs synchronously, before requestPermissions returns.
        if (missing.isEmpty()) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * The page's list: names separated by commas or written as a JSON array.
     */
    public void requestPermissionList(String list) {
        List<String> names = new ArrayList<>();
        // The pattern splits on whitespace, commas, brackets and quotes, so
        // ["CAMERA","READ_CONTACTS"] yields an empty piece, CAMERA and READ_CONTACTS. A null list
        // reads as empty text, which leaves no names and so counts as granted.
        for (String name : (list == null ? "" : list).split("[\\s,\\[\\]\"]+")) {
            if (!name.isEmpty()) {
                names.add(fullName(name));
            }
        }
        requestPermissions(names.toArray(new String[0]));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An interrupted request comes back with no results: that is no grant.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One refusal is enough: results [GRANTED, DENIED] end as false and call onDenied.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
