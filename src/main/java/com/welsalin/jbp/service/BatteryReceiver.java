/*
 * Listens for battery-changed broadcasts and passes each reading's technology, health, status,
 * plug state, level, scale, temperature and voltage to AppDataLoader. A single static instance is
 * registered through register and removed through unregister. Integer extras that are missing
 * default to 0.
 */
package com.welsalin.jbp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.welsalin.jbp.util.AppDataLoader;
import com.tallenix.tools.Logger;

public class BatteryReceiver extends BroadcastReceiver {
    private static BatteryReceiver instance;

    private static Logger logger = Logger.forTag(BatteryReceiver.class.getSimpleName());

    public static void register(Context context) {
        // The instance is created once and reused, so each call registers that same receiver with
        // the given context.
        if (instance == null) {
            instance = new BatteryReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(instance, filter);
    }

    public static void unregister(Context context) {
        // Unregisters once and clears the instance, so a later register call creates a new
        // receiver.
        if (instance != null) {
            context.unregisterReceiver(instance);
            instance = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // level is relative to scale: for example, level 45 with scale 100 means 45 percent. Both
        // values are passed on raw, without conversion.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

        AppDataLoader.getInstance().updateBattery(tech, health, status, plugged, level, scale, temperature, voltage);
    }
}
