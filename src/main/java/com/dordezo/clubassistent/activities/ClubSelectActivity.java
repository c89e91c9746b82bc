/*
 * Shows the clubs fetched from a web service and stores the one the user taps as the linked club.
 * onCreate checks for a connection and starts a worker thread that fetches the list. The worker
 * then queues row building on the UI thread, and each row gets a click handler. Picking a club
 * that differs from the saved one logs out and wipes the local database and user data before the
 * new club is saved. Whenever a club is newly linked, a dialog offers a home-screen shortcut.
 * Every path ends in goToStartActivity, and without a connection the screen just closes.
 */
package com.dordezo.clubassistent.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.Webservice;
import com.dordezo.clubassistent.model.ClubApp;
import com.dordezo.clubassistent.storage.DatabaseHelper;

import java.util.ArrayList;

public class ClubSelectActivity extends GlobalLayoutActivity {
    private LinearLayout llClubApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before onStart runs, so the base class shows the default blue bar and the app name
        // here instead of a club's logo and colours.
        setShowClubActionBar(false);
        setContentView(R.layout.clubselectactivity);

        // Undoes the up button that the base onCreate enabled, so this screen shows no back arrow.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        LinearLayout rlBox = (LinearLayout)findViewById(R.id.box);
        rlBox.setBackgroundColor(Color.parseColor("#eeeeee"));

        TextView tvClubs = (TextView)findViewById(R.id.clubselectactivity_txtLblClubs);
        tvClubs.setBackgroundColor(Color.parseColor("#20409a"));
        tvClubs.setTextColor(Color.parseColor("#ffffff"));

        if (Functions.Connection(this, false)){
            // Stays on screen while the worker thread fetches the list.
            final ProgressDialog pgd = ProgressDialog.show(this, null, "Clubs worden opgehaald");

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The network call runs on the worker thread, so the main thread stays free;
                    // the URL and the app type come from Functions and the string resources.
                    final ArrayList<ClubApp> clubApps = Webservice.getClubs(Functions.getMainWebserviceUrl(ClubSelectActivity.this), getResources().getString(R.string.app_type));
                    // Views may only be changed on the UI thread, so building the rows is posted
                    // there.
                    ClubSelectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llClubApps = (LinearLayout) findViewById(R.id.clubselectactivity_llClubs);
                            for (int c = 0; c < clubApps.size(); c++) {
                                // The loop variable c changes, so this final copy lets each click
                                // listener keep the index of its own row.
                                final int clubIndex = c;
                                LayoutInflater inflater = getLayoutInflater();
                                // Inflated without a parent; the row is attached to llClubApps at
                                // the end of the loop body.
                                RelativeLayout rlClubApp = (RelativeLayout) inflater.inflate(R.layout.clubselectactivity_club, null);
                                TextView tvClubNaam = (TextView) rlClubApp.findViewById(R.id.ClubName);
                                tvClubNaam.setText(clubApps.get(c).getName());
                                // A club without an icon keeps the layout's default image.
                                if (clubApps.get(c).getIcon() != null) {
                                    ImageView ivIcon = (ImageView) rlClubApp.findViewById(R.id.Icon);
                                    ivIcon.setImageBitmap(clubApps.get(c).getIconBitmap(ClubSelectActivity.this));
                                }
                                rlClubApp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Becomes true whenever a club is newly linked: either
                                        // none was saved yet, or the tapped club differs from the
                                        // saved one.
                                        boolean shortcut = false;
                                        // Two clubs count as the same only when both domain and
                                        // name match; tapping the already linked club keeps the
                                        // session and the data.
                                        if(UserData.getClubApp(ClubSelectActivity.this) != null){
                                            //Wanneer er een andere app wordt gekoppeld moet de oude verwijderd worden.
                                            if(!UserData.getClubApp(ClubSelectActivity.this).getDomain().equals(clubApps.get(clubIndex).getDomain()) || !UserData.getClubApp(ClubSelectActivity.this).getName().equals(clubApps.get(clubIndex).getName())){
                                                shortcut = true;
                                                //Log uit.
                                                SessionManager.getCurrentSession(ClubSelectActivity.this).logoutUser(false);
                                                // Runs after the logout, so that nothing stored for
                                                // the old club is left when the new one is saved.
                                                DatabaseHelper.truncate(ClubSelectActivity.this);
                                                UserData.clearData(ClubSelectActivity.this);
                                            }
                                        }
                                        else {
                                            //Er is nog geen gekoppelde app.
                                            shortcut = true;
                                        }
                                        // Saved in every case, even for the same club, and before
                                        // the dialog, because the dialog icon and createShortcut
                                        // read the club back from UserData.
                                        UserData.saveClubApp(ClubSelectActivity.this, clubApps.get(clubIndex));
                                        if(shortcut){
                                            CustomLog.d("1");
                                            // The dialog can't be cancelled, so one of the two
                                            // buttons must be chosen, and both lead on to
                                            // StartActivity.
                                            new AlertDialog.Builder(ClubSelectActivity.this)
                                                    .setTitle("Snelkoppeling")
                                                    .setMessage("Wil je een snelkoppeling maken op je homescreen?")
                                                    .setCancelable(false)
                                                    .setIcon(new BitmapDrawable(null, UserData.getClubApp(ClubSelectActivity.this).getIconBitmap(ClubSelectActivity.this)))
                                                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // The shortcut's target class name comes from the
                                                            // "startactivity" extra of the intent that opened
                                                            // this screen.
                                                            createShortcut(getIntent().getExtras().getString("startactivity"));
                                                            goToStartActivity();
                                                            CustomGoogleAnalytics.trackEvent(ClubSelectActivity.this, "ClubSelect", "Geselecteerd", "Snelkoppeling");
                                                        }
                                                    })
                                                    .setNegativeButton("Nee", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            goToStartActivity();
                                                            CustomGoogleAnalytics.trackEvent(ClubSelectActivity.this, "ClubSelect", "Geselecteerd", "Geen snelkoppeling");
                                                        }
                                                    }).show();
                                        }
                                        else {
                                            goToStartActivity();
                                        }
                                    }
                                });
                                llClubApps.addView(rlClubApp);
                            }
                        }
                    });

                    // Runs on the worker thread once the fetch has returned and the row building
                    // has been queued.
                    pgd.dismiss();
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
        }
        else{
            // With no connection, the screen closes straight after the message.
            Toast.makeText(this, "Je hebt geeen internet verbinding.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Finishing after the start means back from StartActivity doesn't return to this list.
     */
    public void goToStartActivity() {
        CustomLog.d("goToStartActivity");
        Intent startIntent = new Intent(ClubSelectActivity.this, StartActivity.class);
        startActivity(startIntent);
        finish();
    }

    /**
     * Builds a launch intent for the named class in this package, then wraps it with the saved
     * club's name and icon in the launcher's install-shortcut broadcast. It reads the club from
     * UserData, so it must run after saveClubApp.
     */
    public void createShortcut(String launcherName) {
        CustomLog.i("Creating shortcut with laucher " + launcherName);
        Intent myLauncherIntent = new Intent();
        myLauncherIntent.setAction(Intent.ACTION_VIEW);
        myLauncherIntent.setClassName(this, launcherName);
        myLauncherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myLauncherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myLauncherIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, UserData.getClubApp(this).getName());
        // Asks the launcher not to add a second shortcut when one with this name already exists.
        shortcutIntent.putExtra("duplicate", false);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, UserData.getClubApp(this).getIconBitmap(this));
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(shortcutIntent);
    }

    /**
     * Because back is handled here with a plain finish, the parent navigation in
     * GlobalLayoutActivity.onBackPressed is not reached through this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean result = true;

        // The menu key is reported as not handled, back closes the screen, and every other key,
        // such as volume, goes to super.
        if (keyCode == KeyEvent.KEYCODE_MENU){
            result = false;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        else {
            result = super.onKeyDown(keyCode, e);
        }

        return result;
    }
}
