/*
 * Robolectric tests of the activities screens for a logged-in member: the category tabs and their
 * lists, one activity's web page, the last-assessment page, and the list adapter. Loads are
 * asynchronous, so each step waits with Phone.waitFor before it asserts. A WebView here records
 * the URL it was given without fetching it, so get() reads that URL straight from the server stub
 * to check the HTML. listOnPage finds a tab's list through the "cat" argument of its fragment.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.widget.ListView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.ActiviteitenAdapter;
import com.dordezo.clubassistent.model.Activiteit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(ClubTestRunner.class)
public class ActiviteitenTest {

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
        Phone.logIn("speler1@club.nl", "speler123");
    }

    @Test
    public void categoryTabListsItsActivitiesAndARowOpensThePageForTheMember() throws Exception {
        StartActivity start = (StartActivity) Phone.start();
        // The fourth start button opens the activities list.
        start.findViewById(R.id.startactivity_btn4).performClick();
        ActiviteitenActivity lijst = Robolectric.buildActivity(ActiviteitenActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ActionBar bar = lijst.getSupportActionBar();
        // Three tabs: "Alles" and one per category, made once the categories have loaded.
        Phone.waitFor(() -> bar.getNavigationItemCount() == 3);
        assertEquals("Alles Vereniging Wedstrijden", bar.getTabAt(0).getText() + " " + bar.getTabAt(1).getText() + " "
                + bar.getTabAt(2).getText());
        bar.selectTab(bar.getTabAt(2));
        // Choosing the "Wedstrijden" tab fills its list, and the wait ends when the competition
        // round shows.
        Phone.waitFor(() -> Phone.texts(lijst).contains("Crosscompetitie ronde 1"));
        String texts = Phone.texts(lijst);
        // A row shows the name, then the description, then the label "Locatie" above the place.
        assertTrue(texts, texts.contains("Clubkampioenschappen\nAlle onderdelen voor alle leeftijden.\nLocatie\nAtletiekbaan Atlas"));

        ListView list = listOnPage(lijst, "Wedstrijden");
        // Position 1 with id 1 is the second row of the "Wedstrijden" list, the competition round
        // whose page is checked below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActiviteitActivity pagina = Robolectric.buildActivity(ActiviteitActivity.class,
                shadowOf(lijst).getNextStartedActivity()).setup().get();
        WebView web = pagina.findViewById(R.id.activiteitactivity_webview);
        Phone.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page is fetched here because the WebView only records what it was asked to load.
        String page = get(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("<h2>Crosscompetitie ronde 1</h2>"));
        // The page is made for the logged-in member and states her enrolment.
        assertTrue(page, page.contains("Voor Sanne de Vries: je bent niet ingeschreven."));
        assertEquals("Crosscompetitie ronde 1", pagina.getActionBarTitle());

        shadowOf(lijst).clickMenuItem(R.id.menu_refresh); // the chosen tab stays chosen
        // Refresh rebuilds the tabs, so the check waits for tab navigation to return before it
        // reads the selected tab.
        Phone.waitFor(() -> bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS);
        assertEquals("Wedstrijden", bar.getSelectedTab().getText());
    }

    @Test
    public void laatsteBeoordelingLoadsTheMembersAssessment() throws Exception {
        // An explicit intent with no extras; the member comes from the session set up by the
        // login.
        LaatsteBeoordelingActivity beoordeling = Robolectric.buildActivity(LaatsteBeoordelingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaatsteBeoordelingActivity.class)).setup().get();
        WebView web = beoordeling.findViewById(R.id.beoordeling_webview);
        Phone.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries member id 2 and an apphash parameter.
        assertTrue(url, url.contains("/atletiek/webservice/beoordelingView.php?lid_id=2&apphash="));
        String page = get(url);
        assertTrue(page, page.contains("<h2>Laatste beoordeling</h2><p>voor Sanne de Vries</p>"));
    }

    @Test
    public void aRowReusedForAnActivityWithoutPlaceShowsNoPlaceAndAnEmptyCategoryListsNothing() {
        GlobalMenuActivity screen = Phone.start();
        // The second activity has no place and an empty address, unlike the first.
        ActiviteitenAdapter adapter = new ActiviteitenAdapter(screen, new ArrayList<>(List.of(
                activiteit("Clubkampioenschappen", "Atletiekbaan Atlas", "Sportlaan 1, Zuiddorp"),
                activiteit("Trainingsweekend", null, ""))), screen);
        ListView list = new ListView(screen);
        StringBuilder shown = new StringBuilder();
        // Row 0 is made with its place shown, then passed as the view to reuse for row 1, so only
        // the name may be left visible.
        Phone.collect(adapter.getView(1, adapter.getView(0, null, list), list), shown); // the first row, reused as a list does
        assertEquals("Trainingsweekend\n", shown.toString());

        adapter.getFilter().filter("Toernooien");
        // "Toernooien" matches neither activity's category, and filtering is asynchronous, so the
        // test waits for a count of zero.
        Phone.waitFor(() -> adapter.getCount() == 0);
    }

    /**
     * A minimal activity in the "Wedstrijden" category, with just the fields a row shows.
     */
    private static Activiteit activiteit(String naam, String locatie, String adres) {
        Activiteit activiteit = new Activiteit();
        activiteit.setNaam(naam);
        activiteit.setCategorie("Wedstrijden");
        activiteit.setLocatie(locatie);
        activiteit.setAdres(adres);
        return activiteit;
    }

    /** The list of the category tab. */
    private static ListView listOnPage(ActiviteitenActivity lijst, String cat) {
        for (Fragment f : lijst.getSupportFragmentManager().getFragments()) {
            // Each tab's fragment carries its category under "cat".
            if (cat.equals(f.getArguments().getString("cat"))) return ((ListFragment) f).getListView();
        }
        throw new AssertionError("no tab " + cat);
    }

    private static String get(String url) throws Exception {
        // Reads the whole response as UTF-8, and the stream is closed by try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
