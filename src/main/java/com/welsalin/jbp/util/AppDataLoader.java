/*
 * Singleton that gathers device facts into one ordered fastjson object. load fills build, screen,
 * locale, package, channel and network keys, then registers the battery receiver; updateBattery
 * later adds or replaces a nested battery object; getDeviceInfo serializes the current state. All
 * three methods are synchronized on the instance, so a reader never sees a half-filled object.
 */
package com.welsalin.jbp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.service.BatteryReceiver;

import java.util.Locale;

/**
 * Collects the device facts that the page and the backend read, as one JSON object. load() fills
 * it once the permissions are granted and starts the battery updates; until then it is "{}".
 */
public class AppDataLoader {
    private static AppDataLoader instance;

    /**
     * The true argument keeps insertion order, so the JSON lists its keys in the order load adds
     * them.
     */
    private final JSONObject info = new JSONObject(true);

    public static synchronized AppDataLoader getInstance() {
        if (instance == null) {
            instance = new AppDataLoader();
        }
        return instance;
    }

    /**
     * Calling load again overwrites the same keys and registers the battery receiver again.
     */
    public synchronized void load(Context context) {
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.put("screenWidth", dm.widthPixels);
        info.put("screenHeight", dm.heightPixels);
        info.put("density", dm.density);
        info.put("language", Locale.getDefault().toString());
        info.put("packageName", context.getPackageName());
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", pi.versionName);
            // versionCode is the int field; if the package lookup fails, both version keys stay
            // absent.
            info.put("versionCode", pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Uses MainApplication's stored context, so the application must have run onCreate.
        info.put("channel", MainApplication.getChannel());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // Example: a connected wifi network gives "wifi", a connected network of any other type
        // gives "mobile", and no network or a disconnected one gives "none".
        info.put("network", network == null || !network.isConnected() ? "none"
                : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
        // Registered with the application context, which outlives any activity passed in.
        BatteryReceiver.register(context.getApplicationContext());
    }

    public synchronized String getDeviceInfo() {
        return info.toJSONString();
    }

    /**
     * Replaces the whole battery object each time, so the JSON holds only the latest reading; the
     * charge is level over scale, e.g. 57 of 100 is 57%.
     */
    public synchronized void updateBattery(String tech, int health, int status, int plugged, int level,
                                           int scale, int temperature, int voltage) {
        JSONObject battery = new JSONObject(true);
        battery.put("technology", tech);
        battery.put("health", health);
        battery.put("status", status);
        battery.put("plugged", plugged);
        battery.put("level", level);
        battery.put("scale", scale);
        battery.put("temperature", temperature);
        battery.put("voltage", voltage);
        info.put("battery", battery);
    }
}
