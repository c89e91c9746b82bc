/*
 * Robolectric tests of the records flow. Each test starts from a fresh install with a club chosen,
 * opens the age-category screen through startactivity_btn3, and expands the Outdoor or Indoor
 * group of its expandable list. It then taps a category and builds the records screen from the
 * intent that tap started. The helpers categorieen() and recordTexts() carry these shared steps,
 * and each returns its activity only once its list or loading state shows the data has arrived.
 * The second test changes the stub server's onderdelen table before any screen opens, so the
 * screens read the changed data.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import clubstub.StubServer;

@RunWith(ClubTestRunner.class)
public class RecordsTest {

    /**
     * Runs before every test, so each one begins with a newly installed app and a chosen club.
     */
    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    @Test
    public void ageCategoriesSplitOutdoorIndoorAndOneShowsItsRecords() {
        RecordsLeeftijdsCategorieenActivity categorieen = categorieen();
        // The expandable list is the first child of the LinearLayout with the lijst id; the
        // asserted texts show that group 0 is Outdoor and group 1 is Indoor.
        ExpandableListView groepen = (ExpandableListView) ((LinearLayout) categorieen.findViewById(R.id.leeftijdscategorieen_onderdelenLijst)).getChildAt(0);
        groepen.expandGroup(0);
        // Waits until a category of the expanded group shows before comparing the whole text run.
        Phone.waitFor(() -> Phone.texts(categorieen).contains("Junioren C"));
        assertTrue(Phone.texts(categorieen).contains("Outdoor\nHeren Senioren\nDames Senioren\nHeren Masters 35+\n"
                + "Dames Masters 35+\nMeisjes Junioren B\nJongens Junioren C\n"));
        // Outdoor is collapsed first, so the flat positions used below count only the headers and
        // Indoor's rows.
        groepen.collapseGroup(0);
        groepen.expandGroup(1);
        Phone.waitFor(() -> Phone.texts(categorieen).contains("Indoor\nHeren Senioren\nDames Senioren\nHeren Masters 35+\n"
                + "Meisjes Junioren B\nMeisjes Junioren C\n"));

        // With Outdoor collapsed, flat position 0 is the Outdoor header, 1 is the Indoor header,
        // and 2 is Indoor's first child.
        groepen.performItemClick(null, 2, 0); // Indoor, Heren Senioren
        String texts = recordTexts(categorieen);
        // Passing texts as the message prints the whole screen text when the check fails.
        assertTrue(texts, texts.startsWith("60 meter\nDaan Smit\n7.02\nsec\n") && texts.contains("Apeldoorn\n Heren Senioren"));
    }

    @Test
    public void aRecordOfAnOnderdeelOutsideTheCategoriesIsLeftOutAndTheLaterOnesShown() throws Exception {
        // the club took "100 meter" out of its categories; its record stays
        Object onderdelen = StubServer.class.getMethod("table", String.class).invoke(null, "onderdelen");
        // Row 0 of the onderdelen table gets categorie 0, reached by reflection like the table
        // itself, so it falls in no shown category while its record row is left as it was.
        Object honderd = onderdelen.getClass().getMethod("getJSONObject", int.class).invoke(onderdelen, 0);
        honderd.getClass().getMethod("put", String.class, int.class).invoke(honderd, "categorie", 0);
        RecordsLeeftijdsCategorieenActivity categorieen = categorieen();
        ExpandableListView groepen = (ExpandableListView) ((LinearLayout) categorieen.findViewById(R.id.leeftijdscategorieen_onderdelenLijst)).getChildAt(0);
        groepen.expandGroup(0);
        Phone.waitFor(() -> Phone.texts(categorieen).contains("Heren Senioren"));
        // With only group 0 expanded, flat position 0 is the Outdoor header and 1 is its first
        // child.
        groepen.performItemClick(null, 1, 0); // Outdoor, Heren Senioren
        String texts = recordTexts(categorieen);
        // The list must start with the next onderdeel, still show a later one, and contain no
        // trace of the one taken out.
        assertTrue(texts, texts.startsWith("Verspringen\nBram Jansen\n6.62\nm\n") && texts.contains("Kogelstoten\nNoah de Boer\n13.10\n")
                && !texts.contains("100 meter"));
    }

    /** The start screen's records button: the age categories, once their lists are there. */
    private static RecordsLeeftijdsCategorieenActivity categorieen() {
        StartActivity start = (StartActivity) Phone.start();
        // Robolectric only records the intent the click starts, so the next screen is built by
        // hand from getNextStartedActivity.
        start.findViewById(R.id.startactivity_btn3).performClick();
        RecordsLeeftijdsCategorieenActivity categorieen = Robolectric.buildActivity(RecordsLeeftijdsCategorieenActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        LinearLayout lijst = categorieen.findViewById(R.id.leeftijdscategorieen_onderdelenLijst);
        // The list is filled after loading, so the helper returns only once the LinearLayout has a
        // child; the callers' getChildAt(0) relies on that.
        Phone.waitFor(() -> lijst.getChildCount() > 0);
        return categorieen;
    }

    /** The texts of the records screen that the tapped category opened, once it has loaded. */
    private static String recordTexts(RecordsLeeftijdsCategorieenActivity categorieen) {
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class,
                shadowOf(categorieen).getNextStartedActivity()).setup().get();
        // isLoading turning false is the sign that the records are there to read.
        Phone.waitFor(() -> !records.isLoading());
        return Phone.texts(records);
    }
}
