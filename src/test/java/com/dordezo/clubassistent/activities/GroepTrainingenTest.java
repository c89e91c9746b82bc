/*
 * Drives the group screen's Trainingen tab against the stub club service. It checks the weekly
 * trainings with their dates, a trainer marking a member absent with a reason, a trainer
 * cancelling a day with rain lessons, and a refresh that picks up a day cancelled straight at the
 * server. openTrainingen must run first in each test, since it stores the group activity in info,
 * which trainingen, trainingenList, openDag and every result hand-back read. openDag also keeps
 * the intent it captured in sent, so a later receiveResult answers that exact request. Expected
 * dates come from dag, counted in days from today.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import clubstub.StubServer;

@RunWith(ClubTestRunner.class)
public class GroepTrainingenTest {

    private GroepInfoActivity info;

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    @Test
    public void trainingenTabListsTheTrainingsAndTheirDays() {
        ExpandableListView list = openTrainingen(101);
        // Group 0 is Dinsdag; its children are dates a week apart, 13 and 6 days back and
        // tomorrow. Child indexes 0, 1 and 2 in the other tests stand for these dates.
        list.expandGroup(0);
        Phone.waitFor(() -> true);

        String texts = Phone.texts(info);
        assertTrue(texts, texts.contains("Dinsdag 19:00 - 20:30\n" + dag(-13) + "\n" + dag(-6) + "\n" + dag(1) + "\n"));
        assertTrue(texts, texts.contains("Donderdag 19:00 - 20:30\n"));
        list.collapseGroup(0);
        // Group 2 holds the days outside the weekly slots; here a single date ten days ahead.
        list.expandGroup(2);
        Phone.waitFor(() -> true);
        texts = Phone.texts(info);
        assertTrue(texts, texts.contains("Overige trainingsdagen\n" + dag(10) + "\n"));
    }

    @Test
    public void trainerMarksAMemberAbsentWithAReason() {
        Phone.logIn("trainer@club.nl", "trainer123");
        TrainingsAanwezigheidActivity dag = openDag(openTrainingen(101), 0, 1); // Dinsdag, day 2
        TableLayout table = dag.findViewById(R.id.training_aanwezigheid_tl);
        // Five children means four member rows, since rowOf skips child 0.
        Phone.waitFor(() -> table.getChildCount() == 5);
        View sanne = rowOf(table, "Sanne de Vries");
        ((CheckBox) sanne.findViewById(R.id.tablecell_aanwezig)).performClick();
        // Unticking the checkbox alone already stores aanwezig false for trainingsdag 2 and lid 2,
        // before any reason is given.
        Phone.waitFor(() -> !aanwezigheid(2, 2).optBoolean("aanwezig"));

        sanne.findViewById(R.id.tablecell_aanwezig_edit).performClick();
        // The edit cell opens the reason dialog; waiting on its type skips any earlier dialog
        // still reported as latest.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner redenen = dialog.findViewById(R.id.dialog_training_afwezigheid_reden);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < redenen.getCount(); i++) shown.append(redenen.getItemAtPosition(i)).append(';');
        assertEquals("Ziek;Blessure;Vakantie;School / werk;Anders:;", shown.toString());
        // Position 1 is "Blessure"; the reden_afwezig checked below is 2, one above the spinner
        // position.
        redenen.setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Phone.waitFor(() -> aanwezigheid(2, 2).optInt("reden_afwezig") == 2);
        assertEquals(1, aanwezigheid(2, 2).optInt("gewijzigd_door"));
    }

    @Test
    public void trainerCancelsADayWithRainLessons() {
        Phone.logIn("trainer@club.nl", "trainer123");
        ExpandableListView list = openTrainingen(101);
        // Child 2 under Dinsdag is the date one day ahead, stored as trainingsdagen row id 3.
        TrainingsAanwezigheidActivity dag = openDag(list, 0, 2); // Dinsdag, tomorrow
        // Menu item 0 opens the cancel dialog that holds the rain-lesson checkbox.
        shadowOf(dag).clickMenuItem(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.regenlessen_checkbox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The attendance screen finishing marks the cancel as sent, so the stub table can be read
        // after it.
        Phone.waitFor(dag::isFinishing);

        JSONObject day = row(Phone.table("trainingsdagen"), "id", 3);
        assertTrue(day.optBoolean("afgezegd"));
        assertTrue(day.optBoolean("regenles_inzetten"));
        // Hands the attendance screen's result code back under the request captured in openDag;
        // the group screen then builds a new list, which the wait spots as a changed instance.
        shadowOf(info).receiveResult(sent, shadowOf(dag).getResultCode(), null);
        Phone.waitFor(() -> trainingenList() != null && trainingenList() != list);
        assertShownCancelled(trainingenList(), 2, dag(1));
    }

    @Test
    public void refreshShowsADayAnotherTrainerCancelled() throws Exception {
        openTrainingen(101);
        // Cancels day 2 at the stub, outside the app, so only the refresh can show it; that day is
        // child 1 under Dinsdag, six days back.
        new URL(StubServer.baseUrl() + "/atletiek/webservice/trainingsDagAfzeggen.php?trainings_dag=2").openStream().close();

        shadowOf(info).clickMenuItem(R.id.menu_refresh);
        assertShownCancelled(trainingen(), 1, dag(-6));
    }

    /**
     * The intent of the last day tapped in openDag, kept so a test can hand a result back to info
     * for that request.
     */
    private Intent sent;

    /** The day under Dinsdag has the alert background of a cancelled day. */
    private static void assertShownCancelled(ExpandableListView list, int child, String datum) {
        // Builds Dinsdag's child view straight from the adapter, so the check does not depend on
        // the group being expanded on screen.
        View row = list.getExpandableListAdapter().getChildView(0, child, false, null, list);
        TextView tv = row.findViewById(R.id.tvChild);
        assertEquals(datum, tv.getText().toString());
        // getCreatedFromResId gives the resource the background was loaded from, compared with the
        // alert drawable.
        assertEquals(R.drawable.alert, shadowOf(tv.getBackground()).getCreatedFromResId());
    }

    /** Taps a day under a group as the trainer does; the attendance screen gets the intent as the phone delivers it. */
    private TrainingsAanwezigheidActivity openDag(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        Phone.waitFor(() -> true);
        // performItemClick takes a flat position that counts group and child rows together, so the
        // packed group and child position is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, flat);
        // getNext removes the intent from the started queue; sent keeps it for a later
        // receiveResult.
        sent = shadowOf(info).getNextStartedActivityForResult().intent;
        Parcel parcel = Parcel.obtain();
        // Writing and reading the intent through a Parcel sends its extras through the same
        // marshalling used between activities, so an extra that cannot be parceled fails here.
        sent.writeToParcel(parcel, 0);
        // Reading must begin at position 0, where writing started.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(TrainingsAanwezigheidActivity.class, delivered).setup().get();
    }

    private ExpandableListView openTrainingen(int groepId) {
        Phone.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroepInfoActivity.class).putExtra("groepId", groepId);
        // Stored in info for the other helpers and for handing results back.
        info = Robolectric.buildActivity(GroepInfoActivity.class, intent).setup().get();
        return trainingen();
    }

    /** Selects the Trainingen tab once the group's tabs are there; its list once loaded. */
    private ExpandableListView trainingen() {
        ActionBar bar = info.getSupportActionBar();
        // The tabs appear once the group has loaded; index 2 below is the third and last,
        // Trainingen.
        Phone.waitFor(() -> bar.getNavigationItemCount() == 3);
        bar.setSelectedNavigationItem(2);
        Phone.waitFor(() -> trainingenList() != null);
        return trainingenList();
    }

    private ExpandableListView trainingenList() {
        ViewGroup ll = info.findViewById(R.id.groepinformatie_trainingen_ll);
        // Returns null while the container is missing or empty, so callers can poll until the list
        // is placed as its first child.
        return ll == null || ll.getChildCount() == 0 ? null : (ExpandableListView) ll.getChildAt(0);
    }

    private static View rowOf(TableLayout table, String naam) {
        // Starts at 1 because child 0 is not a member row; the test fails with the name when no
        // row matches.
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tablecell_lidNaam)).getText().toString().equals(naam)) return row;
        }
        throw new AssertionError("no row " + naam);
    }

    private static JSONObject aanwezigheid(int trainingsdag, int lid) {
        JSONArray rows = Phone.table("aanwezigheid");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            // Matches on trainingsdag and lid together; optInt gives 0 for a missing key, which
            // matches none of the positive ids used here.
            if (r.optInt("trainingsdag") == trainingsdag && r.optInt("lid") == lid) return r;
        }
        throw new AssertionError("no attendance " + trainingsdag + "/" + lid);
    }

    private static JSONObject row(JSONArray rows, String key, int value) {
        // Returns the first row whose key equals value, or fails the test.
        for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optInt(key) == value) return rows.optJSONObject(i);
        throw new AssertionError("no row " + key + "=" + value);
    }

    private static String dag(int offset) {
        // Formats today plus offset as day, month and four-digit year; negative offsets count
        // back.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }
}
