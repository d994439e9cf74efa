/*
 * A started service that binds nothing and does no work of its own; returning START_STICKY asks
 * Android to recreate it after its process is killed.
 */
package com.torletor.allvideodownloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by App at start-up; it binds nothing and is kept running.
 */
public class ClipService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
