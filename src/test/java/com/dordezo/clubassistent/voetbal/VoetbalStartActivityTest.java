/*
 * Robolectric tests follow the route into the football start screen. In the first, a fresh install
 * is sent on to club selection, and once a club is chosen StartActivity hands on to the football
 * start screen. In the second, a pushed meeting builds a notification whose intent names
 * StartActivity. That intent is played through StartActivity into the football screen, which then
 * shows the meeting dialog and still opens the matches list.
 */
package com.dordezo.clubassistent.voetbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.activities.ClubSelectActivity;
import com.dordezo.clubassistent.activities.StartActivity;
import com.dordezo.clubassistent.activities.WedstrijdenActivity;
import com.dordezo.clubassistent.push.MyGcmListenerService;
import com.dordezo.clubassistent.voetbal.activities.VoetbalStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(ClubTestRunner.class)
public class VoetbalStartActivityTest {

    @Test
    public void newInstallHandsOnToClubSelection() {
        Phone.newInstall();
        VoetbalStartActivity start = Robolectric.buildActivity(VoetbalStartActivity.class).setup().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ClubSelectActivity.class.getName(), next.getComponent().getClassName());
        // Club selection is told which start screen sent it, through the "startactivity" extra.
        assertEquals(VoetbalStartActivity.class.getName(), next.getStringExtra("startactivity"));
        assertTrue(start.isFinishing());
        // The test build runs under the football package name.
        assertEquals("com.dordezo.clubassistent.voetbal", start.getPackageName());

        // the club chosen, the club selection opens StartActivity: it hands on to the football one
        Phone.chooseClub();
        UserData.setAskedForAccount(RuntimeEnvironment.getApplication());
        StartActivity chosen = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(VoetbalStartActivity.class.getName(), shadowOf(chosen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedMeetingTappedInAFreshProcessOpensTheFootballStartScreen() {
        Phone.newInstall();
        Phone.chooseClub();
        Context app = RuntimeEnvironment.getApplication();
        UserData.setAskedForAccount(app);
        // The service gets a simulated push for an event with id "5", the start id 5 being passed
        // to startCommand, and the test waits for a notification with id 5.
        Robolectric.buildService(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "club").putExtra("type", "event").putExtra("id", "5").putExtra("title", "Ledenvergadering")
                .putExtra("message", "Dinsdag").putExtra("event_title", "Ledenvergadering")).create().startCommand(0, 5);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Phone.waitFor(() -> shadowOf(notifications).getNotification(5) != null);

        // the notification names StartActivity, and no start screen has run in this process
        StartActivity tapped = Robolectric.buildActivity(StartActivity.class,
                shadowOf(shadowOf(notifications).getNotification(5).contentIntent).getSavedIntent()).setup().get();
        assertTrue(tapped.isFinishing());
        VoetbalStartActivity start = Robolectric.buildActivity(VoetbalStartActivity.class,
                shadowOf(tapped).getNextStartedActivity()).setup().get();
        // The meeting from the push shows as a dialog titled "Vergadering" on the football start
        // screen.
        assertEquals("Vergadering", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        start.findViewById(R.id.startactivity_btn2).performClick();
        assertEquals(WedstrijdenActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
