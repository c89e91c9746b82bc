/*
 * Robolectric tests walk the football screens that open from the start menu, using the Phone
 * helper to set up a fresh install, a chosen club and a logged-in trainer before each test. A test
 * taps a view, takes the intent the activity started from its shadow and builds that screen itself
 * through open. It then selects a tab and waits for the tab to load through tab. Assertions read
 * rendered text, gathered by texts, and also the stub's tables, read through Phone.table, so each
 * check covers both what the screen shows and what the stub stored. The lookup helpers row and
 * indexOf throw AssertionError when nothing matches, which fails the test at the lookup itself.
 */
package com.dordezo.clubassistent.voetbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.storage.FreshDataHelper;
import com.dordezo.clubassistent.activities.GlobalMenuActivity;
import com.dordezo.clubassistent.activities.GroepCategorieActivity;
import com.dordezo.clubassistent.activities.GroepInfoActivity;
import com.dordezo.clubassistent.activities.StandenActivity;
import com.dordezo.clubassistent.activities.UitslagenActivity;
import com.dordezo.clubassistent.activities.WedstrijdSpelersActivity;
import com.dordezo.clubassistent.activities.WedstrijdenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The voetbal jobs from the launcher: start screen, matches and results, standings, preparing a match. */
@RunWith(ClubTestRunner.class)
public class VoetbalJobsTest {

    /**
     * The menu screen built in setUp; every test starts its taps from here.
     */
    private GlobalMenuActivity start;

    @Before
    public void setUp() {
        // The steps run in this order before every test, and the trainer logged in here is the one
        // whose own team, 201, the "Mijn" tabs show.
        Phone.newInstall();
        Phone.chooseClub();
        Phone.logIn("trainer@club.nl", "trainer123");
        start = Phone.start();
    }

    @Test
    public void startButtonsAndDrawerOpenTheFootballScreens() {
        List<String> opened = new ArrayList<>();
        // The four start buttons are clicked in turn, and getNextStartedActivity takes one intent
        // per click, so the list keeps the button order.
        for (int id : new int[] {R.id.startactivity_btn1, R.id.startactivity_btn2, R.id.startactivity_btn3, R.id.startactivity_btn4}) {
            start.findViewById(id).performClick();
            opened.add(shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
        List<String> screens = List.of(GroepCategorieActivity.class.getName(), WedstrijdenActivity.class.getName(),
                StandenActivity.class.getName(), UitslagenActivity.class.getName());
        assertEquals(screens, opened);

        ListAdapter drawer = ((ListView) start.findViewById(R.id.left_drawer)).getAdapter();
        List<String> titles = new ArrayList<>();
        // The first five drawer rows are built with no recycled view and no parent, and their text
        // is trimmed; any rows after the fifth are not checked.
        for (int i = 0; i < 5; i++) titles.add(texts(drawer.getView(i, null, null)).trim());
        assertEquals("[Groepen, Wedstrijden, Standen, Uitslagen, Activiteiten]", titles.toString());
        // screens.get(2) is StandenActivity, so the drawer entry titled "Standen" must open the
        // same screen as the third start button.
        assertEquals(screens.get(2), Phone.drawer(start, "Standen").getComponent().getClassName());
    }

    @Test
    public void matchAndResultTabsListTheirWeekAndLinkTeamAndOpponent() {
        // Robolectric does not launch a started activity by itself, so open builds it from the
        // intent the tap produced.
        Activity wedstrijden = open(start, start.findViewById(R.id.startactivity_btn2));
        String mijn = texts(tab(wedstrijden, 0));
        String alle = texts(tab(wedstrijden, 1));
        // "Mijn": the own team 201, also past the coming week; "Alle": every team, the coming week only
        assertTrue(mijn.contains("FC Noordkant 1") && !mijn.contains("Zuidhoek 2"));
        assertTrue(alle.contains("Zuidhoek 2") && !alle.contains("FC Noordkant 1"));
        Activity uitslagen = open(start, start.findViewById(R.id.startactivity_btn4));
        // "Mijn" holds team 201's 3-1 result, while "Alle" holds 4-2 but not 3-1.
        assertTrue(texts(tab(uitslagen, 0)).contains("3-1"));
        String alleUitslagen = texts(tab(uitslagen, 1));
        assertTrue(alleUitslagen.contains("4-2") && !alleUitslagen.contains("3-1"));

        // The row at child 1 of the "Mijn" table; child 0 is taken to be the date header.
        View today = matchRow(wedstrijden);
        today.findViewById(R.id.Team).performClick();
        Intent team = shadowOf(wedstrijden).getNextStartedActivity();
        assertEquals(GroepInfoActivity.class.getName(), team.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails against 201 instead of passing by
        // accident.
        assertEquals(201, team.getIntExtra("groepId", 0));
        Activity club = open(wedstrijden, today.findViewById(R.id.Tegenstander));
        // The club screen's text fills in after the activity is built, so the test polls until the
        // opponent's ground appears.
        Phone.waitFor(() -> Phone.texts(club).contains("Sportpark De Vogelkers"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths: legacy graphics measures 1px a character
    public void resultRowsFitTheScreenWithOpponentAndScoreShown() {
        Activity uitslagen = open(start, start.findViewById(R.id.startactivity_btn4));
        int rows = 0;
        for (int index = 0; index < 2; index++) {
            TableLayout table = tab(uitslagen, index).findViewById(R.id.wedstrijdenactivity_tlWedstrijden);
            for (int i = 0; i < table.getChildCount(); i++) {
                View row = table.getChildAt(i);
                if (row.findViewById(R.id.Uitslag) == null) continue; // a date header or a divider
                // The row's own text is the failure message, so a failing assertion names the row
                // that overflowed.
                assertTrue(texts(row), fits(table, row, R.id.Tegenstander) && fits(table, row, R.id.Uitslag));
                rows++;
            }
        }
        assertEquals(7, rows); // "Mijn": the 3 results of team 201; "Alle": the 4 of the past week
    }

    @Test
    public void standingsShowTheColumnsWithTheOwnTeamBold() {
        Activity standen = open(start, start.findViewById(R.id.startactivity_btn3));
        View mijn = tab(standen, 0);
        ActionBar bar = ((AppCompatActivity) standen).getSupportActionBar();
        // The three action bar tab titles are joined with spaces into one string, so a wrong order
        // fails the comparison.
        assertEquals("Mijn Standen Senioren Jeugd", bar.getTabAt(0).getText() + " " + bar.getTabAt(1).getText() + " "
                + bar.getTabAt(2).getText());
        // In the collected text each cell ends in a newline, and the header cells carry a trailing
        // space.
        assertEquals("# \nTeam \nG \nW \nGL \nV \nP \nDV-DT \n", texts(line(mijn, 0)));
        assertEquals("1\nZuidhoek 1\n8\n5\n2\n1\n17\n18-9\n", texts(line(mijn, 1)));
        assertTrue(bold(mijn, 1) && !bold(mijn, 2));
        assertTrue(texts(tab(standen, 2)).startsWith("Zuidhoek JO17-1\n"));

        Intent groep = new Intent(RuntimeEnvironment.getApplication(), GroepInfoActivity.class).putExtra("groepId", 202);
        View stand = tab(Robolectric.buildActivity(GroepInfoActivity.class, groep).setup().get(), 3);
        assertEquals("2\nZuidhoek 2\n6\n3\n2\n1\n11\n12-9\n", texts(line(stand, 2)));
        assertTrue(bold(stand, 2) && !bold(stand, 1));
    }

    @Test
    public void trainerPreparesAMatchAndTheStubHoldsEachChange() {
        Activity wedstrijden = open(start, start.findViewById(R.id.startactivity_btn2));
        View today = matchRow(wedstrijden);
        // The row only gets its click listener after loading, and tapping it before then would
        // start no activity.
        Phone.waitFor(today::hasOnClickListeners);
        Activity spelers = open(wedstrijden, today);
        Phone.waitFor(() -> spelers.findViewById(R.id.content_loading_frame).getVisibility() == View.GONE);
        // The collected text runs from the last line-up name into the absentee list's header, its
        // add button and the absent Fenna Vos.
        assertTrue(Phone.texts(spelers).contains("Emma Meijer\nAfwezigen\nToevoegen\nFenna Vos\n"));
        // the base line-up 1 copied into the match line-up of match 4
        JSONObject opstelling = row("opstellingen", row("wedstrijden", 4).optInt("opstelling"));
        assertTrue(opstelling.optBoolean("is_wedstrijd_opstelling"));
        // The player ids are compared place by place, so the copy must keep the base line-up's
        // order.
        assertEquals(values(row("opstellingen", 1).optJSONArray("plaatsen"), "speler"),
                values(opstelling.optJSONArray("plaatsen"), "speler"));

        View afwezigen = spelers.findViewById(R.id.wedstrijdinfoactivity_afwezigen);
        afwezigen.findViewById(R.id.lijst_addBtn).performClick();
        AlertDialog afmelden = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's item is chosen by its label, and indexOf finds its index.
        shadowOf(afmelden).clickOnItem(indexOf(afmelden.getListView().getAdapter(), "Sanne de Vries"));
        View gasten = spelers.findViewById(R.id.wedstrijdinfoactivity_gastspelers);
        FreshDataHelper.getInstance(spelers).setNotFresh(Groep.class); // the guest teams come from the stub
        gasten.findViewById(R.id.lijst_addBtn).performClick();
        // The guest dialog only shows after the guest teams load from the stub, so the test polls
        // for its team spinner.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gastspelerdialog_teamSpinner) != null);
        Dialog gast = ShadowDialog.getLatestDialog();
        Spinner team = gast.findViewById(R.id.gastspelerdialog_teamSpinner);
        assertEquals("Zuidhoek 2", team.getSelectedItem().toString());   // the only other team of soort Zaterdag
        assertEquals(1, team.getAdapter().getCount());
        Spinner speler = gast.findViewById(R.id.gastspelerdialog_spelerSpinner);
        // The player spinner fills after the team is chosen, so the test waits for at least one
        // entry.
        Phone.waitFor(() -> speler.getAdapter() != null && speler.getAdapter().getCount() > 0);
        speler.setSelection(indexOf(speler.getAdapter(), "Tess Hendriks"));
        gast.findViewById(R.id.gastspeler_btnToevoegen).performClick();
        // The rows the stub already held for match 4 stay first and the new rows follow them:
        // absentee 2007, then Sanne de Vries as 2002; guest 2012, then Tess Hendriks as 2013.
        Phone.waitFor(() -> matchSpelers(4, "wedstrijdafwezigen").equals(List.of(2007, 2002))
                && matchSpelers(4, "wedstrijdgastspelers").equals(List.of(2012, 2013)));
        Phone.waitFor(() -> texts(spelers.findViewById(R.id.opstellingview_wissels)).contains("Tess\n")); // the guest on the bench

        // Removing Fenna Vos (2007) and Emma Meijer (2012) leaves only the two players added
        // above.
        remove(afwezigen, "Fenna Vos");
        remove(gasten, "Emma Meijer");
        Phone.waitFor(() -> matchSpelers(4, "wedstrijdafwezigen").equals(List.of(2002))
                && matchSpelers(4, "wedstrijdgastspelers").equals(List.of(2013)));
    }

    /** Match 10 of team 202, which has no line-up of its own nor a base line-up. */
    @Test
    public void aMatchOfATeamWithoutLineUpsTakesAnAbsentee() {
        // Match 10 is opened straight from an intent carrying wedstrijdId, without going through
        // the list.
        Activity spelers = Robolectric.buildActivity(WedstrijdSpelersActivity.class, new Intent().putExtra("wedstrijdId", 10)).setup().get();
        Phone.waitFor(() -> spelers.findViewById(R.id.content_loading_frame).getVisibility() == View.GONE);
        View afwezigen = spelers.findViewById(R.id.wedstrijdinfoactivity_afwezigen);
        afwezigen.findViewById(R.id.lijst_addBtn).performClick();
        AlertDialog afmelden = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(afmelden).clickOnItem(indexOf(afmelden.getListView().getAdapter(), "Tess Hendriks"));
        // The absentee shows on screen at once, and the stub only has to hold 2013 after the wait
        // that follows.
        assertTrue(texts(afwezigen).contains("Tess Hendriks"));
        Phone.waitFor(() -> matchSpelers(10, "wedstrijdafwezigen").equals(List.of(2013)));
    }

    /** The row of today's match 4 (home, Zuidhoek 1 - RKSV De Vogels 1) in the "Mijn" tab. */
    private static View matchRow(Activity wedstrijden) {
        // The child index counts from the top of the table, so a header or divider added above it
        // would shift this row.
        return ((TableLayout) tab(wedstrijden, 0).findViewById(R.id.wedstrijdenactivity_tlWedstrijden)).getChildAt(1);
    }

    /** Whether a column of a match row is shown and lies within the table's width. */
    private static boolean fits(TableLayout table, View row, int column) {
        // Column positions are relative to the row, so the row's left edge is added. For example,
        // a row at left 0, a right edge of 1070, a table width of 1080 and a right padding of 16
        // give a limit of 1064, so the column fails.
        View view = row.findViewById(column);
        return view.isShown() && view.getWidth() > 0 && row.getLeft() + view.getLeft() >= 0
                && row.getLeft() + view.getRight() <= table.getWidth() - table.getPaddingRight();
    }

    /** A line of the first table in a standings tab: 0 the column headers, then the teams. */
    private static TableRow line(View tab, int line) {
        return (TableRow) ((TableLayout) tab.findViewById(R.id.fragment_stand_table)).getChildAt(2 * line);
    }

    private static boolean bold(View tab, int line) {
        // Child 1 of a line is the Team column, following the "#" column in the header.
        return ((TextView) line(tab, line).getChildAt(1)).getTypeface().getStyle() == Typeface.BOLD;
    }

    private static JSONObject row(String table, int id) {
        JSONArray rows = Phone.table(table);
        // A linear search on the "id" field that returns the first row matching.
        for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optInt("id") == id) return rows.optJSONObject(i);
        throw new AssertionError(table + " has no " + id);
    }

    private static List<Integer> values(JSONArray rows, String key) {
        List<Integer> out = new ArrayList<>();
        // optInt gives 0 for a row without the key, so a missing value shows up as 0 in the list.
        for (int i = 0; i < rows.length(); i++) out.add(rows.optJSONObject(i).optInt(key));
        return out;
    }

    /** The GroepLid ids the stub holds for a match in an absentee or guest table. */
    private static List<Integer> matchSpelers(int wedstrijd, String table) {
        List<Integer> out = new ArrayList<>();
        JSONArray rows = Phone.table(table);
        // The ids keep the stub table's row order, so callers that compare with List.of also check
        // the order.
        for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optInt("wedstrijd") == wedstrijd) out.add(rows.optJSONObject(i).optInt("lid"));
        return out;
    }

    /** Taps the delete button of a player's row in a list and confirms. */
    private static void remove(View list, String naam) {
        ViewGroup rows = list.findViewById(R.id.spelerslijst_spelerslijst);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose text contains the name gets its delete button tapped; afterwards
            // only the latest dialog is confirmed.
            if (texts(rows.getChildAt(i)).contains(naam)) rows.getChildAt(i).findViewById(R.id.btnDeleteRow).performClick();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int indexOf(Adapter adapter, String text) {
        // Items are compared through String.valueOf, so an item's toString must equal the label
        // exactly.
        for (int i = 0; i < adapter.getCount(); i++) if (String.valueOf(adapter.getItem(i)).equals(text)) return i;
        throw new AssertionError(text + " not offered");
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Phone.collect appends the text of the view tree into the builder.
        Phone.collect(view, out);
        return out.toString();
    }

    /** Taps a view and builds the screen it starts. */
    private static Activity open(Activity from, View tap) {
        tap.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class named in the intent's component is loaded and cast to an Activity type. A
            // ClassNotFoundException is rethrown as AssertionError so that the test fails.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects a tab and returns its fragment's view once loaded. */
    private static View tab(Activity activity, int index) {
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        // Tabs are added after the activity is set up, so this waits until the tab at this index
        // exists before selecting it.
        Phone.waitFor(() -> bar.getNavigationItemCount() > index);
        bar.setSelectedNavigationItem(index);
        Fragment f = ((FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(index);
        // The view is returned only once it exists, its content frame is visible because loading
        // is done, and no layout is pending, so the widths that fits reads are measured.
        Phone.waitFor(() -> f.getView() != null && f.getView().findViewById(R.id.content_frame).getVisibility() == View.VISIBLE
                && !f.getView().isLayoutRequested());
        return f.getView();
    }
}
