/*
 * Robolectric tests record a live match. overzicht opens match 4's player screen, taps its start
 * button and builds the events overview. startEerstePeriode sets the start-period dialog's time
 * and builds the event entry screen. event moves the minute picker and taps an event type's
 * button, and tik touches a player's place. Outcomes are checked against the stub's
 * wedstrijdevents table, read through eventRows and formatted as type/kant/periode/minuut/spelers
 * by events, and against screen text. setUp swaps in a default uncaught-exception handler that
 * only records crashes, and tearDown restores the earlier handler.
 */
package com.dordezo.clubassistent.voetbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.activities.WedstrijdEventActivity;
import com.dordezo.clubassistent.activities.WedstrijdEventOverviewActivity;
import com.dordezo.clubassistent.activities.WedstrijdSpelersActivity;
import com.dordezo.clubassistent.layout.MyNumberPicker;
import com.dordezo.clubassistent.layout.OpstellingPlaatsView;
import com.dordezo.clubassistent.model.Wedstrijd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/** A live match as the trainer records it: match 4 (today, Zuidhoek 1 at home), from WedstrijdSpelersActivity's "Start". */
@RunWith(ClubTestRunner.class)
@Config(qualifiers = "w1000dp-h900dp")
public class WedstrijdEventsTest {
    /**
     * Filled by the handler set in setUp; the first test asserts it is still empty at the end.
     */
    private final List<Throwable> crashes = new ArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
        Phone.logIn("trainer@club.nl", "trainer123");
        Phone.start();
        // a phone ends the app on an exception in any of its threads
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Set after Phone.start, so it covers the threads of every screen built in the test
        // itself.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void tearDown() {
        // Puts back the handler saved in setUp.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aTrainerStartsTheMatchAndRecordsAGoalACardAndASubstitution() {
        ActivityController<WedstrijdEventOverviewActivity> overzicht = overzicht();
        WedstrijdEventActivity invoer = startEerstePeriode(overzicht.get());
        ViewGroup veld = invoer.findViewById(R.id.wedstrijdevent_opstelling);

        // Bram (2003) and Sanne (2002) are selected, so the type 1 event at minute 12 stores them
        // in that order, as the expected list shows.
        tik(veld, "Bram");
        tik(veld, "Sanne");
        event(invoer, 1, 12);
        tik(veld, "Sem");
        event(invoer, 2, 20);
        tik(veld, "Daan");
        tik(veld, "Milan");
        // Daan then Milan with type 4 stores [2004,2008]; afterwards Milan is on the field and
        // Daan is not.
        event(invoer, 4, 30);
        invoer.findViewById(R.id.wedstijdevent_rbUitteam).performClick();
        // With the away team chosen, the type 1 event at minute 40 is stored with kant 2 and no
        // players. That makes the score 1-1, and type 7 at 45 then ends the period and finishes
        // the screen.
        event(invoer, 1, 40);
        event(invoer, 7, 45);

        assertTrue(invoer.isFinishing());
        assertEquals("[6/0/1/0/[], 1/1/1/12/[2003,2002], 2/1/1/20/[2006], 4/1/1/30/[2004,2008], 1/2/1/40/[], 7/0/1/45/[]]",
                events(4).toString());
        // The start event's time comes from the 14:30 set in startEerstePeriode, with seconds left
        // free.
        assertTrue(eventRows(4).get(0).optString("tijd").matches("14:30:\\d\\d"));
        // Pausing and resuming makes the overview reload, and the wait ends once the last event,
        // at minute 45, is listed.
        overzicht.pause().resume();
        Phone.waitFor(() -> Phone.texts(overzicht.get()).contains("45 '"));
        String scherm = Phone.texts(overzicht.get());
        assertTrue(scherm, scherm.startsWith("Zuidhoek 1\n1-1\nRKSV De Vogels 1\n"));
        assertTrue(scherm, scherm.contains("Bram Jansen\nSanne de Vries\n12 '\nSem Bos\n20 '\nDaan Smit\nMilan Peters\n30 '\n40 '\ndoelpunt\n"));
        ViewGroup opstelling = overzicht.get().findViewById(R.id.opstelling_view);
        View plek = opstelling.getChildAt(2); // the first place, after the field's image and the bench
        overzicht.pause().resume(); // back on the overview once more: its places are built anew
        // plek was taken before the second resume; waiting for it to be detached proves the places
        // were rebuilt before they are read.
        Phone.waitFor(() -> plek.getParent() == null);
        assertTrue(opVeld(opstelling).toString(), opVeld(opstelling).contains("Milan") && !opVeld(opstelling).contains("Daan"));
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void slidingToTheSecondHalfEndsTheFirstAndTheEndOfTheSecondFinishesTheMatch() {
        WedstrijdEventActivity invoer = startEerstePeriode(overzicht().get());
        View helft = invoer.findViewById(R.id.wedstrijdevent_seekbarHelft);
        int[] at = new int[2];
        helft.getLocationInWindow(at);
        // Touching two pixels inside the right end of the half seekbar, at mid height, moves it to
        // the second half; the dialog's OK then confirms the start.
        OpstellingTest.touch(helft, MotionEvent.ACTION_DOWN, at[0] + helft.getWidth() - 2, at[1] + helft.getHeight() / 2);
        OpstellingTest.touch(helft, MotionEvent.ACTION_UP, at[0] + helft.getWidth() - 2, at[1] + helft.getHeight() / 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_periode_dialog_btnOk).performClick();
        // Three events: the first start, the end of period 1 at minute 60 and the start of period
        // 2 at minute 45.
        Phone.waitFor(() -> events(4).size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2e helft", ((TextView) invoer.findViewById(R.id.wedstrijdevent_tvSelectedHelft)).getText());

        event(invoer, 7, 90);

        assertEquals("[6/0/1/0/[], 7/0/1/60/[], 6/0/2/45/[], 7/0/2/90/[]]", events(4).toString());
        Wedstrijd wedstrijd = Wedstrijd.get(RuntimeEnvironment.getApplication(), Wedstrijd.class, 4, true);
        assertTrue(wedstrijd.isUitslag());
        // No goal was recorded, so the stored result is 0-0.
        assertEquals("0-0", wedstrijd.getUitslag());
    }

    @Test
    public void aMatchWithoutPlayingTimeCountsFromMinuteZeroAndTakesTwoQuickGoals() {
        WedstrijdEventOverviewActivity overzicht = overzicht().get();
        Wedstrijd wedstrijd = Wedstrijd.get(RuntimeEnvironment.getApplication(), Wedstrijd.class, 4, false);
        wedstrijd.setSpeeltijdId(0); // as the club's service sends a match that has no playing time
        wedstrijd.save(RuntimeEnvironment.getApplication(), false);
        WedstrijdEventActivity invoer = startEerstePeriode(overzicht);
        // Without a playing time the minute picker starts at 0.
        assertEquals(0, ((MyNumberPicker) invoer.findViewById(R.id.wedstrijdevent_minuutPicker)).getValue());

        invoer.findViewById(R.id.wedstijdevent_rbUitteam).performClick();
        invoer.findViewById(1).performClick(); // "doelpunt", tapped twice before the first is saved
        invoer.findViewById(1).performClick();
        // Both taps are stored, giving two away goals at minute 0, and the wait also covers the
        // button being unchecked after the last save.
        Phone.waitFor(() -> events(4).size() == 3 && !((Checkable) invoer.findViewById(1)).isChecked());

        assertEquals("[6/0/1/0/[], 1/2/1/0/[], 1/2/1/0/[]]", events(4).toString());
        assertEquals("0-2", ((TextView) invoer.findViewById(R.id.wedstrijdevent_tvStand)).getText());
    }

    @Test
    public void theClockOfAPeriodStartedNowStopsWhenTheEventScreenCloses() {
        Calendar nu = Calendar.getInstance(); // a period started this minute: the screen's clock ticks every second
        ActivityController<WedstrijdEventActivity> invoer = startEerstePeriode(overzicht().get(),
                nu.get(Calendar.HOUR_OF_DAY), nu.get(Calendar.MINUTE));
        invoer.get().onBackPressed();
        invoer.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the screen is destroyed and five seconds pass, the main looper has no task left,
        // so the per-second clock has stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void onlyAPlayersSecondYellowCardTakesHimOff() {
        WedstrijdEventOverviewActivity overzicht = overzicht().get();
        WedstrijdEventActivity invoer = startEerstePeriode(overzicht);
        ViewGroup veld = invoer.findViewById(R.id.wedstrijdevent_opstelling);
        tik(veld, "Sem");
        event(invoer, 2, 10);
        // The first yellow card for Sem at minute 10 is stored before this screen closes.
        invoer.finish();

        overzicht.findViewById(R.id.lijst_addBtn).performClick();
        // The match has begun, so the add button opens the event screen directly, with no start
        // dialog.
        invoer = Robolectric.buildActivity(WedstrijdEventActivity.class, shadowOf(overzicht).getNextStartedActivity()).setup().get();
        ViewGroup tweede = invoer.findViewById(R.id.wedstrijdevent_opstelling);
        Phone.waitFor(() -> opVeld(tweede).contains("Sem"));
        tik(tweede, "Bram");
        event(invoer, 2, 20);
        tik(tweede, "Sem");
        // Bram's first card at 20 keeps him on the field, while Sem's second card at 30 takes him
        // off.
        event(invoer, 2, 30);

        assertEquals("[Lucas, Bram, Sanne, Daan]", opVeld(tweede).toString());
    }

    @Test
    public void deletingAnEventAndResettingTheMatchReachTheStub() {
        WedstrijdEventOverviewActivity overzicht = Robolectric.buildActivity(WedstrijdEventOverviewActivity.class,
                new Intent().putExtra("wedstrijdId", 1)).setup().get();
        // Match 1 has already been played; its timeline has loaded once minute 90 shows.
        Phone.waitFor(() -> Phone.texts(overzicht).contains("90 '"));
        assertTrue(Phone.texts(overzicht).startsWith("Zuidhoek 1\n3-1\n"));

        ViewGroup tijdlijn = overzicht.findViewById(R.id.wedstrijdinfoactivity_tlWedstrijdInfo);
        // The row at child 2 is the one deleted. Afterwards the stub holds 9 events, the away goal
        // at minute 30 is gone and the score reads 3-0.
        tijdlijn.getChildAt(2).findViewById(R.id.btnDeleteRow).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> events(1).size() == 9 && Phone.texts(overzicht).startsWith("Zuidhoek 1\n3-0\n"));
        assertFalse(events(1).contains("1/2/1/30/[]"));

        shadowOf(overzicht).clickMenuItem(100); // "Reset wedstrijd"
        // Idling lets the confirmation dialog show before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> events(1).isEmpty());
        // After the reset the stub holds no events for match 1, and the overview closes.
        assertTrue(overzicht.isFinishing());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void atAPhonesDensityTheMinuteAndEveryEventTypeShowEachTypeInItsOwnColour() {
        WedstrijdEventActivity invoer = startEerstePeriode(overzicht().get());
        MyNumberPicker minuut = invoer.findViewById(R.id.wedstrijdevent_minuutPicker);
        TextView plus = minuut.findViewById(R.id.mynumberpicker_add);
        TextView waarde = minuut.findViewById(R.id.mynumberpicker_textbox);
        assertEquals(60f, plus.getTextSize(), 0.5f); // 20sp at xxhdpi
        // The value box must lie inside the picker and be tall enough for its top padding, text
        // layout and bottom padding.
        assertTrue(waarde.getTop() >= 0 && waarde.getBottom() <= minuut.getHeight()
                && waarde.getHeight() >= waarde.getTotalPaddingTop() + waarde.getLayout().getHeight() + waarde.getTotalPaddingBottom());
        for (int type : new int[] {1, 2, 3, 4, 7}) { // every event type's button shows its name whole
            TextView knop = invoer.findViewById(type);
            Rect zichtbaar = new Rect();
            knop.getGlobalVisibleRect(zichtbaar);
            float tekst = 0;
            // The right edge of the widest line plus the left padding must fit within the visible
            // width, so no name is clipped.
            for (int regel = 0; regel < knop.getLineCount(); regel++) tekst = Math.max(tekst, knop.getLayout().getLineRight(regel));
            assertTrue(knop.getText() + " " + zichtbaar, knop.getTotalPaddingLeft() + tekst <= zichtbaar.width());
        }

        WedstrijdEventOverviewActivity gespeeld = Robolectric.buildActivity(WedstrijdEventOverviewActivity.class,
                new Intent().putExtra("wedstrijdId", 1)).setup().get();
        Phone.waitFor(() -> Phone.texts(gespeeld).contains("90 '"));
        ViewGroup tijdlijn = gespeeld.findViewById(R.id.wedstrijdinfoactivity_tlWedstrijdInfo);
        List<String> kleuren = new ArrayList<>();
        for (int rij : new int[] {0, 1, 3, 6, 7}) { // start periode, doelpunt, einde periode, gele kaart, wissel
            ImageView icoon = tijdlijn.getChildAt(rij).findViewById(R.id.EventTypeIcon);
            // The colour of the pixel at 24,24 in each icon's bitmap, with alpha masked off,
            // written as six hex digits.
            kleuren.add(String.format("%06X", ((BitmapDrawable) icoon.getDrawable()).getBitmap().getPixel(24, 24) & 0xFFFFFF));
        }
        // Five different colours, one for each row picked; index 3 is the yellow-card row.
        assertEquals(kleuren.toString(), 5, new HashSet<>(kleuren).size());
        assertEquals("FDD835", kleuren.get(3));
    }

    /** WedstrijdSpelersActivity of match 4, its "Start" tapped: the events overview. */
    private static ActivityController<WedstrijdEventOverviewActivity> overzicht() {
        WedstrijdSpelersActivity spelers = Robolectric.buildActivity(WedstrijdSpelersActivity.class,
                new Intent().putExtra("wedstrijdId", 4)).setup().get();
        // The player screen is ready once its content frame is visible, and its line-up save
        // button starts the overview.
        Phone.waitFor(() -> spelers.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        spelers.findViewById(R.id.wedstrijdinfoactivity_opstellingSave).performClick();
        ActivityController<WedstrijdEventOverviewActivity> overzicht = Robolectric.buildActivity(
                WedstrijdEventOverviewActivity.class, shadowOf(spelers).getNextStartedActivity()).setup();
        // The text for a match with nothing recorded shows that the overview has loaded and that
        // the match has no events yet.
        Phone.waitFor(() -> Phone.texts(overzicht.get()).contains("Er is (nog) niets gebeurd deze wedstrijd."));
        return overzicht;
    }

    /** "Gebeurtenis toevoegen" on a match not begun: the first period started at 14:30, then the event screen. */
    private static WedstrijdEventActivity startEerstePeriode(WedstrijdEventOverviewActivity overzicht) {
        return startEerstePeriode(overzicht, 14, 30).get();
    }

    private static ActivityController<WedstrijdEventActivity> startEerstePeriode(WedstrijdEventOverviewActivity overzicht,
            int uur, int minuut) {
        overzicht.findViewById(R.id.lijst_addBtn).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        TimePicker tijd = start.findViewById(R.id.startperiodedailog_timepicker);
        tijd.setHour(uur);
        tijd.setMinute(minuut);
        start.findViewById(R.id.start_periode_dialog_btnOk).performClick();
        // peekNextStartedActivity does not consume the intent, so the following
        // getNextStartedActivity can still take it once it names the event screen.
        Phone.waitFor(() -> shadowOf(overzicht).peekNextStartedActivity() != null && shadowOf(overzicht)
                .peekNextStartedActivity().getComponent().getClassName().equals(WedstrijdEventActivity.class.getName()));
        ActivityController<WedstrijdEventActivity> invoer = Robolectric.buildActivity(WedstrijdEventActivity.class,
                shadowOf(overzicht).getNextStartedActivity()).setup();
        // The button with id 7 is one of the event type buttons, so it existing means the buttons
        // have been built.
        Phone.waitFor(() -> invoer.get().findViewById(7) != null);
        return invoer;
    }

    /** Sets the minute with the picker's buttons and taps the event type's button; waits until the form is reset. */
    private static void event(WedstrijdEventActivity invoer, int type, int minuut) {
        // The add and subtract buttons step the picker until it reaches the target minute.
        MyNumberPicker picker = invoer.findViewById(R.id.wedstrijdevent_minuutPicker);
        while (picker.getValue() < minuut) picker.findViewById(R.id.mynumberpicker_add).performClick();
        while (picker.getValue() > minuut) picker.findViewById(R.id.mynumberpicker_subtract).performClick();
        int voor = Phone.table("wedstrijdevents").length();
        invoer.findViewById(type).performClick();
        // The wait needs a new row in the stub and the button unchecked again, or the screen
        // finishing, as happens with type 7.
        Phone.waitFor(() -> Phone.table("wedstrijdevents").length() > voor
                && (invoer.isFinishing() || !((Checkable) invoer.findViewById(type)).isChecked()));
    }

    /** Taps the player's place in the line-up or on the bench, selecting him. */
    private static void tik(ViewGroup veld, String naam) {
        // The field's own children are searched first, then the bench's.
        for (ViewGroup plekken : new ViewGroup[] {veld, veld.findViewById(R.id.opstellingview_wissels)}) {
            for (int i = 0; i < plekken.getChildCount(); i++) {
                View v = plekken.getChildAt(i);
                if (v instanceof OpstellingPlaatsView && ((OpstellingPlaatsView) v).getSpelerNaam().equals(naam)) {
                    v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled into sight first
                    // Idling lets the scroll settle, so the position read next is where the place
                    // is shown.
                    shadowOf(Looper.getMainLooper()).idle();
                    int[] at = new int[2];
                    v.getLocationInWindow(at);
                    // The touches go to the field at the place's centre in window coordinates, as
                    // a finger would.
                    OpstellingTest.touch(veld, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
                    OpstellingTest.touch(veld, MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
                    return;
                }
            }
        }
        throw new AssertionError("no place for " + naam);
    }

    /** The names of the players shown on the field. */
    private static List<String> opVeld(ViewGroup veld) {
        List<String> namen = new ArrayList<>();
        for (int i = 0; i < veld.getChildCount(); i++) {
            View v = veld.getChildAt(i);
            // Only visible place views that are direct children of the group are counted.
            if (v instanceof OpstellingPlaatsView && v.getVisibility() == View.VISIBLE) namen.add(((OpstellingPlaatsView) v).getSpelerNaam());
        }
        return namen;
    }

    /** The stub's events of the match as "type/kant/periode/minuut/spelers". */
    private static List<String> events(int wedstrijd) {
        List<String> out = new ArrayList<>();
        for (JSONObject e : eventRows(wedstrijd)) {
            // optJSONArray gives the stored array, printed like [2003,2002].
            out.add(e.optInt("type") + "/" + e.optInt("kant") + "/" + e.optInt("periode") + "/" + e.optInt("minuut") + "/" + e.optJSONArray("spelers"));
        }
        return out;
    }

    private static List<JSONObject> eventRows(int wedstrijd) {
        JSONArray rows = Phone.table("wedstrijdevents");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // Rows keep the stub table's order, which the expected lists in the tests rely on.
            if (rows.optJSONObject(i).optInt("wedstrijd") == wedstrijd) out.add(rows.optJSONObject(i));
        }
        return out;
    }
}
