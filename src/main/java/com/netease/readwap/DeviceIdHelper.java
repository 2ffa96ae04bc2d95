/*
 * Produces one stable identifier per app install. getDeviceId checks the static copy, then the
 * value saved in shared preferences, and only then tries IMEI, hardware MAC address, Android ID
 * and a random UUID, in that order. The first usable result goes through cacheDeviceId, which
 * hashes it with md5, keeps it in mDeviceId and persists it. Later calls, and later launches,
 * therefore return the same hash without probing again.
 */
package com.netease.readwap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceIdHelper {
    /**
     * A result equal to its source's sentinel is treated like an empty one, and the next source is
     * tried.
     */
    private static String INVALID_IMEI = "000000000000000";
    private static String INVALID_MAC_ADDRESS = "02:00:00:00:00:00";
    private static String INVALID_ANDROID_ID = "9774d56d682e549c";

    /**
     * Shared by all callers; it stays empty until the first getDeviceId call sets the final,
     * normally hashed, id.
     */
    private static volatile String mDeviceId;

    // Tries the stored id, then IMEI, MAC address, Android ID and finally a random UUID.
    public static String getDeviceId(Context context) {
        Context appContext = context.getApplicationContext();

        if (!TextUtils.isEmpty(mDeviceId))
            return mDeviceId;

        // The stored value is already a cacheDeviceId result, so it is returned as-is; a missing
        // key reads back as "" and falls through.
        mDeviceId = loadStoredDeviceId(appContext);
        if (!TextUtils.isEmpty(mDeviceId))
            return mDeviceId;

        // Each probe swallows its own exceptions and yields "" or null, so a missing permission or
        // service just moves on to the next source.
        String imei = getImei(appContext);
        if (!TextUtils.isEmpty(imei) && !imei.equals(INVALID_IMEI))
            return cacheDeviceId(appContext, imei);

        String macAddress = getCompatMacAddress(appContext);
        if (!TextUtils.isEmpty(macAddress) && !macAddress.equals(INVALID_MAC_ADDRESS))
            return cacheDeviceId(appContext, macAddress);

        String androidId = getAndroidId(appContext);
        if (!TextUtils.isEmpty(androidId) && !androidId.equals(INVALID_ANDROID_ID))
            return cacheDeviceId(appContext, androidId);

        return cacheDeviceId(appContext, randomUuid());
    }

    /**
     * Returns "" when the telephony service is absent or the call throws; tm.getDeviceId may
     * itself give null, which the isEmpty check in getDeviceId also rejects.
     */
    @SuppressLint("MissingPermission")
    private static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
                imei = tm.getDeviceId();
        } catch (Exception exception) {

        }
        return imei;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {

        }
        return androidId;
    }

    private static String getCompatMacAddress(Context context){
        String macAddress = "";
        try {
            // Below API 23 the address comes from the Wi-Fi connection info; from API 23 it is
            // read from the network interfaces.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                macAddress = getWifiMacAddress(context);
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                macAddress = getMacAddress();
        } catch (Exception exception) {

        }
        return macAddress;
    }

    private static String getWifiMacAddress(Context context) {
        try {
            WifiManager wfm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wfm.getConnectionInfo();
            if (info != null && !TextUtils.isEmpty(info.getMacAddress()))
                return info.getMacAddress();
        } catch (Exception exception) {

        }
        return "";
    }

    private static String loadStoredDeviceId(Context context) {
        return readPreference(context, "pref_device_id");
    }

    private static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    private static void storeDeviceId(Context context, String value) {
        writePreference(context, "pref_device_id", value);
    }

    // Caches and persists the MD5 of the value, or the value itself if hashing fails.
    private static String cacheDeviceId(Context context, String value) {
        // md5 gives "" only for an empty value or a failing digest; the raw value is then kept, so
        // hashing never leaves the id empty.
        mDeviceId = md5(value);
        if (TextUtils.isEmpty(mDeviceId))
            mDeviceId = value;
        storeDeviceId(context, mDeviceId);
        return mDeviceId;
    }

    /**
     * The loop overwrites macAddress for every interface that has a hardware address, so the last
     * one wins; "" comes back when none has one or enumeration throws.
     */
    public static String getMacAddress() {
        String macAddress = "";
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while(enumeration.hasMoreElements()) {
                NetworkInterface nwi = enumeration.nextElement();
                byte[] macBytes = nwi.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0)
                    continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // %X treats the byte as unsigned: bytes 0x1A and 0xB2 give "1A:B2:", and the
                    // trailing colon is removed below to leave "1A:B2".
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0)
                    builder.deleteCharAt(builder.length() - 1);
                macAddress = builder.toString();
            }
        } catch (Exception exception) {

        }
        return macAddress;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("h5_sdk_pref_config", Context.MODE_MULTI_PROCESS);
    }

    private static String readPreference(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, "");
    }

    private static void writePreference(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Hashes the default-charset bytes of s and renders the 16-byte digest as 32 lowercase hex
     * characters.
     */
    private static String md5(String s) {
        if (TextUtils.isEmpty(s))
            return "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for(byte b : digest) {
                // b & 255 maps the signed byte to 0..255, and single digits get a leading zero:
                // byte -1 gives "ff", and byte 10 gives "a", which becomes "0a".
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1)
                    hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception exception) {

        }
        return "";
    }
}
