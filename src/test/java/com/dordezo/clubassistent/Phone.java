package com.dordezo.clubassistent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordezo.clubassistent.activities.BerichtenActivity;
import com.dordezo.clubassistent.activities.GlobalLayoutActivity;
import com.dordezo.clubassistent.activities.GlobalMenuActivity;
import com.dordezo.clubassistent.activities.LogInActivity;
import com.dordezo.clubassistent.activities.StartActivity;
import com.dordezo.clubassistent.fragments.StandenFragment;
import com.dordezo.clubassistent.model.ClubApp;
import com.dordezo.clubassistent.storage.DataController;
import com.dordezo.clubassistent.storage.DatabaseHelper;
import com.dordezo.clubassistent.storage.FreshDataHelper;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StoredModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import clubstub.StubServer;

/** The tests' phone: a new install against the stub web service, the app's threads, the screen's texts. */
public final class Phone {

    private Phone() {
    }

    /** The stub web service from its seed, and the app as just installed: no static state of an earlier test. */
    public static void newInstall() {
        StubServer.start();
        StubServer.reset();
        clear(UserData.class, "settings", "berichten", "berichten_seen", "clubs", "wedstrijd_types",
                "onderdeelCategorieen", "onderdelen", "groepCategorieen", "groepen", "expandedGroepen", "records",
                "queries", "activiteiten", "clubApp", "askedForAccount", "leeftijdsCategorieen");
        clear(DatabaseHelper.class, "instance");
        clear(FreshDataHelper.class, "instance");
        clear(SQLiteHelper.class, "upgradedTables");
        clear(DataController.class, "controllers");
        clear(StoredModel.class, "cachedModels");
        clear(StartActivity.class, "startActivityButtonCreator");
        clear(GlobalLayoutActivity.class, "appManager");
        clear(GlobalMenuActivity.class, "launcherClass", "navigationBuilder");
        clear(SessionManager.class, "currentSession");
        clear(StandenFragment.class, "columns");
        set(BerichtenActivity.class, "berichtenNieuw", 0);
    }

    /** A club of the app's type chosen from the stub's list, as ClubSelectActivity saves it. */
    public static ClubApp chooseClub() {
        Context context = RuntimeEnvironment.getApplication();
        String type = context.getString(R.string.app_type);
        ClubApp club = Webservice.getClubs(context.getString(R.string.webservice_main_url), type).get(0);
        UserData.saveClubApp(context, club);
        return club;
    }

    /** Logs in through LogInActivity as a member does; the stub must accept the password. */
    public static void logIn(String email, String password) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.EmailEditText)).setText(email);
        ((TextView) login.findViewById(R.id.WachtwoordEditText)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the stub. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text shown in the activity's window, joined by newlines. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static void clear(Class<?> type, String... names) {
        for (String name : names) {
            Object value = get(type, name);
            if (value instanceof Collection) ((Collection<?>) value).clear();
            else if (value instanceof Map) ((Map<?, ?>) value).clear();
            else set(type, name, null);
        }
    }

    private static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
