/*
 * A Robolectric test of the groups screen, reached through the first start button by a logged-in
 * member. The screen lists the member's own teams, then the other categories. Tapping an own team
 * starts a screen with that team's groepId. Tapping a category opens GroepActivity, whose
 * expandable list groups teams by kind. Tapping a team there starts GroepInfoActivity with that
 * team's id.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.GroepSoort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ClubTestRunner.class)
public class GroepCategorieActivityTest {

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
        Phone.logIn("speler1@club.nl", "speler123");
    }

    @Test
    public void ownTeamsAndCategoriesOpenTheirScreens() {
        GlobalMenuActivity start = Phone.start();
        start.findViewById(R.id.startactivity_btn1).performClick();
        GroepCategorieActivity groepen = Robolectric.buildActivity(GroepCategorieActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ViewGroup categorien = groepen.findViewById(R.id.groepcategorieactivity_tlCategorien);
        // The categories load asynchronously, so the wait ends once the first row is added.
        Phone.waitFor(() -> categorien.getChildCount() > 0);

        String texts = Phone.texts(groepen);
        // Own teams are listed before the other teams, and each row ends with a ">" marker.
        assertTrue(texts, texts.contains("Mijn teams\nSprintgroep\n>\nOverige teams\nAtletiek\n>\nRecreatief\n>\n"));
        ((ViewGroup) groepen.findViewById(R.id.groepcategorieactivity_eigenTeams)).getChildAt(0).performClick();
        // Id 101 belongs to Sprintgroep, the member's own team.
        assertEquals(101, shadowOf(groepen).getNextStartedActivity().getIntExtra("groepId", 0));

        categorien.getChildAt(0).performClick();
        GroepActivity categorie = Robolectric.buildActivity(GroepActivity.class,
                shadowOf(groepen).getNextStartedActivity()).setup().get();
        ExpandableListView list = categorie.findViewById(R.id.groepenactivity_list);
        Phone.waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter soorten = list.getExpandableListAdapter();
        assertEquals("Atletiek", categorie.getActionBarTitle());
        // The first kind holds two teams, read by child position 0 and 1.
        assertEquals("Wedstrijdatletiek: Sprintgroep, Springen en werpen", ((GroepSoort) soorten.getGroup(0)).getName() + ": "
                + soorten.getChild(0, 0) + ", " + soorten.getChild(0, 1));
        // A click takes a position in the flat list, which counts the group's header row, so child
        // (0, 1) is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        // Passed the child's own view, its flat position and id 1.
        list.performItemClick(soorten.getChildView(0, 1, true, null, list), flat, 1);
        Intent team = shadowOf(categorie).getNextStartedActivity();
        assertEquals(GroepInfoActivity.class.getName(), team.getComponent().getClassName());
        // The second team under that kind has id 102.
        assertEquals(102, team.getIntExtra("groepId", 0));
    }
}
