/*
 * A plain stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService, not
 * the real library. An incoming push arrives as an Intent started on this service; its extras
 * are the message data, with the sender in the "from" extra.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    /**
     * Messages are handled one at a time, off the main thread.
     */
    private ExecutorService executor;

    /**
     * Called for each incoming message, on a worker thread.
     *
     * @param from sender of the message
     * @param data the message data as key/value pairs, without "from"
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A restart without an intent carries no message.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();
        final Bundle data = (extras == null) ? new Bundle() : new Bundle(extras);
        final String from = data.getString("from");
        data.remove("from");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    // Stops only once the latest start has been handled.
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
