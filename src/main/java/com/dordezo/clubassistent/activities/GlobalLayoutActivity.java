/*
 * Base activity that sets up the support action bar for every screen: its title, the up button and
 * the linked club's look. The onCreate overloads all lead to the String version. That version
 * reads and removes the "with_back" extra, restores the flag from saved state, loads the saved
 * club and sets the title. onStart then applies the club's logo, header colour and name, or the
 * default colour and app name. Back and the home button both go through onBackPressed, which
 * finishes, pops a fragment or starts the parent screen. The AppManager is created lazily from a
 * class name in the resources and shared by all screens.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import com.dordezo.clubassistent.AppManager;
import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.model.ClubApp;

import java.lang.reflect.InvocationTargetException;

public class GlobalLayoutActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    private ActionBar actionBar;
    /**
     * Static, so it is created once per process and shared by every screen.
     */
    private static AppManager appManager;
    /**
     * An empty string means no title was set; setActionBarTitle only fills it while it is empty.
     */
    private String activityTitle = "";
    private boolean showClubActionBar = true;
    /**
     * False for screens started through startActivityWithBack, whose back then just finishes.
     */
    private boolean shouldNavigateUp = true;
    private ClubApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, 0);
    }

    protected void onCreate(Bundle savedInstanceState, int titleID) {
        String title = "";
        // Only positive ids are looked up; 0 gives an empty title, which onStart replaces with the
        // club name.
        if (titleID > 0) {
            title = getResources().getString(titleID);
        }
        onCreate(savedInstanceState, title);
    }

    protected void onCreate(Bundle savedInstanceState, String title) {
        super.onCreate(savedInstanceState);
        CustomLog.i("onCreate " + getClass().getSimpleName());

        Intent intent = getIntent();
        // The "with_back" extra is set by startActivityWithBack. It is removed so that later reads
        // of the same intent see the default; a recreated screen takes it from its saved state.
        shouldNavigateUp = !intent.getBooleanExtra("with_back", false);
        intent.removeExtra("with_back");
        if (savedInstanceState != null) {
            shouldNavigateUp = savedInstanceState.getBoolean("should_navigate_up", shouldNavigateUp);
        }
        activityTitle = title;
        // Read once at creation, so this screen doesn't see a club saved later.
        app = UserData.getClubApp(this);

        actionBar = getSupportActionBar();
        setActionBarTitle(title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Lets changes to the fragment back stack reach updateActionBar.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept in the saved state because the extra was removed from the intent and can't be read
        // again.
        outState.putBoolean("should_navigate_up", shouldNavigateUp);
    }

    /**
     * Loads the class named in R.string.app_manager_class and calls its no-argument constructor.
     * Any of the caught failures only prints a stack trace and falls back to a plain AppManager.
     * The result is stored statically, so the lookup runs once per process.
     */
    public AppManager getAppManager() {
        if (appManager == null) {
            String className = getResources().getString(R.string.app_manager_class);
            try {
                appManager = (AppManager) Class.forName(className).getConstructor().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (appManager == null) {
                appManager = new AppManager();
            }
        }

        return appManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        CustomLog.i("onStart " + getClass().getSimpleName());

        // Club styling only applies when it wasn't turned off and a club is saved.
        if (showClubActionBar && app != null) {
            Drawable logo = new BitmapDrawable(getResources(), app.getIconBitmap(this));
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(logo);
            actionBar.setBackgroundDrawable(new ColorDrawable(app.getHeaderColor()));

            String name = app.getName();
            // When no title was given, the club name is shown. Setting the field back to "" undoes
            // the copy that setActionBarTitle makes, so the title still counts as unset and each
            // onStart shows the club name again.
            if (activityTitle.equals("")) {
                setActionBarTitle(name);
                activityTitle = "";
            }

            // The screen name drops the "activities." prefix, so "activities.ClubSelectActivity"
            // is sent as "ClubSelectActivity".
            CustomGoogleAnalytics.sendView(this, getLocalClassName().replace("activities.", ""));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF20409A")));
            setActionBarTitle(getResources().getString(R.string.app_name));
        }
    }

    /**
     * The first non-empty title sticks in activityTitle. The leading space pads the text away from
     * the logo, and when a club is saved the whole text takes its header text colour.
     */
    public void setActionBarTitle(String title) {
        if (activityTitle == null || activityTitle.equals("")) {
            activityTitle = title;
        }

        SpannableStringBuilder name = new SpannableStringBuilder(" " + title);

        if (app != null) {
            int color = app.getHeaderTextColor();
            name.setSpan(
                    new ForegroundColorSpan(color),
                    0,
                    name.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        actionBar.setTitle(name);
    }

    public String getActionBarTitle() {
        String title = actionBar.getTitle().toString();
        // The trim removes the leading space that setActionBarTitle adds.
        return title.trim();
    }

    @Override
    public void onBackStackChanged() {
        updateActionBar();
    }

    @Override
    public void onBackPressed() {
        // Screens marked "with_back" just finish. Otherwise, open fragments are popped one by one
        // first, and only with an empty stack is the parent screen used. A task that must be
        // recreated gets its parent stack built, and otherwise finishing returns to the screen
        // below.
        if (!shouldNavigateUp) {
            finish();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The home button takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Empty hook run on each back stack change; subclasses override it to adjust the bar.
     */
    public void updateActionBar() {

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void setShowClubActionBar(boolean showClubActionBar) {
        this.showClubActionBar = showClubActionBar;
    }

    /**
     * Marks the target screen so that its back finishes and returns here instead of opening its
     * declared parent.
     */
    public void startActivityWithBack(Intent intent) {
        intent.putExtra("with_back", true);
        startActivity(intent);
    }

}
