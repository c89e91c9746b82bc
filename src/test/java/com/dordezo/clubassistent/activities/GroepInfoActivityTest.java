/*
 * Robolectric tests of the screen for own team 101. setUp logs in, runs the start screen, opens
 * GroepInfoActivity, and waits until its tabs exist. One test reads the information tab. The other
 * chooses the Leden tab, opens one member's page, and checks the call and mail menu actions. It
 * then checks them again for a member whose page is only made when its tab is chosen.
 * zichtbarePagina returns the view of the member fragment that is marked visible to the user.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(ClubTestRunner.class)
public class GroepInfoActivityTest {

    private GroepInfoActivity groep;

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
        Phone.logIn("speler1@club.nl", "speler123");
        Phone.start();
        groep = Robolectric.buildActivity(GroepInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroepInfoActivity.class).putExtra("groepId", 101)).setup().get();
        ActionBar bar = groep.getSupportActionBar();
        // The tabs are added after the team has loaded, so tests start only once there is at least
        // one.
        Phone.waitFor(() -> bar.getNavigationItemCount() > 0);
    }

    @Test
    public void ownTeamShowsInfoLedenAndTrainingenTabs() {
        ActionBar bar = groep.getSupportActionBar();
        assertEquals("Sprintgroep", groep.getActionBarTitle());
        assertEquals("Informatie, Leden, Trainingen",
                bar.getTabAt(0).getText() + ", " + bar.getTabAt(1).getText() + ", " + bar.getTabAt(2).getText());
        assertEquals(3, bar.getNavigationItemCount());
        String texts = Phone.texts(groep);
        // After the notice come the number of players and the number of other members.
        assertTrue(texts, texts.contains("Nieuwe spikes bestellen kan tot vrijdag bij de trainer.\n4 spelers\n1 overige leden\n"));
        // Each training shows its day, indented by two spaces, above its time and place.
        assertTrue(texts, texts.contains("  Dinsdag\n19:00 - 20:30\nBaan 1\n  Donderdag\n19:00 - 20:30\nBaan 1\n"));
    }

    @Test
    public void ledenByRoleOpenAMemberWithPhotoMailAndCall() {
        // Index 1 is the Leden tab.
        groep.getSupportActionBar().setSelectedNavigationItem(1);
        ViewGroup[] leden = new ViewGroup[1];
        // The tab's view exists only after its fragment is made, so the lookup is kept in a
        // one-element array and retried until found and filled.
        Phone.waitFor(() -> (leden[0] = groep.findViewById(R.id.groepinformatie_llGroepLeden)) != null
                && leden[0].getChildCount() > 0);
        StringBuilder rows = new StringBuilder();
        Phone.collect(leden[0], rows);
        // Members are grouped under a role header, with the trainer first.
        assertEquals("Trainer\nTom Bakker\nAtleet\nBram Jansen\nDaan Smit\nNoah de Boer\nSanne de Vries\n", rows.toString());

        leden[0].getChildAt(leden[0].getChildCount() - 2).performClick(); // Sanne's row, above the last divider
        GroepLedenActivity lid = Robolectric.buildActivity(GroepLedenActivity.class,
                shadowOf(groep).getNextStartedActivity()).setup().get();
        View[] pagina = new View[1];
        // Waits for a visible page whose photo loader has gone, meaning the photo has finished
        // loading.
        Phone.waitFor(() -> (pagina[0] = zichtbarePagina(lid)) != null
                && !pagina[0].findViewById(R.id.teamlidactivity_loaderPasfoto).isShown());
        // Each member's tab is named by first name.
        assertEquals("Sanne", lid.getSupportActionBar().getSelectedTab().getText());
        StringBuilder texts = new StringBuilder();
        Phone.collect(pagina[0], texts);
        assertEquals("Naam\nSanne de Vries\nFunctie\nAtleet\nE-mail\nspeler1@club.nl\nTelefoon\n06-12345002\n", texts.toString());
        assertTrue(pagina[0].findViewById(R.id.teamlidactivity_imgPasfoto).isShown());

        // Menu item 1 calls the member, and item 0 mails them.
        lid.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("tel:06-12345002", shadowOf(lid).getNextStartedActivity().getDataString());
        lid.onOptionsItemSelected(new RoboMenuItem(0));
        // The mail intent comes wrapped in a chooser, and the real intent sits under EXTRA_INTENT.
        Intent mail = shadowOf(lid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("speler1@club.nl", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // a member chosen by tab, whose page did not exist yet, is the one called
        lid.getSupportActionBar().setSelectedNavigationItem(0);
        Phone.waitFor(() -> Phone.texts(lid).contains("Tom Bakker"));
        lid.onOptionsItemSelected(new RoboMenuItem(1));
        // The number is Tom's, not that of the page opened before.
        assertEquals("tel:06-12345001", shadowOf(lid).getNextStartedActivity().getDataString());
    }

    private static View zichtbarePagina(GroepLedenActivity lid) {
        for (Fragment page : lid.getSupportFragmentManager().getFragments()) {
            // The pager marks only the shown page as visible, and a page's view is null until its
            // fragment has made one.
            if (page.getUserVisibleHint() && page.getView() != null) return page.getView();
        }
        return null;
    }
}
