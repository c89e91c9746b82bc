/*
 * Keeps the app's login state and the member's details, and links them to push registration, the
 * local database and the Android account of this package. getCurrentSession returns a single
 * shared instance, so every caller uses the same preferences and editor. createLoginSession wipes
 * the local data, stores the member's data and registers for push if no registration id is saved.
 * logoutUser reads that id and member id before clearing everything, then removes the accounts,
 * which isLoggedIn reads to decide the login state. handleCalendarEvent adds an event from push
 * extras to the first Google account's calendar and opens it.
 */
package com.dordezo.clubassistent;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.dordezo.clubassistent.activities.LogInActivity;
import com.dordezo.clubassistent.activities.StartActivity;
import com.dordezo.clubassistent.push.RegistrationIntentService;
import com.dordezo.clubassistent.storage.DatabaseHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("serial")
public final class SessionManager implements Serializable {

    private static final long serialVersionUID = -5492494100126623381L;

    // Constanten
    public static final String KEY_NAME = "naam";
    /**
     * Preference keys for the member data saved by createLoginSession. getUserDetails uses the
     * same keys as its map keys.
     */
    public static final String KEY_MEMBERID = "lid_id";
    public static final String KEY_TEAMS = "groepen";
    public static final String KEY_TEAM_LEADER = "groep_coach";

    /**
     * Written as true at login, but isLoggedIn checks for accounts and never reads this flag.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Zero is the value of Context.MODE_PRIVATE, so the preferences file can only be used by this
     * app.
     */
    public static int PRIVATE_MODE = 0;
    /**
     * Replaced in the constructor with the app name plus "_Pref", so this initial value is only
     * used before the first session is created.
     */
    public static String PREF_NAME = "ClubAssistent_Pref";

    private GoogleCloudMessaging gcm;
    private String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    // Referentie naar de context
    Context _context;

    // Referentie naar preferences
    SharedPreferences pref;

    // Reference to the current SessionManager singleton
    public static SessionManager currentSession = null;

    private SessionManager(Context context) {
        this._context = context;
        PREF_NAME = context.getString(R.string.app_name) + "_Pref";
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept and shared by all methods. Changes are written only when commit is
        // called.
        this.editor = pref.edit();
    }

    /**
     * Only the first context passed is used, as its application context, so no screen is kept;
     * contexts given in later calls are ignored.
     */
    public static SessionManager getCurrentSession(Context c) {
        // Only the first call creates the instance, so the first context's application context is
        // used for the whole process.
        if (currentSession == null)
            currentSession = new SessionManager(c.getApplicationContext());
        return currentSession;
    }

    /**
     * Written to by createLoginSession and logoutUser, which each call commit themselves.
     */
    SharedPreferences.Editor editor;

    /**
     * *
     * Create login session
     */
    public void createLoginSession(Activity activity, int lid_id, String naam, String groepen, String groep_coach) {
        // clear all app data (we've just logged in!)
        UserData.clearData(_context);
        // The previous user's cached data and database are cleared before the new member's values
        // are written, so no old data is shown under the new account.
        DatabaseHelper.logout(_context);

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing member id in pref
        editor.putInt(KEY_MEMBERID, lid_id);

        // Storing name in pref
        editor.putString(KEY_NAME, naam);

        // Storing teams
        editor.putString(KEY_TEAMS, groepen);

        // Storing teams coach
        editor.putString(KEY_TEAM_LEADER, groep_coach);

        // commit changes
        editor.commit();

        // A saved registration id means the device is already registered for push, so registration
        // starts only when none is saved.
        String regid = pref.getString(PROPERTY_REG_ID, null);
        CustomLog.i("Saved regid: " + regid);

        if (regid == null) {
            registerBackground(activity, lid_id);
        }

    }

    /**
     * Checks of gebruiker is ingelogd
     */
    public boolean checkLogin(Class<?> fromClass, Bundle extraParams) {
        // Returns true when logged in. Otherwise it starts the login screen with the calling page
        // and its extras so that page can be reopened after login, and returns false.
        boolean result = true;

        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LogInActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // LogInActivity gets back the calling page and its original extras.
            i.putExtra("fromPage", fromClass);
            i.putExtra("passedParams", extraParams);

            result = false;

            // Starting Login Activity
            _context.startActivity(i);

        }
        return result;
    }

    /**
     * Uses the first account of this package's type and parses its "lidId" user data. Returns 0
     * when there is no account.
     */
    public int getLidId() {
        // Obtain the shared Account manager.
        AccountManager accountManager = AccountManager.get(_context);

        // Obtain the application name.
        Account[] account = accountManager.getAccountsByType(_context.getPackageName());
        // No account found
        if (account.length == 0)
            return 0;
        //Get the membercard number
        return Integer.parseInt(accountManager.getUserData(account[0], "lidId"));
    }

    /**
     * KEY_TEAMS holds group ids separated by commas, and each part is compared as an exact string.
     * For "4,12", group 12 matches but group 2 does not. Without a stored value it returns false.
     */
    public boolean isGroepMember(int group_id) {
        String groepen = pref.getString(KEY_TEAMS, null);
        if (groepen != null) {
            String[] groep_array = groepen.split(",");
            for (String groep : groep_array) {
                if (groep.equals(group_id + "")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works the same as isGroepMember, but on the ids of the groups coached, stored under
     * KEY_TEAM_LEADER.
     */
    public boolean isGroepCoach(int group_id) {
        String groepen = pref.getString(KEY_TEAM_LEADER, null);
        if (groepen != null) {
            String[] groep_array = groepen.split(",");
            for (String groep : groep_array) {
                if (groep.equals(group_id + "")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {

        // Returns the name, member id and coached groups, but not the member groups. A missing
        // member id becomes "0" and a missing name becomes null.
        HashMap<String, String> user = new HashMap<String, String>();

        // user naam
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // lid_id
        user.put(KEY_MEMBERID, pref.getInt(KEY_MEMBERID, 0) + "");

        // lid coach-group
        user.put(KEY_TEAM_LEADER, pref.getString(KEY_TEAM_LEADER, null));

        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser(boolean goToStart) {

        // Both values are read before editor.clear() below erases them, because the unregister
        // call needs them.
        String regid = pref.getString(PROPERTY_REG_ID, "");
        int lid_id = pref.getInt(KEY_MEMBERID, 0);

        // Runs asynchronously, so the steps below do not wait for the webservice to answer.
        unregisterBackground(regid, lid_id);

        // Clearing all data from Shared Preferences
        editor.clear();
        // Every stored preference is erased, not just the login keys.
        editor.commit();

        //clear data
        UserData.clearData(_context);
        DatabaseHelper.logout(_context);

        // Removing the accounts logs the user out, because isLoggedIn only counts accounts of this
        // package's type.
        AccountManager accountManager = AccountManager.get(_context);
        Account[] accounts = accountManager.getAccountsByType(_context.getPackageName());
        for (int i = 0; i < accounts.length; i++) {
            // Before Android 5.1 only the three-argument removeAccount exists. Newer versions use
            // the four-argument form.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccount(accounts[i], null, null);
            } else {
                accountManager.removeAccount(accounts[i], null, null, null);
            }
        }

        // After logout redirect user to Start Activity
        Intent i = new Intent(_context, StartActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Starting Start Activity
        if (goToStart) _context.startActivity(i);

    }

    /**
     * Quick check for login *
     */
    // Get Login State
    public boolean isLoggedIn() {
        // Logged in means at least one account of this package's type exists. The IS_LOGIN
        // preference is not checked.
        AccountManager accountManager = AccountManager.get(_context);
        Account[] accounts = accountManager.getAccountsByType(_context.getPackageName());
        return accounts.length > 0;
    }

    /**
     * Registers the application for push messages by starting the
     * registration service, if Google Play Services are available.
     */
    private void registerBackground(final Activity activity, final int lidId) {
        // Without Google Play Services no registration is attempted, and the member stays
        // unregistered until a later login tries again.
        if (checkPlayServices()) {
            //Start registering
            Intent intent = new Intent(_context, RegistrationIntentService.class);
            // RegistrationIntentService receives the member id so the registration can be linked
            // to this member.
            intent.putExtra("lid_id", lidId);
            activity.startService(intent);
        }
    }

    /**
     * Unregisters the device at the club webservice asynchronously.
     */
    private void unregisterBackground(final String regid, final int lidId) {
        // Uses AsyncTask so the network call runs on a worker thread and the log message is
        // written on the UI thread in onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;

                msg = "Unregistering device " + regid;
                // Uses the club webservice address found through the context. When called from
                // logoutUser, the regid is "" if none was stored.
                Webservice.unregisterDevice(regid, lidId, Functions.getClubWebserviceUrl(_context));

                // Clear the stored regID
                SharedPreferences.Editor editor = pref.edit();
                // Putting null for a key in the editor removes it, so a later login registers the
                // device again.
                editor.putString(PROPERTY_REG_ID, null);
                editor.commit();

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                CustomLog.i(msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS, including missing, outdated or disabled Play Services,
        // counts as unsupported.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context);
        if (resultCode != ConnectionResult.SUCCESS) {
            CustomLog.i("This device is not supported.");
            return false;
        }
        return true;
    }

    public void handleCalendarEvent(Bundle extras) {
        // CalendarContract was added in Android 4.0, so older versions only log a message and
        // return.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            CustomLog.i("Calendar API not available in this version of Android");
            return;
        }

        String eventTitle = extras.getString("event_title");
        // Start and end come as decimal strings of epoch milliseconds and are parsed with
        // Long.parseLong.
        long eventStart = Long.parseLong(extras.getString("event_start"));
        long eventEnd = Long.parseLong(extras.getString("event_end"));
        String eventLocation = extras.getString("event_location");
        CustomLog.i("Event data: " + eventTitle + " " + eventStart + " " + eventEnd + " " + eventLocation);

        // A result of 0 from getCalID or createEvent means the step failed, and the event is not
        // shown.
        long calID = getCalID();
        if (calID == 0) {
            return;
        }

        long eventID = createEvent(calID, eventTitle, eventStart, eventEnd, eventLocation);
        if (eventID == 0) {
            return;
        }

        showCalendarEvent(eventID, eventStart, eventEnd);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private long getCalID() {
        AccountManager accountManager = AccountManager.get(_context);
        // Uses the first Google account on the device and ignores any others.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length == 0) {
            CustomLog.i("No google account found");
            return 0;
        }
        Account account = accounts[0];
        CustomLog.i("Using calendar google account: " + account.name);

        ContentResolver cr = _context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT
        };
        // The ? placeholders are filled from selectionArgs. The query matches calendars of that
        // Google account whose owner is the account itself.
        String selection = "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND (" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND (" + CalendarContract.Calendars.OWNER_ACCOUNT + " = ?))";
        String[] selectionArgs = new String[]{account.name, account.type, account.name};
        // Submit the query and get a Cursor object back.
        Cursor cur = cr.query(uri, projection, selection, selectionArgs, null);

        // Use the first returned calendar
        if (!cur.moveToNext()) {
            CustomLog.i("No calendar found");
            cur.close();
            return 0;
        }
        // Column 0 is Calendars._ID, the first column in the projection.
        long calID = cur.getLong(0);
        cur.close();
        return calID;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private long createEvent(long calID, String eventTitle, long eventStart, long eventEnd, String eventLocation) {
        ContentResolver cr = _context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, eventStart);
        values.put(CalendarContract.Events.DTEND, eventEnd);
        values.put(CalendarContract.Events.TITLE, eventTitle);
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        // The time zone is always Europe/Amsterdam, whatever the device's setting is.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Amsterdam");
        values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        CustomLog.i(values.toString());

        // The provider returns the URI of the new row, and its last path segment is the event id.
        // For a URI ending in /events/42, the id is 42.
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

        // get the event ID that is the last element in the Uri
        long eventID = Long.parseLong(uri.getLastPathSegment());
        CustomLog.i("Event added: " + eventID);
        return eventID;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showCalendarEvent(long eventID, long eventStart, long eventEnd) {
        // Builds the event's URI from its id and opens it in the calendar app, with begin and end
        // times passed as extras.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(uri);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStart);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEnd);
        // _context is the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

}
