/*
 * Robolectric tests of the member session, each starting from a new install with the club chosen.
 * logInAndRegister logs in, then runs by hand the RegistrationIntentService the login started, and
 * waits until a registration id lands in the app's preferences. It returns the one row the server
 * stub then holds in its "devices" table, and the push and log-out tests build on it. The log-out
 * test then checks that the account, the stored name, the own groups and the device row are all
 * gone. drawerTitles turns the drawer's rows into newline-joined text, so a test can look for an
 * entry by its title.
 */
package com.dordezo.clubassistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.dordezo.clubassistent.activities.GlobalMenuActivity;
import com.dordezo.clubassistent.activities.StartActivity;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.push.RegistrationIntentService;
import com.dordezo.clubassistent.storage.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in and out as the start screen's drawer shows it, and the device's push registration. */
@RunWith(ClubTestRunner.class)
public class SessionManagerTest {

    /**
     * One application object for every lookup of preferences, accounts and the database in these
     * tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    @Test
    public void loginRegistersTheDeviceForPushWithTheMembersId() throws Exception {
        // The stub's row ties the device to member id 2 and the club "atletiek", under the
        // registration id the service stored.
        JSONObject device = logInAndRegister();

        assertEquals(2, device.getInt("lid"));
        assertEquals("atletiek", device.getString("club"));
        assertEquals(prefs().getString(SessionManager.PROPERTY_REG_ID, null), device.getString("deviceId"));
    }

    @Test
    public void openDrawerShowsTheMemberAndOffersLogOut() {
        Phone.logIn("speler1@club.nl", "speler123");
        GlobalMenuActivity start = Phone.start();
        // The home item opens the drawer, and the title changes to the member's name only once the
        // session has loaded, hence the wait.
        start.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Phone.waitFor(() -> "Sanne de Vries".equals(start.getActionBarTitle()));

        assertTrue(drawerTitles(start).contains("Uitloggen"));
    }

    @Test
    public void logOutFromTheDrawerRemovesAccountDataAndDevice() throws Exception {
        logInAndRegister();
        // One own group after login, so the zero count of ca_groepen after log-out shows that
        // log-out removed it.
        assertEquals(1, Groep.getAllEigen(app, false).size());
        GlobalMenuActivity start = Phone.start();
        // Drops activities started so far, so the next one read is the one started by log-out.
        shadowOf(start).clearNextStartedActivities();

        Phone.drawer(start, "Uitloggen");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The device is removed from the server asynchronously, so the checks below wait until the
        // stub's table is empty.
        Phone.waitFor(() -> Phone.table("devices").length() == 0);

        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getPackageName()).length);
        assertNull(prefs().getString(SessionManager.KEY_NAME, null));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getDatabase(), "ca_groepen"));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // A fresh start screen built from that intent offers "Inloggen" in place of "Uitloggen".
        assertTrue(drawerTitles(Robolectric.buildActivity(StartActivity.class, next).setup().get()).contains("Inloggen"));
    }

    /** Logs Sanne in and runs the registration service the login started; returns the stub's device row. */
    private JSONObject logInAndRegister() throws Exception {
        Phone.logIn("speler1@club.nl", "speler123");
        // Robolectric only records started services, so the login's registration intent is taken
        // here and the service is run on it.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The service stores the registration id last, so its presence means registration is done.
        Phone.waitFor(() -> prefs().getString(SessionManager.PROPERTY_REG_ID, null) != null);
        JSONArray devices = Phone.table("devices");
        assertEquals(1, devices.length());
        return devices.getJSONObject(0);
    }

    private SharedPreferences prefs() {
        // The preference file is the app name plus "_Pref"; the test sees SessionManager's values
        // only while this matches the name the app uses.
        return app.getSharedPreferences(app.getString(R.string.app_name) + "_Pref", Context.MODE_PRIVATE);
    }

    private static String drawerTitles(GlobalMenuActivity activity) {
        ListView list = activity.findViewById(R.id.left_drawer);
        StringBuilder titles = new StringBuilder();
        // Each row is built anew with no view to reuse, so every entry is read even when the list
        // is not laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nav_item)).getText()).append('\n');
        }
        return titles.toString();
    }
}
