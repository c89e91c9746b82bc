/*
 * Receives push messages as a GcmListenerService, reads the bundle's "type" key to choose a
 * handler, and turns the message into a system notification. Every handler first requires "title",
 * "message" and "id" keys, parses "id" as the notification id, and builds an Intent for the screen
 * the tap should open. The activity and team handlers first drop the cached freshness record of
 * the referenced item through FreshDataHelper, so the next DataController fetch downloads it
 * again. Wedstrijd pushes mark all Wedstrijd data stale, add a tab extra and then reuse the team
 * path. Every handler ends in sendNotification, which builds and posts the notification.
 */
package com.dordezo.clubassistent.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.activities.ActiviteitActivity;
import com.dordezo.clubassistent.activities.ActiviteitenActivity;
import com.dordezo.clubassistent.activities.BerichtActivity;
import com.dordezo.clubassistent.activities.GroepCategorieActivity;
import com.dordezo.clubassistent.activities.GroepInfoActivity;
import com.dordezo.clubassistent.activities.StartActivity;
import com.dordezo.clubassistent.model.Activiteit;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.Wedstrijd;
import com.dordezo.clubassistent.storage.FreshDataHelper;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Locale;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    private NotificationManager mNotificationManager;

    /**
     * Lower-cases the type with the default locale before comparing, so "Event" maps to EVENT. A
     * null or unrecognised type gives NO_ACTION, which onMessageReceived handles in the same way
     * as INFO.
     */
    private N_TYPE fromString(String type) {
        if (type == null) {
            return N_TYPE.NO_ACTION;
        }
        return "info".equals(type.toLowerCase(Locale.getDefault()))     ? N_TYPE.INFO :
                "message".equals(type.toLowerCase(Locale.getDefault())) ? N_TYPE.MESSAGE :
                "event".equals(type.toLowerCase(Locale.getDefault()))   ? N_TYPE.EVENT :
                "activity".equals(type.toLowerCase(Locale.getDefault())) ? N_TYPE.ACTIVITY :
                "team".equals(type.toLowerCase(Locale.getDefault()))    ? N_TYPE.TEAM :
                "wedstrijd".equals(type.toLowerCase(Locale.getDefault())) ? N_TYPE.WEDSTRIJD :
                        N_TYPE.NO_ACTION;
    }

    private enum N_TYPE {
        NO_ACTION, INFO, MESSAGE, EVENT, ACTIVITY, TEAM, WEDSTRIJD
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "Data: " + data.toString());

        // INFO and NO_ACTION both fall to the default branch, so an unknown type still shows a
        // plain notification without a target screen.
        switch (fromString(data.getString("type"))) {
            case MESSAGE:
                sendMessageNotification(data);
                break;
            case EVENT:
                sendEventNotification(data);
                break;
            case ACTIVITY:
                sendActivityNotification(data);
                break;
            case TEAM:
                sendTeamNotification(data);
                break;
            case WEDSTRIJD:
                sendWedstrijdNotification(data);
                break;
            default:
                sendInfoNotification(data);
        }
    }

    /**
     * Only checks that the three keys are present, not that their values parse. A missing key is
     * logged and the whole push is dropped.
     */
    private boolean validateMessage(Bundle extras) {
        boolean valid = true;
        if (!extras.containsKey("title") || !extras.containsKey("message") || !extras.containsKey("id")) {
            valid = false;
            CustomLog.e("Error parsing notification (as message): " + extras.toString());
        }
        return valid;
    }

    private void sendMessageNotification(Bundle extras) {
        if (!validateMessage(extras)) {
            return;
        }

        String title = extras.getString("title");
        String msg = extras.getString("message");
        // Integer.valueOf sits outside the try block below, so a non-numeric id throws
        // NumberFormatException out of this method.
        int id = Integer.valueOf(extras.getString("id"));

        Intent intent;

        try {
            // Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
            // msgId, so such pushes open StartActivity instead of the message screen.
            int msgId = Integer.parseInt(extras.getString("msgId"));

            intent = new Intent(this, BerichtActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CustomLog.i("MSG ID" + msgId);
            intent.putExtra("nieuws_id", msgId);

        } catch (NumberFormatException e) {
            // The fallback intent gets no FLAG_ACTIVITY_NEW_TASK here.
            intent = new Intent(this, StartActivity.class);
        }

        sendNotification(title, msg, intent, R.drawable.icon, id);
    }

    private void sendActivityNotification(Bundle extras) {
        if (!validateMessage(extras)) {
            return;
        }

        String title = extras.getString("title");
        String msg = extras.getString("message");
        int id = Integer.valueOf(extras.getString("id"));

        Intent intent;

        try {
            // A valid activityId also deletes that activity's freshness row, so ActiviteitActivity
            // downloads it again instead of showing the cached copy.
            int activityId = Integer.parseInt(extras.getString("activityId"));

            Activiteit activiteit = new Activiteit();
            activiteit.setId(activityId);

            FreshDataHelper.getInstance(this).setNotFresh(activiteit);
            intent = new Intent(this, ActiviteitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("activityId", activityId);
        } catch (NumberFormatException e) {
            intent = new Intent(this, ActiviteitenActivity.class);
        }

        sendNotification(title, msg, intent, R.drawable.icon, id);
    }

    private void sendInfoNotification(Bundle extras) {
        if (!validateMessage(extras)) {
            return;
        }

        String title = extras.getString("title");
        String msg = extras.getString("message");
        int id = Integer.valueOf(extras.getString("id"));

        // A null intent makes sendNotification attach no content intent, so tapping an info
        // notification opens no screen.
        Intent intent = null;

        sendNotification(title, msg, intent, R.drawable.icon, id);
    }

    private void sendEventNotification(Bundle extras) {
        if (!validateMessage(extras)) {
            return;
        }

        String title = extras.getString("title");
        String msg = extras.getString("message");
        int id = Integer.valueOf(extras.getString("id"));

        // Passes every received extra through to StartActivity, plus a calendar_notification flag
        // it can check.
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("calendar_notification", true);

        sendNotification(title, msg, intent, R.drawable.icon, id);
    }

    private void sendTeamNotification(Bundle extras) {
        if (!validateMessage(extras)) {
            return;
        }

        String title = extras.getString("title");
        String msg = extras.getString("message");
        int id = Integer.valueOf(extras.getString("id"));

        Intent intent;

        try {
            // A missing or non-numeric groepId skips the stale marking and opens
            // GroepCategorieActivity instead.
            int groepId = Integer.parseInt(extras.getString("groepId"));

            Groep groep = new Groep();
            groep.setId(groepId);

            FreshDataHelper.getInstance(this).setNotFresh(groep);
            intent = new Intent(this, GroepInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("groepId", groepId);
            // Copies the optional tab as a string; the wedstrijd path sets it to "wedstrijden".
            if (extras.containsKey("tab")) {
                intent.putExtra("tab", extras.getString("tab"));
            }

        } catch (NumberFormatException e) {
            intent = new Intent(this, GroepCategorieActivity.class);
        }

        // A message whose text is literally "null" posts nothing. The freshness row of the group
        // has already been removed above either way.
        if (!msg.equals("null")) {
            sendNotification(title, msg, intent, R.drawable.icon, id);
        }
    }

    private void sendWedstrijdNotification(Bundle extras) {
        // This runs before any validation, so every Wedstrijd freshness row is removed even if the
        // push is then rejected. The received bundle itself is modified before being handed on.
        FreshDataHelper.getInstance(this).setNotFresh(Wedstrijd.class);
        extras.putString("tab", "wedstrijden");
        sendTeamNotification(extras);
    }


    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param msg GCM message received.
     */
    private void sendNotification(String title, String msg, Intent goToIntent, int smallIcon, int n_id) {
        // The manager is looked up again on each call and kept in the field.
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(UserData.getClubApp(this).getIconBitmap(this))
                    .setSmallIcon(R.drawable.notification)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setColor(getResources().getColor(R.color.header_color))
                    .setAutoCancel(true);

            // All three flags are fixed to true, so every notification gets lights, high priority,
            // vibration and the default sound.
            boolean lights = true, vibrate = true, sound = true;

            if (lights) {
                // ARGB colour, lit for 500 ms and dark for 2000 ms.
                mBuilder.setLights(0xff20409a, 500, 2000);
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            if (vibrate) {
                // Vibration pattern: wait 0 ms, then vibrate for 1000 ms.
                mBuilder.setVibrate(new long[]{0, 1000});
            }


            if (sound) {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(alarmSound);
            }

        if (goToIntent != null) {
            // Marks the target activity as having been opened from a notification.
            goToIntent.putExtra("notification", true);
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and extras; a push with the same id updates its own.
            PendingIntent contentIntent = PendingIntent.getActivity(this, n_id, goToIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        }
        // Posting with an id already shown replaces that notification instead of adding another.
        mNotificationManager.notify(n_id, mBuilder.build());
    }

}
