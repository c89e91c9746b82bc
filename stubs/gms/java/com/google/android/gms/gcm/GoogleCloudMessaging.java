/*
 * A plain stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, not
 * the real library. It hands out a registration token for this app without contacting any push
 * service.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /**
     * Kept apart from the app's own preference files, so clearing those (e.g. on logout) does not
     * change the token.
     */
    private static final String PREFS_NAME = "gcm_standin";
    private static final String KEY_TOKEN = "token";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Returns the token of this app: its package name and a random UUID, made on the first call
     * and kept in the app's preferences, so later calls (and later app starts) give the same
     * token. The sender ids only have to be present.
     *
     * @throws IOException when no sender id is given
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id given");
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = context.getPackageName() + ":" + UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
