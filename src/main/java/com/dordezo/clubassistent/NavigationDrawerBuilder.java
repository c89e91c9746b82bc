/*
 * Builds the side navigation menu for any screen that extends GlobalMenuActivity, adding its
 * entries to the adapter in display order. Each entry gets a string key, a title, an icon, a LARGE
 * or SMALL size, and an action: an activity class, a prepared Intent, or a Runnable. Logout and
 * club selection use Runnables that ask for confirmation in a dialog first. After the menu is
 * built, a background thread counts new messages and, on the UI thread, adds that count to the
 * messages entry's title, found by its key.
 */
package com.dordezo.clubassistent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;

import com.dordezo.clubassistent.activities.ActiviteitenActivity;
import com.dordezo.clubassistent.activities.BerichtenActivity;
import com.dordezo.clubassistent.activities.ClubActivity;
import com.dordezo.clubassistent.activities.ClubSelectActivity;
import com.dordezo.clubassistent.activities.GlobalMenuActivity;
import com.dordezo.clubassistent.activities.GroepCategorieActivity;
import com.dordezo.clubassistent.activities.InfoActivity;
import com.dordezo.clubassistent.activities.LaatsteBeoordelingActivity;
import com.dordezo.clubassistent.activities.LogInActivity;
import com.dordezo.clubassistent.activities.OnderdelenActivity;
import com.dordezo.clubassistent.activities.RecordsLeeftijdsCategorieenActivity;
import com.dordezo.clubassistent.activities.StartActivity;
import com.dordezo.clubassistent.model.ClubApp;

/**
 * Fills the drawer adapter in display order: the fixed content pages, then login or logout, the
 * club, club selection (start page only) and about. Content pages are added as LARGE items, all
 * other items as SMALL.
 */
public class NavigationDrawerBuilder {

    public void onBuildNavigationDrawer(final NavigationAdapter adapter, final DrawerLayout navigation, final GlobalMenuActivity activity) {
        // voeg standaard items toe
        adapter.add("groepen", R.string.nav_groepen, R.drawable.groepen_icon, GroepCategorieActivity.class, NavigationAdapter.LARGE);
        adapter.add("prestaties", R.string.nav_prestaties, R.drawable.resultaten_icon, OnderdelenActivity.class, NavigationAdapter.LARGE);
        adapter.add("records", R.string.nav_records, R.drawable.records_icon, RecordsLeeftijdsCategorieenActivity.class, NavigationAdapter.LARGE);
        adapter.add("activiteiten", R.string.nav_activiteiten, R.drawable.activiteiten_icon, ActiviteitenActivity.class, NavigationAdapter.LARGE);
        // The key "berichten" is what the background thread at the end passes to setTitle to
        // change this item's title, so both strings must stay equal.
        adapter.add("berichten", R.string.nav_berichten, R.drawable.nieuws_icon, BerichtenActivity.class, NavigationAdapter.LARGE);
        adapter.add("beoordeling", R.string.title_activity_laatste_beoordeling, R.drawable.chart, LaatsteBeoordelingActivity.class, NavigationAdapter.LARGE);

        // voeg authenticatie gerelateerde items toe
        if (!SessionManager.getCurrentSession(activity).isLoggedIn()) {
            // toon login knop op navigatie
            Intent intent = new Intent(activity, LogInActivity.class);
            // LogInActivity receives the page to open after a successful login (StartActivity) and
            // the screen the user came from.
            intent.putExtra("toPage", StartActivity.class);
            intent.putExtra("fromPage", activity.getClass());
            // Unlike the other entries, this one takes a ready Intent, because the target activity
            // needs extras.
            adapter.add("login", R.string.nav_login, R.drawable.login, intent, NavigationAdapter.SMALL);
        } else {
            // toon logout knop op navigatie
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The dialog cannot be dismissed by tapping outside it, and "Nee" has no
                    // listener, so declining only closes the dialog.
                    new AlertDialog.Builder(activity)
                            .setTitle("Uitloggen")
                            .setMessage("Weet je zeker dat je wilt uitloggen?")
                            .setCancelable(false)
                            .setIcon(R.drawable.logout)
                            .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // logoutUser(true) clears the session and starts
                                    // StartActivity, so the drawer is closed first.
                                    navigation.closeDrawers();
                                    SessionManager.getCurrentSession(activity).logoutUser(true);
                                }
                            })
                            .setNegativeButton("Nee", null)
                            .show();
                }
            };
            // Whether login or logout is shown is decided once, when the drawer is built, from the
            // session's account check.
            adapter.add("logout", R.string.nav_logout, R.drawable.logout, r, NavigationAdapter.SMALL);
        }

        // voeg club gerelateerde items toe
        ClubApp clubApp = UserData.getClubApp(activity);
        // Until a club has been chosen there is no club data, so the club entry is left out.
        if (clubApp != null) {
            String name = clubApp.getName();
            // The club icon is a Bitmap, so it is wrapped in a Drawable with the activity's
            // resources so the adapter can show it.
            Drawable logo = new BitmapDrawable(activity.getResources(), clubApp.getIconBitmap(activity));
            adapter.add("club", name, logo, ClubActivity.class, NavigationAdapter.SMALL);
        }
        // voeg item voor clubselectie toe, alleen op de startpagina
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The Runnable is created on every screen, but it is only added to the menu on the
                // start page.
                new AlertDialog.Builder(activity)
                        .setTitle("Club selecteren")
                        .setMessage("Weet je zeker dat je een andere club wilt selecteren? Je wordt hierdoor uitgelogd als je bent ingelogd.")
                        .setCancelable(false)
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                navigation.closeDrawers();
                                Intent intent = new Intent(activity, ClubSelectActivity.class);
                                // ClubSelectActivity is given the launcher class as
                                // "startactivity", and the current screen is finished so it does
                                // not stay behind the selection screen.
                                intent.putExtra("startactivity", GlobalMenuActivity.getLauncherClass());
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        })
                        .setNegativeButton("Nee", null)
                        .show();
            }
        };
        // Club selection appears only on the start page.
        if (activity instanceof StartActivity) {
            adapter.add("club_select", R.string.nav_club_select, R.drawable.icon, r, NavigationAdapter.SMALL);
        }

        // voeg over knop toe
        adapter.add("about", R.string.nav_about, R.drawable.ic_action_about, InfoActivity.class, NavigationAdapter.SMALL);

        // haal aantal nieuwe berichten op in een nieuwe thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Before a club is chosen there is no club webservice to ask.
                if (UserData.getClubApp(activity) == null) return;
                // The count is fetched on this worker thread, not the UI thread. The activity
                // reference is kept by the thread until the call returns.
                final int berichtenNieuw = BerichtenActivity.getBerichtenNieuw(activity, false);
                final String berichtenTitle = activity.getResources().getString(R.string.nav_berichten);
                // With no new messages the title is left alone. With 3 new messages, the title
                // becomes the plain title followed by " (3)".
                if (berichtenNieuw > 0) {
                    final String newBerichtenTitle = berichtenTitle + " (" + berichtenNieuw + ")";
                    //Set title on UI thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setTitle("berichten", newBerichtenTitle);
                        }
                    });
                }
            }
        }).start();
    }

}
