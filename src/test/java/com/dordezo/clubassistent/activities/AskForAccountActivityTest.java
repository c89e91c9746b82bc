/*
 * A Robolectric test of adding an account through the app's own authenticator, from the first
 * start's "Lid" choice to a finished login. The test stands in for the system: it finds the
 * authenticator service by intent, checks its meta-data, binds it and calls addAccount. A response
 * stub keeps the latest result bundle in a one-element array. That bundle first supplies the login
 * screen's intent and, once the login has finished, the account name.
 */
package com.dordezo.clubassistent.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.dordezo.clubassistent.ClubTestRunner;
import com.dordezo.clubassistent.Phone;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.auth.AuthenticatationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ClubTestRunner.class)
public class AskForAccountActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.newInstall();
        Phone.chooseClub();
    }

    /**
     * "Lid" asks AccountManager to add an account of the app's type. Robolectric's AccountManager does not bind
     * an app's authenticator, so the system's part is played here: find the service for that account type,
     * bind it, ask it to add an account and start the intent it hands back.
     */
    @Test
    public void lidLogsInThroughTheAppsAuthenticator() throws Exception {
        // With a club chosen but no account, the start screen opens AskForAccountActivity.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AskForAccountActivity ask = Robolectric.buildActivity(AskForAccountActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ask.findViewById(R.id.buttonLid).performClick();

        // Limited to the app's package, so only its own authenticator can match.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // The first matching service, with its meta-data loaded, which points at the authenticator
        // XML.
        ServiceInfo service = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = service.loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
        while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
        // The account type must be the package name, the type that the account counts in these
        // tests look up.
        assertEquals(app.getPackageName(), xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
        assertEquals(AuthenticatationService.class.getName(), service.name);
        // The authenticator's binder checks its caller for this permission before it handles a
        // call.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // A one-element array, so that the anonymous response can store the result it receives.
        Bundle[] answer = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answer[0] = result;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                // Any error from the authenticator fails the test with its message.
                throw new AssertionError(message);
            }
        };
        // The service's binder, wrapped as the interface, is asked to add an account of the app's
        // type, with no token type, no features and empty options.
        IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticatationService.class, bind).create().get()
                .onBind(bind)).addAccount(response, app.getPackageName(), null, null, new Bundle());

        LogInActivity login = Robolectric.buildActivity(LogInActivity.class,
                (Intent) answer[0].getParcelable(AccountManager.KEY_INTENT)).setup().get();
        Phone.submitLogIn(login, "speler1@club.nl", "speler123");
        // The login screen finishes after a successful login, and only then are the results read.
        Phone.waitFor(login::isFinishing);

        assertEquals("speler1@club.nl", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        // Exactly one account of the app's type after the login.
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getPackageName()).length);
        assertEquals(StartActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
