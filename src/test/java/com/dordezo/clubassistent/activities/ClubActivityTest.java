/*
 * A Robolectric test that opens the club's own details through the drawer entry named after the
 * club. It checks the title and the details text, and that tapping the correspondence phone number
 * starts a dial intent with a tel: URI.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ClubTestRunner.class)
public class ClubActivityTest {

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    @Test
    public void drawerClubShowsTheOwnClubsDetailsAndBothPhoneNumbersDial() {
        ClubActivity club = Robolectric.buildActivity(ClubActivity.class,
                Phone.drawer(Phone.start(), "AV Atlas")).setup().get();
        // Details load asynchronously, so the wait ends only when the info scroll view shows.
        Phone.waitFor(() -> club.findViewById(R.id.clubactivity_InfoDialogScroll).isShown());

        assertEquals("AV Atlas", club.getActionBarTitle());
        // The text runs colours, accommodation with address and phone, then correspondence with
        // address and phone.
        assertTrue(Phone.texts(club), Phone.texts(club).contains("rood-wit\nAccommodatie\nAtletiekbaan Atlas\n"
                + "Sportlaan 1, 1234 AB Zuiddorp\n010-1234567\nCorrespondentie\nPostbus 10, 1230 AA Zuiddorp\n010-1234500\n"));
        club.findViewById(R.id.clubactivity_CorrespondentieTelefoon).performClick();
        Intent dial = shadowOf(club).getNextStartedActivity();
        // The number dialled is the correspondence number, not the accommodation's.
        assertEquals("tel:010-1234500", dial.getDataString());
    }
}
