/*
 * A Robolectric test of the first start, from a new install with no club chosen. Choosing the one
 * listed club and accepting the dialog broadcasts a home-screen shortcut to the start screen. The
 * following start asks for an account, and "Geen lid" leads to a start screen in the club's name
 * and colour. Each screen is built from the intent the one before it started. At the end, the four
 * start buttons are checked in order against the screens they open.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(ClubTestRunner.class)
public class ClubSelectActivityTest {

    @Before
    public void setUp() {
        // Only a new install, so the start screen has to begin with choosing a club.
        Phone.newInstall();
    }

    @Test
    public void firstStartChoosesTheClubAndShowsItsStartScreen() {
        StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        ClubSelectActivity select = Robolectric.buildActivity(ClubSelectActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        LinearLayout clubs = select.findViewById(R.id.clubselectactivity_llClubs);
        // The clubs load asynchronously, so the wait ends once the first row is added.
        Phone.waitFor(() -> clubs.getChildCount() > 0);
        StringBuilder listed = new StringBuilder();
        Phone.collect(clubs, listed);
        // The stub serves exactly one club.
        assertEquals("AV Atlas\n", listed.toString());

        clubs.getChildAt(0).performClick();
        // Choosing a club opens a dialog about the shortcut, and its positive button accepts it.
        AlertDialog shortcut = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shortcut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(select::isFinishing);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut request is the latest broadcast, sent with the launcher's install action.
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("AV Atlas", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut opens the start screen.
        assertEquals(StartActivity.class.getName(),
                ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

        // The first start then asks for an account; "Geen lid" leads to the start screen.
        StartActivity asks = Robolectric.buildActivity(StartActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        AskForAccountActivity ask = Robolectric.buildActivity(AskForAccountActivity.class,
                shadowOf(asks).getNextStartedActivity()).setup().get();
        ask.findViewById(R.id.buttonGeenLid).performClick();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(ask).getNextStartedActivity()).setup().get();

        assertEquals("AV Atlas", start.getActionBarTitle());
        Object bar = start.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The action bar container has no public getter for its background, so it is read through
        // its private mBackground field.
        assertEquals(0xFFB71C1C, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        int[] buttons = {R.id.startactivity_btn1, R.id.startactivity_btn2, R.id.startactivity_btn3, R.id.startactivity_btn4};
        Class<?>[] screens = {GroepCategorieActivity.class, OnderdelenActivity.class, RecordsLeeftijdsCategorieenActivity.class,
                ActiviteitenActivity.class};
        // Each click is followed at once by reading the started activity, so each button is paired
        // with its own screen.
        for (int i = 0; i < 4; i++) {
            ((Button) start.findViewById(buttons[i])).performClick();
            assertEquals(screens[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
