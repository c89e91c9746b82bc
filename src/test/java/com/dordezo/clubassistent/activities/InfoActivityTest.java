/*
 * Checks the about screen reached from the "Over" drawer entry: it shows the app_version string,
 * and a tap on the logo starts a view intent for the website.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ClubTestRunner.class)
public class InfoActivityTest {

    @Test
    public void aboutShowsTheVersionAndTheLogoOpensTheWebsite() {
        Phone.newInstall();
        Phone.chooseClub();
        // Phone.drawer yields the intent the entry starts, which is then built as its own
        // activity.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                Phone.drawer(Phone.start(), "Over")).setup().get();

        String version = info.getString(R.string.app_version);
        // The version sits between a line break and a blank line before "Deze app", so the check
        // also pins the layout of the text.
        assertTrue(Phone.texts(info), Phone.texts(info).contains("\nVersie " + version + "\n\nDeze app"));
        info.findViewById(R.id.img_Dordezo).performClick();
        Intent site = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.club-assistent.nl", site.getDataString());
    }
}
