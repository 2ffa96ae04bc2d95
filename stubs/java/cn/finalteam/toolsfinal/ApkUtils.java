/*
 * Stand-in for cn.finalteam.toolsfinal.ApkUtils (toolsfinal, which no registry serves): the
 * installed-package check, done through PackageManager.
 */
package cn.finalteam.toolsfinal;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
