package com.dordezo.clubassistent.voetbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.activities.ClubSelectActivity;
import com.dordezo.clubassistent.voetbal.activities.VoetbalStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ClubTestRunner.class)
public class VoetbalStartActivityTest {

    @Test
    public void newInstallHandsOnToClubSelection() {
        Phone.newInstall();
        VoetbalStartActivity start = Robolectric.buildActivity(VoetbalStartActivity.class).setup().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ClubSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VoetbalStartActivity.class.getName(), next.getStringExtra("startactivity"));
        assertTrue(start.isFinishing());
        assertEquals("com.dordezo.clubassistent.voetbal", start.getPackageName());
    }
}
