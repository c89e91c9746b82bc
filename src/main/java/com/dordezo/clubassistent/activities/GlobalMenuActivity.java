/*
 * Abstract base for screens with a left navigation drawer and an optional loading state. The
 * onCreate overloads run the base title setup first. init then places the subclass layout inside
 * the wrapper's content frame, and the drawer is wired up. Each onResume rebuilds the drawer
 * entries through a static builder taken from the AppManager. Every drawer change refreshes the
 * options menu, and onPrepareOptionsMenu then shows the logged-in user's name while the drawer is
 * visible and hides refresh. startLoading swaps the content for a loader and runs a subclass task,
 * which must end with a call to finishLoading.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.NavigationAdapter;
import com.dordezo.clubassistent.NavigationDrawerBuilder;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.UserData;

public abstract class GlobalMenuActivity extends GlobalLayoutActivity {
    private DrawerLayout navigation;
    private ListView navigationList;
    private NavigationListener navigationListener;
    private FrameLayout contentFrame;
    private FrameLayout loaderFrame;

    /**
     * Guards startLoading so a second loader isn't started while one runs.
     */
    private boolean loading = false;
    /**
     * Holds the screen title while the drawer shows the user's name; "" means nothing is held.
     */
    private String menuTitle = "";

    /**
     * The last DrawerLayout state reported by the drawer listener.
     */
    private int drawerState;

    private boolean menuShowsNavigation = true;

    /**
     * Static, so it is shared by all screens in the process.
     */
    private static String launcherClass;
    private static NavigationDrawerBuilder navigationBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, 0, 0);
    }

    /**
     * The int here is a layout id, not the title id it means in the base class, so these screens
     * get no title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, int layoutResID) {
        onCreate(savedInstanceState, layoutResID, 0);
    }

    protected void onCreate(Bundle savedInstanceState, int layoutResID, String title) {
        // The base setup runs first, so the action bar exists before the drawer toggle is
        // attached.
        super.onCreate(savedInstanceState, title);

        init(layoutResID);
        setupNavigationDrawer();
    }

    protected void onCreate(Bundle savedInstanceState, int layoutResID, int titleID) {
        super.onCreate(savedInstanceState, titleID);

        init(layoutResID);
        setupNavigationDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomLog.i("onResume " + getClass().getSimpleName());
        // A new adapter is built and filled on every resume.
        updateNavigationDrawer();
    }

    protected void menuShowsNavigation(boolean menuShowsNavigation) {
        this.menuShowsNavigation = menuShowsNavigation;
    }

    private void init(int layoutResID) {
        // The wrapper holds the drawer, the loader frame and the content frame; only a positive id
        // adds a subclass layout.
        setContentView(R.layout.activity_wrapper);

        loaderFrame = (FrameLayout) findViewById(R.id.content_loading_frame);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        if (layoutResID > 0) {
            View view = getLayoutInflater().inflate(layoutResID, null);
            contentFrame.addView(view);
        }

        Functions.Connection(this, true);

        // UserData.init runs only while getFirstTime reports true.
        if (UserData.getFirstTime()) {
            UserData.init(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = true;

        // The menu key toggles the drawer on key up; with menuShowsNavigation off, it goes to the
        // base class like any other key.
        if(menuShowsNavigation && keyCode == KeyEvent.KEYCODE_MENU) {
            if(navigation.isDrawerVisible(Gravity.LEFT)) {
                navigation.closeDrawer(Gravity.LEFT);
            } else {
                navigation.openDrawer(Gravity.LEFT);
            }
        }
        else {
            consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
    }

    /**
     * Returning null means there is no loading, and onCreateOptionsMenu then removes the refresh
     * item. An AsyncTask can execute only once, so a new task is needed for each call.
     */
    protected AsyncTask<Boolean, Void, Void> getContentLoader() {
        return null;
    }

    protected void startLoading(boolean forceDownload) {
        // While loading is true, further calls are ignored. If the task is null, the loader frame
        // stays visible and loading stays true until finishLoading is called.
        if (!loading) {
            loading = true;
            contentFrame.setVisibility(View.GONE);
            loaderFrame.setVisibility(View.VISIBLE);

            AsyncTask<Boolean, Void, Void> contentLoader = getContentLoader();
            if (contentLoader != null) {
                contentLoader.execute(forceDownload);
            }
        }
    }

    /**
     * Touches views, so it must run on the UI thread, for example from the task's onPostExecute.
     */
    protected void finishLoading() {
        loaderFrame.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
        loading = false;
    }

    protected boolean isLoading() {
        return loading;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.global_menu, menu);

        if (getContentLoader() == null){
            menu.removeItem(R.id.menu_refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected boolean navigationDrawerVisible() {
        boolean drawerOpen = navigation.isDrawerOpen(navigationList);
        // Dragging and settling count as visible, so the title and the refresh item switch as soon
        // as the drawer starts to move.
        return (drawerState == DrawerLayout.STATE_DRAGGING || drawerState == DrawerLayout.STATE_SETTLING || drawerOpen);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean visible = navigationDrawerVisible();

        // For example, with title "Agenda" and the drawer opening, menuTitle becomes "Agenda" and
        // the bar shows the user's "naam". Once the drawer closes, "Agenda" comes back and
        // menuTitle is emptied. A logged-out user always gets the held title back.
        if (SessionManager.getCurrentSession(this).isLoggedIn()) {
            if (visible) {
                if (menuTitle.equals("")) {
                    menuTitle = getActionBarTitle();
                }
                setActionBarTitle(SessionManager.getCurrentSession(this).getUserDetails().get("naam"));
            } else {
                if (!menuTitle.equals("")) {
                    setActionBarTitle(menuTitle);
                }
                menuTitle = "";
            }
        } else {
            if (!menuTitle.equals("")) {
                setActionBarTitle(menuTitle);
            }
            menuTitle = "";
        }

        // Hide the refresh item while the drawer is visible
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            // Refresh shows only with the drawer hidden and hasRefresh true.
            refreshItem.setVisible(!visible && hasRefresh());
        }
        // Called on every menu preparation, not only when visibility actually changes.
        onNavigationVisibilityChange(visible);

        return super.onPrepareOptionsMenu(menu);
    }

    public void onNavigationVisibilityChange(boolean visible) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (navigationListener != null) {
            // Run after state restore, so the toggle icon matches the drawer's restored open
            // state.
            navigationListener.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigationListener.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toggle gets the first look and takes the home button while its drawer indicator is
        // on. Refresh reloads with a forced download only when Connection reports true, and counts
        // as handled either way.
        if (!navigationListener.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_refresh) {
                if (Functions.Connection(this, true)) {
                    startLoading(true);
                }
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Needs the wrapper layout from init, since the drawer and its list are looked up in it.
     */
    private void setupNavigationDrawer() {
        CustomLog.i("setupNavigationDrawer");
        navigation = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationListener = new NavigationListener(navigation);
        navigation.setDrawerListener(navigationListener);

        navigationList = (ListView) findViewById(R.id.left_drawer);
        navigationList.setOnItemClickListener(new NavigationClickListener());
    }

    private void updateNavigationDrawer() {
        NavigationAdapter adapter = new NavigationAdapter(this);
        navigationList.setAdapter(adapter);

        // The builder is static; the first screen of the process creates it, also one opened
        // from a notification before any StartActivity ran.
        if (navigationBuilder == null) {
            // Created once through the AppManager and then kept for the whole process.
            navigationBuilder = getAppManager().getNavigationDrawerBuilder();
        }
        navigationBuilder.onBuildNavigationDrawer(adapter, navigation, this);
    }

    protected static void setLauncherClass(String launcherClass) {
        GlobalMenuActivity.launcherClass = launcherClass;
    }

    public static String getLauncherClass() {
        return launcherClass;
    }

    /**
     * Subclasses can return false to hide refresh even when they have a content loader.
     */
    protected boolean hasRefresh() {
        return true;
    }

    protected NavigationDrawerBuilder getNavigationDrawerBuilder() {
        return navigationBuilder;
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();

        // With fragments on the stack, the drawer indicator is turned off. The toggle then lets
        // the home button through to the base class, whose onBackPressed pops a fragment.
        boolean showArrow = getSupportFragmentManager().getBackStackEntryCount() == 0;
        navigationListener.setDrawerIndicatorEnabled(showArrow);
    }

    /**
     * Each open, close and state change invalidates the options menu, so onPrepareOptionsMenu runs
     * again with the new drawer state.
     */
    private class NavigationListener extends ActionBarDrawerToggle {

        public NavigationListener(DrawerLayout layout) {
            // The two ids are the home button's spoken texts while the drawer is closed and open.
            super(GlobalMenuActivity.this, layout, R.string.nav_drawer_open, R.string.nav_drawer_close);
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            // Stored before the invalidate so navigationDrawerVisible reads the new state.
            drawerState = newState;
            supportInvalidateOptionsMenu();
        }
    }

    private class NavigationClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The entry's action is kept in its view tag. An Intent opens a screen and a Runnable
            // is run in place; any other tag does nothing.
            Object tag = view.getTag();

            if (tag instanceof Intent) {
                // Every fragment is popped before leaving. setFlags replaces any flags already on
                // the tag's intent, so a running screen of that class is brought back and those
                // above it are removed.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                navigation.closeDrawers();
                Intent intent = (Intent) tag;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (tag instanceof Runnable) {
                Runnable runnable = (Runnable) view.getTag();
                // The drawer stays open, unless the runnable closes it itself.
                runnable.run();
            }
        }
    }
}
