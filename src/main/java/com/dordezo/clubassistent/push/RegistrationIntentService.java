package com.dordezo.clubassistent.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.Webservice;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers this device for push messages after a login. Started by SessionManager with the
 * member id in the int extra "lid_id". The token is sent to the club webservice and stored in the
 * session preferences as "registration_id", where logout reads it to unregister the device.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Same placeholder sender id as SessionManager.GCM_SENDER_ID, which is private there.
     */
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The same file and mode SessionManager uses, so its logout finds the token and its
        // editor.clear() also resets the sent flag.
        SharedPreferences pref = getSharedPreferences(getString(R.string.app_name) + "_Pref", SessionManager.PRIVATE_MODE);

        int lidId = intent == null ? 0 : intent.getIntExtra(GCMPreferences.LID_ID, 0);
        if (lidId <= 0) {
            CustomLog.e("Geen lid ID, push registratie overgeslagen");
            return;
        }

        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String token = gcm.register(GCM_SENDER_ID);
            CustomLog.i("GCM registration token: " + token);

            // Network call; this already runs on the service's worker thread.
            Webservice.registerDevice(token, lidId, Functions.getClubWebserviceUrl(this));

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(SessionManager.PROPERTY_REG_ID, token);
            editor.putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, true);
            editor.commit();
        } catch (Exception e) {
            // Without a stored token the next login tries again.
            CustomLog.e("Push registratie mislukt: " + e.getMessage());
            e.printStackTrace();
            pref.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).commit();
        }
    }

}
