/*
 * Opens each drawer entry from the start screen and checks that it targets the expected activity
 * and that this activity stays open after setup. It also checks that the drawer toggle's content
 * description follows the drawer's open state.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ClubTestRunner.class)
public class NavigationDrawerTest {

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        Phone.newInstall();
        // The club entry carries the chosen club's name as its label, so that label comes from
        // chooseClub.
        String club = Phone.chooseClub().getName();
        GlobalMenuActivity start = Phone.start();

        // Pairs of drawer label and the simple name of the activity class it must start, all in
        // the activities package.
        String[][] items = {{"Groepen", "GroepCategorieActivity"}, {"Prestaties", "OnderdelenActivity"},
            {"Records", "RecordsLeeftijdsCategorieenActivity"}, {"Activiteiten", "ActiviteitenActivity"},
            {"Berichten", "BerichtenActivity"}, {"Laatste beoordeling", "LaatsteBeoordelingActivity"}, {"Inloggen", "LogInActivity"}, {club, "ClubActivity"},
            {"Over deze app", "InfoActivity"}};
        for (String[] item : items) {
            Intent intent = Phone.drawer(start, item[0]);
            assertEquals(item[0], "com.dordezo.clubassistent.activities." + item[1], intent.getComponent().getClassName());
            // The class is loaded by the name in the intent, so each screen is built as the
            // activity the entry really targets.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            assertFalse(item[0], screen.isFinishing());
        }
        assertNull(Phone.drawer(start, "Andere club kiezen")); // asks first
    }

    @Test
    public void theDrawerButtonSaysWhatATapDoes() {
        Phone.newInstall();
        Phone.chooseClub();
        GlobalMenuActivity start = Phone.start();
        Toolbar bar = start.findViewById(R.id.action_bar);
        assertEquals("Menu openen", String.valueOf(bar.getNavigationContentDescription()));
        ((DrawerLayout) start.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        assertEquals("Menu sluiten", String.valueOf(bar.getNavigationContentDescription()));
    }
}
