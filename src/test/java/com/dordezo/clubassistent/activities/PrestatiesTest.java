/*
 * Covers a player's performances against the stub service: logging in from the onderdelen list,
 * adding, editing and deleting results, choice-type onderdelen, the nested regex and format
 * extras, refused input, an offline restart and the chart page. Helpers chain the screens in the
 * app's order: onderdeelInfo logs in and opens an onderdeel, openForm starts the form from its
 * menu, and pickDate and save fill and submit it. openForm only peeks at the started intent, so
 * save can later take that same request and hand the form's result back. Phone.table reads the
 * stub tables to check what reached the server.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(ClubTestRunner.class)
public class PrestatiesTest {

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    @Test
    public void loggedOutLogsInThenListsOnderdelenAndOwnPerformances() {
        StartActivity start = (StartActivity) Phone.start();
        // The second start button opens the onderdelen list.
        start.findViewById(R.id.startactivity_btn2).performClick();
        OnderdelenActivity onderdelen = next(start, OnderdelenActivity.class);
        // Logged out, the list shows its not-logged-in panel with the log-in button.
        Phone.waitFor(() -> onderdelen.findViewById(R.id.onderdelenactivity_niet_ingelogd).getVisibility() == View.VISIBLE);

        onderdelen.findViewById(R.id.btn_login).performClick();
        LogInActivity login = next(onderdelen, LogInActivity.class);
        Phone.submitLogIn(login, "speler1@club.nl", "speler123");
        Phone.waitFor(login::isFinishing);

        // The log-in screen itself starts a fresh onderdelen list as it finishes.
        OnderdelenActivity lijst = next(login, OnderdelenActivity.class);
        list(lijst).expandGroup(0);
        Phone.waitFor(() -> Phone.texts(lijst).contains("100 meter"));
        assertTrue(Phone.texts(lijst).contains("Beoordeling"));

        // A new instance shows group 0 still expanded, so the expanded state outlives the screen
        // that set it.
        OnderdelenActivity weer = Robolectric.buildActivity(OnderdelenActivity.class).setup().get();
        ExpandableListView groepen = list(weer);
        assertTrue(groepen.isGroupExpanded(0));
        // Flat position 1 is the first child of the expanded group 0; the view is passed as null.
        groepen.performItemClick(null, 1, 0); // "100 meter", first onderdeel of Sprint
        OnderdeelInfoActivity info = next(weer, OnderdeelInfoActivity.class);
        Phone.waitFor(() -> !info.isLoading());
        String texts = Phone.texts(info);
        // The seeded 100 meter result is dated 20 days back, in Utrecht, typed OW, 12.74 seconds.
        assertTrue(texts, texts.contains(daysAgo(20) + "\nUtrecht\nOW\n12.74\nsec"));
        assertTrue(texts.contains("OW = Outdoor wedstrijd | IW = Indoor wedstrijd | CW = Clubwedstrijd | TR = Training"));
    }

    @Test
    public void addsAPerformanceWithTheIdTheStubGave() {
        OnderdeelInfoActivity info = onderdeelInfo(1);
        PrestatieActivity form = openForm(info);
        assertTrue(Phone.texts(form).contains("Prestatie: ss.hh"));
        View invoer = form.findViewById(R.id.prestatie_tlPrestatieInput);
        // A down and then an up event on the input area must bring up the soft keyboard, checked
        // after each event.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a tap on the form
            invoer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
            assertTrue(shadowOf((InputMethodManager) form.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        }
        // DatePicker months count from 0, so month 5 is June, which appears as 06 in the stored
        // datum below.
        pickDate(form, 2026, 5, 1);
        ((EditText) form.findViewById(R.id.prestatie_inputPlaats)).setText("Zuiddorp");
        ((Spinner) form.findViewById(R.id.prestatie_ddlType)).setSelection(2);
        EditText resultaat = form.findViewById(R.id.prestatie_etInputPrestatie);
        // Keys go in one at a time; the letter is refused, leaving 12.5.
        for (char key : "12.a5".toCharArray()) resultaat.append(String.valueOf(key));
        assertEquals("12.5", resultaat.getText().toString());
        save(form, info);

        JSONObject row = newest(Phone.table("prestaties"));
        // Member 2, onderdeel 1, the typed result, the picked date, type 3 and the place, read
        // from the stub row with the highest id.
        assertEquals("2 1 12.5 2026-06-01 3 Zuiddorp", row.optInt("lid") + " " + row.optInt("onderdeel") + " "
                + row.optString("kwantiteit") + " " + row.optString("datum") + " " + row.optInt("type") + " " + row.optString("plaats"));
        Phone.waitFor(() -> !info.isLoading());
        // Result rows use the prestatie id as their view id, which text uses to find the cell.
        assertEquals("12.5", text(info, row.optInt("id"), R.id.tablerow_prestatieKwantiteit));
    }

    @Test
    public void addedPerformanceKeepsTheStubsIdWhenTheAppStartsAgain() {
        OnderdeelInfoActivity info = onderdeelInfo(1);
        PrestatieActivity form = openForm(info);
        pickDate(form, 2026, 5, 1);
        ((EditText) form.findViewById(R.id.prestatie_inputPlaats)).setText("Zuiddorp");
        ((EditText) form.findViewById(R.id.prestatie_etInputPrestatie)).setText("12.5");
        form.findViewById(R.id.prestatie_btnToevoegen).performClick();
        Phone.waitFor(form::isFinishing);
        // The id the stub handed out; the checks below expect the offline screens to keep it.
        int id = newest(Phone.table("prestaties")).optInt("id");
        // the connection drops as the form closes, so the onderdeel screen shows what the app holds
        shadowOf(info.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The form's OK result reaches the onderdeel screen after the network is gone.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Phone.waitFor(() -> !info.isLoading());
        assertEquals("12.5", text(info, id, R.id.tablerow_prestatieKwantiteit));

        // the app starts again, still offline: only what it stored is left
        ReflectionHelpers.setStaticField(UserData.class, "onderdelen", null);
        ReflectionHelpers.setStaticField(UserData.class, "onderdeelCategorieen", null);
        // Rebuilt with the same intent, so it opens the same onderdeel.
        OnderdeelInfoActivity weer = Robolectric.buildActivity(OnderdeelInfoActivity.class, info.getIntent()).setup().get();
        Phone.waitFor(() -> !weer.isLoading());
        assertEquals("12.5", text(weer, id, R.id.tablerow_prestatieKwantiteit));
    }

    @Test
    public void selectieOnderdeelTakesItsChoiceWithoutPlace() {
        PrestatieActivity form = openForm(onderdeelInfo(7));
        Spinner keuze = form.findViewById(R.id.prestatie_rsInputPrestatie);
        // Onderdeel 7 shows a choice spinner in place of the text field.
        assertEquals(View.VISIBLE, keuze.getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.prestatie_etInputPrestatie).getVisibility());
        assertEquals("Goed", keuze.getAdapter().getItem(3).toString());
        // Choice position 3, "Goed", is stored as kwantiteit "4", one above its position.
        keuze.setSelection(3);
        pickDate(form, 2026, 5, 1);
        // Passing null skips handing a result back, since no onderdeel screen is waiting here.
        save(form, null);

        JSONObject row = newest(Phone.table("prestaties"));
        assertEquals(7, row.optInt("onderdeel"));
        assertEquals("4", row.optString("kwantiteit"));
    }

    @Test
    public void regexAndFormatOnlyInTheExtrasBundleServeAndNoRegexClosesTheForm() {
        onderdeelInfo(1);
        // Regex and format travel only in the bundle nested under "extras", not as top-level
        // extras.
        Bundle extras = new Bundle();
        extras.putString("regex", "\\d{1,2}(\\.\\d{1,2})?");
        extras.putString("format", "ss.hh");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrestatieActivity.class).putExtra("onderdeelId", 1)
                .putExtra("wedstrijdId", 0).putExtra("eenheid_type", "decimaal").putExtra("extras", extras);
        PrestatieActivity form = Robolectric.buildActivity(PrestatieActivity.class, intent).setup().get();
        // The form is ready once its type spinner has an adapter.
        Phone.waitFor(() -> ((Spinner) form.findViewById(R.id.prestatie_ddlType)).getAdapter() != null);
        assertFalse(form.isFinishing());
        // The format from the bundle appears in the form's prompt text.
        assertTrue(Phone.texts(form).contains("Prestatie: ss.hh"));

        intent.removeExtra("extras");
        // Without the bundle there is no regex, and the form finishes during setup.
        assertTrue(Robolectric.buildActivity(PrestatieActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void emptyOrNonMatchingResultIsRefused() {
        // Row count before the attempts, to show afterwards that nothing was saved.
        int rows = Phone.table("prestaties").length();
        PrestatieActivity form = openForm(onderdeelInfo(1));
        pickDate(form, 2026, 5, 1);
        ((EditText) form.findViewById(R.id.prestatie_inputPlaats)).setText("Zuiddorp");
        // Both the empty string and "1." must be refused with the same toast.
        for (String value : new String[] {"", "1."}) {
            // Clearing toasts first makes the wait below see only this attempt's toast.
            ShadowToast.reset();
            ((EditText) form.findViewById(R.id.prestatie_etInputPrestatie)).setText(value);
            form.findViewById(R.id.prestatie_btnToevoegen).performClick();
            Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Voer een geldig resultaat in", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(form.isFinishing());
        assertEquals(rows, Phone.table("prestaties").length());
    }

    @Test
    public void editsOnePerformanceAndDeletesAnother() {
        OnderdeelInfoActivity info = onderdeelInfo(1);
        // Long-pressing row 3 and choosing item 0, Bewerken, starts the form for that result.
        contextMenu(info, 3, 0); // Bewerken
        PrestatieActivity form = Robolectric.buildActivity(PrestatieActivity.class,
                shadowOf(info).peekNextStartedActivityForResult().intent).setup().get();
        EditText resultaat = form.findViewById(R.id.prestatie_etInputPrestatie);
        assertEquals("12.74", resultaat.getText().toString());
        // The date field holds the stored date as dd-MM-yyyy.
        assertEquals(daysAgo(20), ((EditText) form.findViewById(R.id.prestatie_datePicker)).getText().toString());
        // The type spinner settles on the stored type, Outdoor wedstrijd, which is saved as 1
        // below.
        Phone.waitFor(() -> "Outdoor wedstrijd".equals(((Spinner) form.findViewById(R.id.prestatie_ddlType)).getSelectedItem()));
        resultaat.setText("12.70");
        save(form, info);
        Phone.waitFor(() -> !info.isLoading());
        assertEquals("12.70", text(info, 3, R.id.tablerow_prestatieKwantiteit));
        // Editing changes only the result; type and place keep their stored values.
        assertEquals("12.70 1 Utrecht", row(3).optString("kwantiteit") + " " + row(3).optInt("type") + " " + row(3).optString("plaats"));

        // Item 1, Verwijderen, deletes row 2 at the stub without opening a form.
        contextMenu(info, 2, 1); // Verwijderen
        Phone.waitFor(() -> row(2) == null);
        // The deleted row stays in the table but is hidden.
        assertEquals(View.GONE, table(info).findViewById(2).getVisibility());
    }

    @Test
    public void editingAChoiceResultKeepsTheStoredChoice() {
        OnderdeelInfoActivity info = onderdeelInfo(7);
        // Row 10 holds choice "4", which must come back selected as "Goed".
        contextMenu(info, 10, 0); // Bewerken of "4"
        PrestatieActivity form = Robolectric.buildActivity(PrestatieActivity.class,
                shadowOf(info).peekNextStartedActivityForResult().intent).setup().get();
        Spinner keuze = form.findViewById(R.id.prestatie_rsInputPrestatie);
        Phone.waitFor(() -> keuze.getAdapter() != null);
        assertEquals("Goed", keuze.getSelectedItem().toString());
        pickDate(form, 2026, 5, 1);
        save(form, info);
        // The date changes while the stored choice stays "4".
        assertEquals("4 2026-06-01", row(10).optString("kwantiteit") + " " + row(10).optString("datum"));
    }

    @Test
    public void chartShowsTheStubsPageOfMemberAndOnderdeel() {
        OnderdeelInfoActivity info = onderdeelInfo(1);
        // Menu.FIRST + 1 opens the chart, while Menu.FIRST opens the form in openForm.
        shadowOf(info).clickMenuItem(Menu.FIRST + 1);
        StatistiekActivity grafiek = next(info, StatistiekActivity.class);
        WebView web = grafiek.findViewById(R.id.statistieken_webview);
        // The chart arrives as data loaded into the WebView; its HTML must name the onderdeel, the
        // member and the result.
        Phone.waitFor(() -> shadowOf(web).getLastLoadData() != null);
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html, html.contains("100 meter") && html.contains("Sanne de Vries") && html.contains("12.74"));
    }

    /** Sanne starts the app, logs in, opens "resultaten" and the onderdeel. */
    private static OnderdeelInfoActivity onderdeelInfo(int onderdeelId) {
        // Phone.start runs before log-in and again after it, the second time to reach the start
        // screen with the session in place.
        Phone.start();
        Phone.logIn("speler1@club.nl", "speler123");
        StartActivity start = (StartActivity) Phone.start();
        start.findViewById(R.id.startactivity_btn2).performClick();
        OnderdelenActivity onderdelen = next(start, OnderdelenActivity.class);
        // Waits for the list to load before the onderdeel screen is opened by intent.
        list(onderdelen);
        Intent intent = new Intent(onderdelen, OnderdeelInfoActivity.class).putExtra("onderdeelId", onderdeelId);
        OnderdeelInfoActivity info = Robolectric.buildActivity(OnderdeelInfoActivity.class, intent).setup().get();
        Phone.waitFor(() -> !info.isLoading());
        return info;
    }

    private static PrestatieActivity openForm(OnderdeelInfoActivity info) {
        shadowOf(info).clickMenuItem(Menu.FIRST);
        // the app's thread has handed on the intent once it dismisses its "Laden" dialog
        Phone.waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != null && !ShadowDialog.getLatestDialog().isShowing());
        Intent intent = shadowOf(info).peekNextStartedActivityForResult().intent;
        PrestatieActivity form = Robolectric.buildActivity(PrestatieActivity.class, intent).setup().get();
        Spinner type = form.findViewById(R.id.prestatie_ddlType);
        Phone.waitFor(() -> type.getAdapter() != null);
        return form;
    }

    private static void pickDate(PrestatieActivity form, int year, int month, int day) {
        form.findViewById(R.id.prestatie_datePicker).performClick();
        // Tapping the date field opens a DatePickerDialog; waiting on its type skips any older
        // dialog.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close makes the date field hold the picked date before the
        // caller goes on.
        Phone.waitFor(() -> !dialog.isShowing());
    }

    /** Saves the form and hands its result back to the onderdeel screen that started it. */
    private static void save(PrestatieActivity form, OnderdeelInfoActivity info) {
        form.findViewById(R.id.prestatie_btnToevoegen).performClick();
        // The form has set its result code and intent once it finishes, so they can be passed on
        // below.
        Phone.waitFor(form::isFinishing);
        if (info != null) {
            ShadowActivity.IntentForResult sent = shadowOf(info).getNextStartedActivityForResult();
            // A request code of 0 or more means the form was started for a result.
            assertTrue("started for a result", sent.requestCode >= 0);
            // Returns the form's result code and intent under the same request the onderdeel
            // screen made.
            shadowOf(info).receiveResult(sent.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        }
    }

    private static void contextMenu(OnderdeelInfoActivity info, int prestatieId, int item) {
        // performLongClick returns true only when a handler took the press; the menu then shows as
        // an AlertDialog, and the item index picks the action.
        assertTrue(table(info).findViewById(prestatieId).performLongClick());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    private static View table(OnderdeelInfoActivity info) {
        return info.findViewById(R.id.onderdeelinformatie_tlResultaten);
    }

    private static String text(OnderdeelInfoActivity info, int rowId, int viewId) {
        // Finds the row by prestatie id, then the cell by view id.
        return ((TextView) table(info).findViewById(rowId).findViewById(viewId)).getText().toString();
    }

    /** Seed dates are days from today. */
    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private static JSONObject row(int id) {
        JSONArray rows = Phone.table("prestaties");
        // Returns null when no row has the id, which the delete wait relies on.
        for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optInt("id") == id) return rows.optJSONObject(i);
        return null;
    }

    private static JSONObject newest(JSONArray rows) {
        JSONObject max = rows.optJSONObject(0);
        // Starts from row 0 and keeps any row with a larger id; equal ids keep the earlier row.
        for (int i = 1; i < rows.length(); i++) if (rows.optJSONObject(i).optInt("id") > max.optInt("id")) max = rows.optJSONObject(i);
        return max;
    }

    private static ExpandableListView list(OnderdelenActivity onderdelen) {
        LinearLayout ll = onderdelen.findViewById(R.id.onderdelenactivity_onderdelenLijst);
        // The expandable list appears in the container as its first child once loaded.
        Phone.waitFor(() -> ll.getChildCount() > 0);
        return (ExpandableListView) ll.getChildAt(0);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, checks that it targets type, and builds
        // that activity with it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
