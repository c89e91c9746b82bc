/*
 * Exercises the log-in screen against the stub club service, each test starting from a new install
 * with a club chosen. A right password creates one account and a session. A wrong one shows the
 * error and keeps the screen open. No network gives a toast without a dialog, and a club service
 * that returns no JSON shows the error and closes the progress dialog.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.model.ClubApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ClubTestRunner.class)
public class LogInActivityTest {

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    @Test
    public void rightPasswordMakesAnAccountOfTheAppsType() {
        Phone.logIn("speler1@club.nl", "speler123");

        // Accounts are looked up with the app's package name as account type, so only the app's
        // own accounts count.
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(1, accounts.length);
        assertEquals("speler1@club.nl", accounts[0].name);
        // The session holds the member's lid id, 2 for this player.
        assertEquals(2, SessionManager.getCurrentSession(RuntimeEnvironment.getApplication()).getLidId());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        TextView error = login.findViewById(R.id.login_error_text);
        Phone.submitLogIn(login, "speler1@club.nl", "fout");

        Phone.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(login.isFinishing());
        // Without a logged-in member the session reports a lid id of zero or below.
        assertTrue(SessionManager.getCurrentSession(login).getLidId() <= 0);
    }

    @Test
    public void loginWithoutConnectionSaysSoAndShowsNoDialog() {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity service report no connection.
        shadowOf(net).setActiveNetworkInfo(null);
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();

        assertEquals("Geen internet verbinding!", ShadowToast.getTextOfLatestToast());
        // Null here means the connection check ran before any progress dialog was built.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginTheClubServiceCannotAnswerShowsTheErrorAndClosesTheDialog() {
        ClubApp club = UserData.getClubApp(RuntimeEnvironment.getApplication());
        club.setDomain(club.getDomain() + "-weg"); // no club service there: an error reply, no JSON
        // Saving the changed club before the screen is built makes the log-in request go to that
        // domain.
        UserData.saveClubApp(RuntimeEnvironment.getApplication(), club);
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        TextView error = login.findViewById(R.id.login_error_text);
        Phone.submitLogIn(login, "speler1@club.nl", "speler123");

        Phone.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The progress dialog was shown for the request and must be closed once the failed reply
        // arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
