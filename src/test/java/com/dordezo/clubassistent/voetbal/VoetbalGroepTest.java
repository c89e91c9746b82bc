/*
 * Robolectric tests of a football team's screens for a logged-in player: tab titles and members by
 * role, the standings and results tabs, the opponent link to another club's info, and starring a
 * team so it shows under favourites on the team list. open() builds GroepInfoActivity for a team
 * id and waits until it has tabs. find() walks the view tree for a TextView with exactly the given
 * text.
 */
package com.dordezo.clubassistent.voetbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.activities.ClubActivity;
import com.dordezo.clubassistent.activities.GlobalMenuActivity;
import com.dordezo.clubassistent.activities.GroepCategorieActivity;
import com.dordezo.clubassistent.activities.GroepInfoActivity;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.storage.sql.GroepFavorietSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(ClubTestRunner.class)
public class VoetbalGroepTest {

    /**
     * The start screen from setUp, which the favourites test uses to open the team list.
     */
    private GlobalMenuActivity start;

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
        Phone.logIn("speler1@club.nl", "speler123");
        start = Phone.start();
    }

    @Test
    public void teamTabsShowMembersByRoleMatchesStandingsAndResults() {
        GroepInfoActivity team = open(201);
        ActionBar bar = team.getSupportActionBar();
        StringBuilder tabs = new StringBuilder();
        // Every tab title is followed by a space, hence the trailing space in the expected string.
        for (int i = 0; i < bar.getNavigationItemCount(); i++) tabs.append(bar.getTabAt(i).getText()).append(' ');
        assertEquals("Informatie Leden Wedstrijden Stand Uitslagen Trainingen ", tabs.toString());
        assertTrue(Phone.texts(team), Phone.texts(team).contains("Trainer\nTom Bakker\nAanvoerder\nSanne de Vries\n"
                + "Keeper\nLucas de Groot\nSpeler\nBram Jansen\nDaan Smit\nFenna Vos\nMilan Peters\nSem Bos\n"));

        // Index 3 is the fourth tab, Stand; the wait needs both the 3-1 and the 18-9 texts to
        // show.
        bar.setSelectedNavigationItem(3);
        Phone.waitFor(() -> Phone.texts(team).contains("3-1\n") && Phone.texts(team).contains("18-9\n"));
        String texts = Phone.texts(team);
        assertTrue(texts, texts.contains("Competitie\n14:30\nZuidhoek 1\nRKSV De Vogels 1\n"));
        assertTrue(texts, texts.contains("1\nZuidhoek 1\n8\n5\n2\n1\n17\n18-9\n"));
        assertTrue(texts, texts.contains("Competitie\n14:30\nZuidhoek 1\nVV Oranje 1\n3-1\n"));
    }

    @Test
    public void opponentLinkShowsThatClubsInfo() {
        GroepInfoActivity team = open(201);
        team.getSupportActionBar().setSelectedNavigationItem(2);
        // A one-element array lets the lambda store the found view, since a lambda can capture
        // only effectively final locals.
        TextView[] opponent = new TextView[1];
        Phone.waitFor(() -> (opponent[0] = find(team.getWindow().getDecorView(), "RKSV De Vogels 1")) != null);
        opponent[0].performClick();
        // The click must start a screen carrying club id 14 as an extra.
        Intent link = shadowOf(team).getNextStartedActivity();
        assertEquals(14, link.getIntExtra("club", 0));

        ClubActivity club = Robolectric.buildActivity(ClubActivity.class, link).setup().get();
        // Waits until the info scroll view is shown before checking the title and text.
        Phone.waitFor(() -> club.findViewById(R.id.clubactivity_InfoDialogScroll).isShown());
        assertEquals("RKSV De Vogels", club.getActionBarTitle());
        assertTrue(Phone.texts(club), Phone.texts(club).contains("rood-zwart\nAccommodatie\nSportpark De Vogelkers\n"
                + "Merelstraat 8, 5678 KL Vogeldorp\n050-4445566\nCorrespondentie\nMerelstraat 8, 5678 KL Vogeldorp\n050-4445500\n"));
    }

    @Test
    public void starredTeamShowsUnderFavourites() {
        GroepInfoActivity team = open(202);
        // A RoboMenu filled by the activity's own menu callbacks lets the test read item
        // visibility without a real menu.
        RoboMenu menu = new RoboMenu(team);
        team.onCreateOptionsMenu(menu);
        team.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(GroepInfoActivity.MENU_ITEM_FAVORITE_ADD).isVisible());
        team.onOptionsItemSelected(menu.findItem(GroepInfoActivity.MENU_ITEM_FAVORITE_ADD));
        assertEquals("Team toegevoegd aan favorieten", ShadowToast.getTextOfLatestToast());
        // Preparing the menu again must hide the add item once the team is a favourite.
        team.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(GroepInfoActivity.MENU_ITEM_FAVORITE_ADD).isVisible());
        // The wait reads team 202 back through the favourites SQLite helper until its favourite
        // flag is set.
        Phone.waitFor(() -> {
            Groep stored = new Groep(202);
            new GroepFavorietSQLiteHelper(team).fetch(stored);
            return stored.isFavoriet();
        });

        // The start screen's btn1 opens the team categories screen.
        start.findViewById(R.id.startactivity_btn1).performClick();
        GroepCategorieActivity groepen = Robolectric.buildActivity(GroepCategorieActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ViewGroup categorien = groepen.findViewById(R.id.groepcategorieactivity_tlCategorien);
        Phone.waitFor(() -> categorien.getChildCount() > 0);
        // The player's own team comes first, then the starred team under favourites, then the
        // other categories.
        assertTrue(Phone.texts(groepen), Phone.texts(groepen).contains(
                "Mijn teams\nZuidhoek 1\n>\nFavoriete teams\nZuidhoek 2\n>\nOverige teams\nSenioren\n>\nJeugd\n>\n"));
    }

    private static GroepInfoActivity open(int groepId) {
        GroepInfoActivity team = Robolectric.buildActivity(GroepInfoActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GroepInfoActivity.class).putExtra("groepId", groepId)).setup().get();
        Phone.waitFor(() -> team.getSupportActionBar().getNavigationItemCount() > 0);
        return team;
    }

    private static TextView find(View view, String text) {
        // contentEquals compares the view's CharSequence, which may be spanned, with the string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        // Only ViewGroups are descended into; the first match in depth-first order is returned, or
        // null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
