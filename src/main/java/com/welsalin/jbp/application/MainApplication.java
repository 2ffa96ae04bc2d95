/*
 * Process-wide application. onCreate stores the application context for the static getContext and
 * starts Sugar ORM, while the game engine and the ad SDK start later, only when initLeto or initTT
 * is called on this instance. getChannel reads manifest meta-data through the stored context, so
 * it works only after onCreate.
 */
package com.welsalin.jbp.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.orm.SugarContext;
import com.welsalin.jbp.ad.AdSdkHelper;
import com.welsalin.jbp.task.LetoManager;

public class MainApplication extends Application {
    /**
     * Null until onCreate runs; getContext and getChannel depend on it.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * The release channel from the manifest's UMENG_CHANNEL meta-data, "" when it is missing.
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; a non-string value such as a
            // number becomes text through toString.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            if (channel != null) {
                return channel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Sugar ORM must be set up here, before any code reads or writes records.
        SugarContext.init(this);
    }

    /**
     * The game engine; it starts only once phone state and storage are granted, else at sign-in.
     */
    public void initLeto() {
        LetoManager.getInstance().initSdk();
    }

    public void initTT() {
        AdSdkHelper.init(this);
    }
}
