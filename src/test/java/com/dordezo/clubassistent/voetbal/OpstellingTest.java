/*
 * Robolectric tests of line-up editing by a logged-in trainer on the large screen set by the class
 * qualifiers. Players are moved with drag(), which sends down, move and up touch events through
 * the field's root view. Each result is then read two ways. On screen it is read through opVeld()
 * and plaats(), which walk the OpstellingPlaatsView children. In the stub server's tables it is
 * read through lineUp(), which prints each filled place as speler@positie. Match line-ups go
 * through WedstrijdSpelersActivity and WedstrijdOpstellingActivity; base line-ups go through team
 * 201's Opstellingen tab, whose helper waits for the tab's pager to settle.
 */
package com.dordezo.clubassistent.voetbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.activities.GroepInfoActivity;
import com.dordezo.clubassistent.activities.OpstellingActivity;
import com.dordezo.clubassistent.activities.WedstrijdOpstellingActivity;
import com.dordezo.clubassistent.activities.WedstrijdSpelersActivity;
import com.dordezo.clubassistent.fragments.OpstellingenFragment;
import com.dordezo.clubassistent.layout.OpstellingPlaatsView;
import com.dordezo.clubassistent.layout.OpstellingView;
import com.dordezo.clubassistent.model.Groep;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Line-ups as a trainer edits them: a match's line-up and the team's base line-ups. Players are dragged by finger. */
@RunWith(ClubTestRunner.class)
@Config(qualifiers = "w1000dp-h900dp")
public class OpstellingTest {

    /**
     * Each test starts logged in as a trainer, with the start screen run once.
     */
    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
        Phone.logIn("trainer@club.nl", "trainer123");
        Phone.start();
    }

    @Test
    public void draggingPlayersSavesTheMatchLineUpAndABaseLineUpCanBeCopiedBack() {
        // Match 4's player screen; the test waits for its content frame to become visible before
        // using it.
        WedstrijdSpelersActivity spelers = Robolectric.buildActivity(WedstrijdSpelersActivity.class,
                new Intent().putExtra("wedstrijdId", 4)).setup().get();
        Phone.waitFor(() -> spelers.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        // The edit button only records an intent; the next line builds the edit screen from it.
        spelers.findViewById(R.id.opstelling_btnModOpstelling).performClick();
        WedstrijdOpstellingActivity screen = Robolectric.buildActivity(WedstrijdOpstellingActivity.class,
                shadowOf(spelers).getNextStartedActivity()).setup().get();
        Phone.waitFor(() -> screen.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        OpstellingView veld = screen.findViewById(R.id.editopstelling_opstellingview);
        // A place found by the empty name "" must still have a drawable in its photo view.
        assertNotNull(((ImageView) plaats(veld, "").findViewById(R.id.opstellingplaatsview_spelerfoto)).getDrawable());

        // The wait compares the stub's saved line-up string after the drop onto an empty place.
        drag(veld, plaats(veld, "Bram"), plaats(veld, ""));
        Phone.waitFor(() -> matchLineUp().equals("2005@1 2006@3 2003@4 2002@6 2004@7"));
        // Dropping on the wissels view takes the player off the field, so exactly one entry,
        // 2002@6, disappears from the saved line-up.
        drag(veld, plaats(veld, "Sanne"), veld.findViewById(R.id.opstellingview_wissels));
        Phone.waitFor(() -> matchLineUp().equals("2005@1 2006@3 2003@4 2004@7"));

        // REVERT_ITEM opens a list dialog, and clickOnItem(1) picks its second entry.
        MenuItem terug = shadowOf(screen).getOptionsMenu().findItem(WedstrijdOpstellingActivity.REVERT_ITEM);
        assertEquals("Basisopstelling terugzetten", terug.getTitle());
        screen.onOptionsItemSelected(terug);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The field shows the copied base line-up at once, as 11 places with "" for each empty
        // one; the stub's copy follows later, hence the wait below.
        assertEquals("[Lucas, Sem, , Sanne, Bram, Daan, Milan, , , , ]", opVeld(veld).toString());
        // The saved positions now start at 12, unlike the 1 to 7 of the edited line-up, and six
        // players are listed.
        Phone.waitFor(() -> matchLineUp().equals("2005@12 2006@13 2002@18 2003@20 2004@21 2008@22"));
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void onAPhonesScreenThePlacesOnTheFieldLieApart() {
        WedstrijdSpelersActivity spelers = Robolectric.buildActivity(WedstrijdSpelersActivity.class,
                new Intent().putExtra("wedstrijdId", 4)).setup().get();
        Phone.waitFor(() -> spelers.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        // The field is read straight from the player screen, without opening the edit screen.
        ViewGroup veld = spelers.findViewById(R.id.editopstelling_opstellingview);
        List<Rect> plaatsen = new ArrayList<>();
        for (int i = 0; i < veld.getChildCount(); i++) {
            View v = veld.getChildAt(i);
            if (!(v instanceof OpstellingPlaatsView)) continue;
            View foto = v.findViewById(R.id.opstellingplaatsview_spelerfoto);
            // Each photo's rectangle is moved into the field's coordinates by adding its place's
            // left and top; for example, a photo at 8,8 in a place at 100,40 starts at 108,48.
            Rect r = new Rect(0, 0, foto.getWidth(), foto.getHeight());
            r.offset(v.getLeft() + foto.getLeft(), v.getTop() + foto.getTop());
            // Each new photo is checked against every earlier one, so any overlapping pair fails
            // with both rectangles in the message.
            for (Rect ander : plaatsen) assertFalse(r + " over " + ander, Rect.intersects(r, ander));
            plaatsen.add(r);
        }
        // Exactly 11 place views must have been measured.
        assertEquals(11, plaatsen.size());
    }

    @Test
    public void aTrainerEditsABaseLineUpInTheTeamsTabAndIsAskedBeforeLeavingUnsavedChanges() {
        GroepInfoActivity team = opstellingenTab();
        OpstellingView veld = team.findViewById(R.id.editopstelling_opstellingview);

        // Switches the field to edit mode before the drags.
        shadowOf(team).clickMenuItem(OpstellingenFragment.EDIT_OPSTELLING);
        drag(veld, plaats(veld, "Lucas"), plaats(veld, "Sanne"));
        // The bench is searched with plaats() too, because its places are OpstellingPlaatsViews as
        // well.
        drag(veld, plaats(veld.findViewById(R.id.opstellingview_wissels), "Milan"), plaats(veld, ""));
        // Going back with unsaved changes brings up the question dialog checked below.
        team.onBackPressed();
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Er zijn wijzigingen gemaakt die niet zijn opgeslagen.\nToch doorgaan?", shadowOf(vraag).getMessage());
        // The negative answer stays on the screen so the changes can still be saved; the main
        // looper is idled so the dialog's handling runs before the save.
        vraag.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(team).clickMenuItem(OpstellingenFragment.SAVE_OPSTELLING);

        // Saved base line-up 1 now holds seven players at positions 1 to 7.
        Phone.waitFor(() -> lineUp(1).equals("2002@1 2003@2 2006@3 2007@4 2008@5 2005@6 2004@7"));
        // Once saved, the save item is hidden again.
        assertFalse(shadowOf(team).getOptionsMenu().findItem(OpstellingenFragment.SAVE_OPSTELLING).isVisible());
    }

    @Test
    public void discardingALaterEditShowsTheSavedLineUpAgain() {
        GroepInfoActivity team = opstellingenTab();
        OpstellingView veld = team.findViewById(R.id.editopstelling_opstellingview);
        shadowOf(team).clickMenuItem(OpstellingenFragment.EDIT_OPSTELLING);
        // The first drag is saved, and the wait checks that player 2005 sits at position 5 in
        // line-up 1.
        drag(veld, plaats(veld, "Lucas"), plaats(veld, ""));
        shadowOf(team).clickMenuItem(OpstellingenFragment.SAVE_OPSTELLING);
        Phone.waitFor(() -> lineUp(1).contains("2005@5"));

        shadowOf(team).clickMenuItem(OpstellingenFragment.EDIT_OPSTELLING);
        // This second edit exists only on screen; going back and answering positive discards it.
        drag(veld, plaats(veld, "Bram"), veld.findViewById(R.id.opstellingview_wissels));
        team.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The field is back to the saved line-up, including the player who was dragged to the
        // bench after saving.
        assertEquals("[, Bram, Sem, Fenna, Lucas, Sanne, Daan, , , , ]", opVeld(veld).toString());
        assertEquals("[Milan]", opVeld(veld.findViewById(R.id.opstellingview_wissels)).toString()); // not placed, so on the bench
        // Discarding also takes the field out of edit mode.
        assertEquals(OpstellingView.VIEW_MODE, veld.getMode());
    }

    /** OpstellingActivity of team 201, recreated as on a rotation. */
    @Test
    public void theTeamsLineUpScreenShowsItsLineUpOnceAfterARotation() {
        Context app = RuntimeEnvironment.getApplication();
        Groep groep = Groep.get(app, Groep.class, 201, false);
        // Group 201 and its members are handed to OpstellingActivity as intent extras.
        Intent intent = new Intent().putExtra("groep", groep).putExtra("groepLeden", groep.getGroepLeden(app, false));
        ActivityController<OpstellingActivity> scherm = Robolectric.buildActivity(OpstellingActivity.class, intent).setup();
        // recreate() destroys and rebuilds the activity, as a rotation does.
        scherm.recreate();
        ViewGroup frame = scherm.get().findViewById(R.id.activity_opstelling_frame);
        Phone.waitFor(() -> frame.findViewById(R.id.editopstelling_opstellingview) != null);
        // The frame must hold exactly one child, so the rebuilt screen added its line-up view only
        // once.
        assertEquals(1, frame.getChildCount());
    }

    /** Team 201's Opstellingen tab, tapped in its GroepInfoActivity, once the base line-up shows. */
    private static GroepInfoActivity opstellingenTab() {
        GroepInfoActivity team = Robolectric.buildActivity(GroepInfoActivity.class, new Intent().putExtra("groepId", 201)).setup().get();
        // Selecting index 5 needs the action bar's 7 tabs to exist first.
        Phone.waitFor(() -> team.getSupportActionBar().getNavigationItemCount() == 7);
        team.getSupportActionBar().getTabAt(5).select();
        // the pager slides to the tab as the screen draws its frames
        ViewPager pager = team.findViewById(R.id.pager);
        // A second of main-looper time runs the scheduled work, and computeScroll is then called
        // twice by hand to move the pager's scroller on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        // The tab counts as ready once its field exists and a known player's name shows in it.
        Phone.waitFor(() -> team.findViewById(R.id.editopstelling_opstellingview) != null
                && opVeld(team.findViewById(R.id.editopstelling_opstellingview)).contains("Lucas"));
        return team;
    }

    private static String matchLineUp() {
        // Reads the opstelling id from row index 3 of the stub's wedstrijden table and prints that
        // line-up.
        return lineUp(Phone.table("wedstrijden").optJSONObject(3).optInt("opstelling"));
    }

    /** The stub's line-up as "speler@positie" of each filled place. */
    private static String lineUp(int id) {
        // Each row of the opstellingen table has an id and a plaatsen array of speler/positie
        // objects.
        JSONArray opstellingen = Phone.table("opstellingen");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < opstellingen.length(); i++) {
            JSONArray plaatsen = opstellingen.optJSONObject(i).optJSONArray("plaatsen");
            // The id check sits in the loop condition, so rows with another id add nothing.
            for (int j = 0; opstellingen.optJSONObject(i).optInt("id") == id && j < plaatsen.length(); j++) {
                JSONObject p = plaatsen.optJSONObject(j);
                // optInt gives 0 for a missing key, so empty places are skipped; for example,
                // {speler 2005, positie 1} adds " 2005@1".
                if (p.optInt("speler") > 0) out.append(' ').append(p.optInt("speler")).append('@').append(p.optInt("positie"));
            }
        }
        // trim drops the leading space of the first entry; an id with no filled places gives "".
        return out.toString().trim();
    }

    /** The names on the field's places, in the order the line-up holds them ("" = empty place). */
    private static List<String> opVeld(ViewGroup veld) {
        List<String> namen = new ArrayList<>();
        for (int i = 0; i < veld.getChildCount(); i++) {
            // Children that are not place views are skipped.
            if (veld.getChildAt(i) instanceof OpstellingPlaatsView) namen.add(((OpstellingPlaatsView) veld.getChildAt(i)).getSpelerNaam());
        }
        return namen;
    }

    /** The first place on the field with this player's first name; "" = the first empty place. */
    private static View plaats(ViewGroup veld, String naam) {
        for (int i = 0; i < veld.getChildCount(); i++) {
            View v = veld.getChildAt(i);
            // Names are compared with equals, so "" matches the first place whose name is empty.
            if (v instanceof OpstellingPlaatsView && ((OpstellingPlaatsView) v).getSpelerNaam().equals(naam)) return v;
        }
        // Thrown as an AssertionError, so a missing player fails the test at this lookup.
        throw new AssertionError("no place for " + naam);
    }

    /** A finger drag from one view to the middle of another, as the field receives it. The finger picks the view up near
     *  its right side: the bench's first photo lies under the drawer's 20 dp edge, which takes a finger that moves sideways. */
    private static void drag(OpstellingView veld, View from, View to) {
        Rect a = new Rect();
        Rect b = new Rect();
        // Global visible rects put both views in window coordinates, which touch() sends to the
        // root view.
        from.getGlobalVisibleRect(a);
        to.getGlobalVisibleRect(b);
        // The finger goes down 4 px inside the source's right edge, at its vertical middle; for a
        // rect spanning 100 to 164 that is x = 160.
        touch(veld, MotionEvent.ACTION_DOWN, a.right - 4, a.centerY());
        // A single move goes straight to the target's centre, and the up follows at the same
        // point.
        touch(veld, MotionEvent.ACTION_MOVE, b.centerX(), b.centerY());
        touch(veld, MotionEvent.ACTION_UP, b.centerX(), b.centerY());
    }

    /** A finger on the screen at window coordinates, passed down the view's window (pager, scroll view) as a phone does. */
    static void touch(View view, int action, int x, int y) {
        // The down time and event time are 0 and the meta state is 0; obtain() takes the event
        // from a pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
