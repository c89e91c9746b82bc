/*
 * Robolectric tests of the push listener. push() builds a receive intent carrying type, id, title
 * and message plus extra key/value pairs, starts MyGcmListenerService with it, waits until the
 * NotificationManager holds a notification under that id, and checks its title. tap() takes the
 * intent saved in the notification's content intent and checks that the package manager resolves
 * it to an activity. The tests compare each push type's target and extras, build screens from
 * those intents as a fresh process would, and add a pushed meeting to a calendar provider the test
 * sets up.
 */
package com.dordezo.clubassistent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.activities.ActiviteitActivity;
import com.dordezo.clubassistent.activities.BerichtActivity;
import com.dordezo.clubassistent.activities.GroepInfoActivity;
import com.dordezo.clubassistent.activities.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import calendarstub.CalendarStandIn;

@RunWith(ClubTestRunner.class)
public class MyGcmListenerServiceTest {

    /**
     * The Robolectric application context, shared by push(), tap() and the calendar setup.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    @Test
    public void eachPushTypePostsANotificationThatOpensItsScreen() {
        // Each call uses its own id, because push() looks its notification up by that id.
        Intent bericht = tap(push(1, "message", "msgId", "3"));
        assertEquals(BerichtActivity.class.getName(), bericht.getComponent().getClassName());
        // The push's msgId string "3" arrives as the int extra nieuws_id.
        assertEquals(3, bericht.getIntExtra("nieuws_id", 0));

        Intent activiteit = tap(push(2, "activity", "activityId", "1"));
        assertEquals(ActiviteitActivity.class.getName(), activiteit.getComponent().getClassName());
        assertEquals(1, activiteit.getIntExtra("activityId", 0));

        Intent team = tap(push(3, "team", "groepId", "101"));
        assertEquals(GroepInfoActivity.class.getName(), team.getComponent().getClassName());
        assertEquals(101, team.getIntExtra("groepId", 0));

        Intent wedstrijd = tap(push(4, "wedstrijd", "groepId", "101"));
        assertEquals(GroepInfoActivity.class.getName(), wedstrijd.getComponent().getClassName());
        // A wedstrijd push opens the same team screen as a team push, with the tab extra set to
        // wedstrijden.
        assertEquals("wedstrijden", wedstrijd.getStringExtra("tab"));

        Intent event = tap(push(5, "event", "event_title", "Ledenvergadering"));
        assertEquals(StartActivity.class.getName(), event.getComponent().getClassName());
        assertTrue(event.getBooleanExtra("calendar_notification", false));

        // An info push still posts a notification, but it has no content intent, so tapping it
        // opens nothing.
        assertNull(push(6, "info").contentIntent);
    }

    @Test
    public void tappedNotificationsOpenTheirOwnTargetInAFreshProcess() {
        // The first notification is kept and a second of the same type is posted before it is
        // tapped; the first must still carry its own msgId 3, not the later 1.
        Notification drie = push(1, "message", "msgId", "3");
        push(2, "message", "msgId", "1");
        assertEquals(3, tap(drie).getIntExtra("nieuws_id", 0));

        // no start screen has run in this process
        GroepInfoActivity team = Robolectric.buildActivity(GroepInfoActivity.class, tap(push(3, "team", "groepId", "101"))).setup().get();
        // Built with no start screen run before it, the team screen must not finish itself.
        assertFalse(team.isFinishing());

        // Set before the start screen is built, so its setup sees the account question as already
        // asked.
        UserData.setAskedForAccount(app);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class,
                tap(push(4, "event", "event_title", "Ledenvergadering"))).setup();
        assertEquals("Vergadering", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // reset() clears the recorded dialogs, so the null check after recreate sees only a dialog
        // shown again.
        ShadowAlertDialog.reset();
        start.recreate();
        // A recreated start screen must not ask about the same notification a second time.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pushedMeetingIsAddedToThePhonesCalendar() throws Exception {
        // The phone's part: its calendar provider and a Google account that owns a calendar.
        Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
        // The shadow AccountManager gets one account of type com.google; the calendar row inserted
        // below belongs to that account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("sanne@gmail.com", "com.google"));
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "sanne@gmail.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "sanne@gmail.com");
        // Goes into the CalendarStandIn registered above for the calendar authority; the event
        // later must carry calendar_id 1, the id of this only calendar.
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        UserData.setAskedForAccount(app);
        // Built without an intent; the notification's intent reaches the running screen later
        // through newIntent.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();

        // The running start screen is singleTop, so the phone hands it the tapped notification's intent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, StartActivity.class), 0).launchMode);
        // Start and end are epoch milliseconds passed as strings; 1767261600000 - 1767254400000 =
        // 7,200,000 ms, which is two hours.
        start.newIntent(tap(push(7, "event", "event_title", "Ledenvergadering", "event_start", "1767254400000",
                "event_end", "1767261600000", "event_location", "Kantine")));
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Vergadering", shadowOf(question).getTitle().toString());
        // Accepting the dialog adds the event; the wait ends once the screen has started an
        // activity.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> shadowOf(start.get()).peekNextStartedActivity() != null);

        // The projection order makes indexes 0 to 4 below mean _id, title, dtstart, eventLocation
        // and calendar_id.
        Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {"_id", "title", "dtstart", "eventLocation", "calendar_id"}, null, null, null);
        assertTrue(events.moveToFirst());
        assertEquals("Ledenvergadering", events.getString(1));
        assertEquals(1767254400000L, events.getLong(2));
        assertEquals("Kantine", events.getString(3));
        assertEquals(1, events.getLong(4));
        Intent shown = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        // The view intent points at the new event row: the events URI, then '/', then the row's
        // _id.
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + events.getLong(0), shown.getDataString());
        events.close();
    }

    /** Delivers a push of the type with id, title, message and the given extra key/values; returns its notification. */
    private Notification push(int id, String type, String... extras) {
        // Every push carries from, type, id, title and message, with the title "Titel " + id that
        // the end of the method checks.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "club")
                .putExtra("type", type).putExtra("id", String.valueOf(id)).putExtra("title", "Titel " + id)
                .putExtra("message", "Bericht " + id);
        // Extras are read in key/value pairs, with index i the key and i + 1 its value; for
        // example, ("msgId", "3") adds one extra, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        // The push id doubles as startCommand's startId; the service runs with no activity
        // involved.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, id);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until a notification with the push's id exists before reading it.
        Phone.waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        Notification notification = shadowOf(notifications).getNotification(id);
        assertEquals("Titel " + id, shadowOf(notification).getContentTitle().toString());
        return notification;
    }

    /** The intent that tapping the notification starts; the app's manifest must declare its screen. */
    private Intent tap(Notification notification) {
        // The PendingIntent's shadow gives the intent it wraps without sending it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // resolveActivity returns null when no declared activity matches, so an undeclared target
        // fails here.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }
}
