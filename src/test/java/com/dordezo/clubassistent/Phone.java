package com.dordezo.clubassistent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordezo.clubassistent.activities.BerichtenActivity;
import com.dordezo.clubassistent.activities.GlobalLayoutActivity;
import com.dordezo.clubassistent.activities.GlobalMenuActivity;
import com.dordezo.clubassistent.activities.LogInActivity;
import com.dordezo.clubassistent.fragments.StandenFragment;
import com.dordezo.clubassistent.model.ClubApp;
import com.dordezo.clubassistent.storage.DataController;
import com.dordezo.clubassistent.storage.DatabaseHelper;
import com.dordezo.clubassistent.storage.FreshDataHelper;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StoredModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import clubstub.StubServer;

/** The tests' phone: a new install against the stub web service, the app's threads, the screen's texts. */
public final class Phone {

    private Phone() {
    }

    /** The stub web service from its seed, and the app as just installed: no static state of an earlier test. */
    public static void newInstall() {
        awaitAppThreads();
        // what those threads left for the main thread runs while their state is still there
        shadowOf(Looper.getMainLooper()).idle();
        awaitAppThreads();
        refuseNetworkOnMainThread();
        StubServer.start();
        StubServer.reset();
        clear(UserData.class, "settings", "berichten", "berichten_seen", "clubs",
                "onderdeelCategorieen", "onderdelen", "groepCategorieen", "groepen", "expandedGroepen", "records",
                "queries", "activiteiten", "clubApp", "askedForAccount", "leeftijdsCategorieen");
        clear(DatabaseHelper.class, "instance");
        clear(FreshDataHelper.class, "instance");
        clear(SQLiteHelper.class, "upgradedTables");
        clear(DataController.class, "controllers");
        clear(StoredModel.class, "cachedModels");
        clear(GlobalLayoutActivity.class, "appManager");
        clear(GlobalMenuActivity.class, "launcherClass", "navigationBuilder");
        clear(SessionManager.class, "currentSession");
        set(StandenFragment.class, "columns", null); // built lazily when null: an emptied map would stay without columns
        set(BerichtenActivity.class, "berichtenNieuw", 0);
        set(UserData.class, "wedstrijd_types", null); // loaded only when null: an emptied list would stay empty
        // As the first screen of a new process does; a thread left by an earlier test may fill the settings first,
        // and then no screen would load the prestatie queue.
        UserData.init(RuntimeEnvironment.getApplication());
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
        submitLogIn(login, email, password);
        waitFor(login::isFinishing);
    }

    /** Fills in the login form of the given screen and taps its button, as a member does. */
    public static void submitLogIn(LogInActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.EmailEditText)).setText(email);
        ((TextView) login.findViewById(R.id.WachtwoordEditText)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The app's launcher screen, as shown once a club is chosen (a member not logged in was asked for an account). */
    public static GlobalMenuActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        UserData.setAskedForAccount(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(GlobalMenuActivity.class), launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the drawer item whose title starts with the text; returns the intent it started (null for a dialog). */
    public static Intent drawer(GlobalMenuActivity activity, String title) {
        ListView list = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (((TextView) item.findViewById(R.id.nav_item)).getText().toString().startsWith(title)) {
                list.performItemClick(item, i, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer item " + title);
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

    /** The stub's live rows of a table (StubServer.table), copied into this sandbox's org.json classes. */
    public static JSONArray table(String name) {
        while (true) {
            try {
                return new JSONArray(String.valueOf(StubServer.class.getMethod("table", String.class).invoke(null, name)));
            } catch (ConcurrentModificationException e) {
                // the stub changed the table while it was copied: copy again
            } catch (ReflectiveOperationException | JSONException e) {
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

    /** As Android does for an app that targets SDK 11 and up: the app's code may not connect on the main thread. */
    private static void refuseNetworkOnMainThread() {
        Thread main = Looper.getMainLooper().getThread();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Thread.currentThread() == main) {
                    // the framework ran the app's code: a lifecycle call, a click, a message; the test's own calls may connect
                    for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                        if (frame.getClassName().startsWith("android.")) throw new NetworkOnMainThreadException();
                    }
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Lets the app's threads of an earlier test end first, so that none writes into this test's state. */
    private static void awaitAppThreads() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && appThreadRunning()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.dordezo.clubassistent.")) return true;
            }
        }
        return false;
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
