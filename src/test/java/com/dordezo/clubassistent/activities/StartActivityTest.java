package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ClubTestRunner.class)
public class StartActivityTest {

    @Test
    public void newInstallHandsOnToClubSelection() {
        Phone.newInstall();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ClubSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StartActivity.class.getName(), next.getStringExtra("startactivity"));
        assertTrue(start.isFinishing());
    }
}
