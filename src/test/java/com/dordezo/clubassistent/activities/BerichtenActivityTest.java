/*
 * A Robolectric test of the messages: the drawer entry carries the unread count, the messages
 * screen lists one row per message, and tapping a row opens that message. Loads are asynchronous,
 * so each step waits until the views it checks are filled and shown. drawerTitles builds every
 * drawer row anew and joins their titles with newlines.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ClubTestRunner.class)
public class BerichtenActivityTest {

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    @Test
    public void drawerCountsTheUnreadMessagesAndATapOpensOne() {
        GlobalMenuActivity start = Phone.start();
        // The count in brackets appears only after the messages have loaded, hence the wait.
        Phone.waitFor(() -> drawerTitles(start).contains("Berichten (3)"));

        BerichtenActivity berichten = Robolectric.buildActivity(BerichtenActivity.class,
                Phone.drawer(start, "Berichten")).setup().get();
        LinearLayout rows = berichten.findViewById(R.id.nieuwsContent);
        // Waits for all three rows and for the list to be shown, not only filled.
        Phone.waitFor(() -> rows.getChildCount() == 3 && rows.isShown());
        assertEquals("Baan gedeeltelijk gesloten", ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).getText());
        // The first and third rows have different backgrounds, and both colours are pinned here.
        assertEquals(Color.rgb(255, 251, 221), ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.rgb(255, 237, 236), ((ColorDrawable) rows.getChildAt(2).getBackground()).getColor());

        // Tapping the third row opens its message, whose title and body show in that order.
        rows.getChildAt(2).performClick();
        Intent tap = shadowOf(berichten).getNextStartedActivity();
        BerichtActivity bericht = Robolectric.buildActivity(BerichtActivity.class, tap).setup().get();
        Phone.waitFor(() -> bericht.findViewById(R.id.berichtactivity_BerichtScroll).isShown());
        String texts = Phone.texts(bericht);
        assertTrue(texts, texts.contains("Training afgelast\nDe training van donderdag gaat niet door wegens onweer."));
    }

    private static String drawerTitles(GlobalMenuActivity activity) {
        ListView list = activity.findViewById(R.id.left_drawer);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // No view to reuse, so every row is made anew even when the list is not laid out.
            View item = list.getAdapter().getView(i, null, list);
            titles.append(((TextView) item.findViewById(R.id.nav_item)).getText()).append('\n');
        }
        return titles.toString();
    }
}
