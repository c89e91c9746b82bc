/*
 * Robolectric tests of the start screen. On a new install it hands on to club selection and
 * finishes. A club icon whose bytes are not an image still lets the screen start with the club's
 * title. A start screen that has handed on is not kept alive once a later start screen has opened
 * another screen.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.model.ClubApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

@RunWith(ClubTestRunner.class)
public class StartActivityTest {

    @Test
    public void newInstallHandsOnToClubSelection() {
        Phone.newInstall();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ClubSelectActivity.class.getName(), next.getComponent().getClassName());
        // The extra names the screen that handed on to club selection.
        assertEquals(StartActivity.class.getName(), next.getStringExtra("startactivity"));
        assertTrue(start.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: legacy graphics makes a bitmap of any bytes
    public void startsWithAClubIconThatIsNoImage() {
        Phone.newInstall();
        ClubApp club = Phone.chooseClub();
        // the icon's address answered with a page instead of an image
        club.setIconByteArray("<html><body>Not Found</body></html>".getBytes());
        // Stored so that the next start screen finds the page bytes as the club's icon.
        UserData.saveClubApp(RuntimeEnvironment.getApplication(), club);

        // The title still shows the club name, so the undecodable icon did not stop the screen's
        // setup.
        assertEquals("AV Atlas", Phone.start().getActionBarTitle());
    }

    @Test
    public void aStartScreenThatHandedOnIsFreedAndTheNextOneOpensItsScreens() {
        Phone.newInstall();
        WeakReference<StartActivity> handedOn = startAndClose();
        Phone.chooseClub();
        StartActivity start = (StartActivity) Phone.start();
        start.findViewById(R.id.startactivity_btn1).performClick();
        assertEquals(GroepCategorieActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // System.gc() is only a request, so it is repeated up to 20 times and stops as soon as the
        // weak reference clears.
        for (int i = 0; i < 20 && handedOn.get() != null; i++) System.gc();
        assertNull(handedOn.get());
    }

    /** A start screen of a new install, gone once it handed on to the club selection. */
    private static WeakReference<StartActivity> startAndClose() {
        // setup() runs create, start and resume; with no club chosen the screen hands on, and the
        // controller then drives it through to destroyed.
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        first.pause().stop().destroy();
        // Only a weak reference leaves the method, so nothing in the test keeps the activity
        // reachable.
        return new WeakReference<>(first.get());
    }
}
