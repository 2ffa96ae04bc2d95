/*
 * Package-private contract for three service lifecycle callbacks, with onStartCommand returning
 * nothing and onBind returning an IBinder.
 */
package com.tallenix.filedownloader.services;

import android.content.Intent;
import android.os.IBinder;

interface ServiceCallbacks {
    void onDestroy();
    void onStartCommand(Intent intent, int flags, int startId);
    IBinder onBind(Intent intent);
}
