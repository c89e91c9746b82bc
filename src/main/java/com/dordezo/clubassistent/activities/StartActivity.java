/*
 * Acts as the app's home screen. When needed it routes to club selection or to an account prompt;
 * otherwise it wires four image buttons to their sections and refreshes club data and new messages
 * in the background. onCreate first forwards to the package's launcher activity if this class is
 * not that activity, then sets up the button creator and launcher class, then takes one of three
 * paths. The button creator comes from a protected factory, so a subclass can replace the buttons.
 * onNewIntent handles a calendar-notification intent by offering to put the meeting in the
 * calendar.
 */
package com.dordezo.clubassistent.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.Webservice;
import com.dordezo.clubassistent.model.ClubApp;

public class StartActivity extends GlobalMenuActivity {

	/**
	 * Made by each start screen for itself, so it holds no screen that has gone. A start activity
	 * that is not the launcher hands on first, so the launcher's override is the one used.
	 */
	private StartActivityButtonCreator	startActivityButtonCreator	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_start);

		// A start activity that is not the app's launcher hands its intent on to the launcher, so
		// that the launcher's buttons and class are the ones kept.
		Intent launcherIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// getLaunchIntentForPackage may return null, and then this activity stays as the start
		// screen.
		if (launcherIntent != null
				&& !launcherIntent.getComponent().getClassName().equals(this.getClass().getName())) {
			// Copying the current intent keeps its extras, so a calendar notification still
			// reaches the launcher's onNewIntent call in onCreate.
			startActivity(new Intent(getIntent()).setComponent(launcherIntent.getComponent()));
			this.finish();
			// Returning here skips the rest of onCreate for this finishing instance.
			return;
		}

		if (startActivityButtonCreator == null) {
			// Filled through the overridable factory, so a subclass's buttons are the ones
			// created.
			startActivityButtonCreator = getStartActivityButtonCreator();
		}

		if (getLauncherClass() == null) {
			// Records this class as launcher class only when getLauncherClass returns null.
			setLauncherClass(this.getClass().getName());
		}

		if (UserData.getClubApp(this) == null) {
			// Without a chosen club, the club picker is told which start class to come back to,
			// and this screen closes.
			Intent clubIntent = new Intent(this, ClubSelectActivity.class);
			clubIntent.putExtra("startactivity", this.getClass().getName());
			startActivity(clubIntent);
			this.finish();
		}
		else if (!SessionManager.getCurrentSession(this).isLoggedIn() && !UserData.hasAskedForAccount(this)) {
			// Reached only with a club set: a user who is not logged in and has not yet been asked
			// is sent to the account prompt.
			Intent askForAccountIntent = new Intent(this, AskForAccountActivity.class);
			startActivity(askForAccountIntent);
			this.finish();
		}
		else {
			// Buttons
			Button btn1 = (Button) findViewById(R.id.startactivity_btn1);
			// Numbers 1 to 4 pick the section; a number outside that range leaves the button
			// unwired.
			startActivityButtonCreator.createButton(btn1, 1);

			Button btn2 = (Button) findViewById(R.id.startactivity_btn2);
			startActivityButtonCreator.createButton(btn2, 2);

			Button btn3 = (Button) findViewById(R.id.startactivity_btn3);
			startActivityButtonCreator.createButton(btn3, 3);

			Button btn4 = (Button) findViewById(R.id.startactivity_btn4);
			startActivityButtonCreator.createButton(btn4, 4);

			// The webservice and message calls run off the UI thread; only the menu refresh goes
			// back to it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The stored club's site, icon and icon bytes are sent along, and the answer
					// overwrites the stored ClubApp.
					final ClubApp clubApp = Webservice.getClub(Functions.getMainWebserviceUrl(StartActivity.this), UserData.getClubApp(
							StartActivity.this).getClubassistentSite(), UserData.getClubApp(StartActivity.this).getIcon(), UserData
							.getClubApp(StartActivity.this).getIconByteArray());
					UserData.saveClubApp(StartActivity.this, clubApp);

					// Haal de nieuwe berichten op
					BerichtenActivity.getBerichtenNieuw(StartActivity.this, true);

					// Menu invalidation must run on the UI thread, and it is posted only after the
					// club and messages are saved.
					StartActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							StartActivity.this.supportInvalidateOptionsMenu();
						}
					});
				};
			}).start();

			// A pushed meeting that opens a new start screen is asked about as on a running one;
			// not again when the screen is recreated.
			if (savedInstanceState == null) {
				onNewIntent(getIntent());
			}

		}
	}

	/**
	 * Subclasses override this to supply their own button set.
	 */
	protected StartActivityButtonCreator getStartActivityButtonCreator() {
		return new StartActivityButtonCreator();
	}

	public class StartActivityButtonCreator {

		protected StartActivityButtonCreator() {
		}

		/**
		 * Unknown numbers match no case and leave the button unchanged.
		 */
		protected void createButton(Button button, int nummer) {
			switch (nummer) {
			case 1:
				button.setBackgroundResource(R.drawable.groepen_button);

				setOnClickListener(button, GroepCategorieActivity.class, new Bundle());
				break;
			case 2:
				button.setBackgroundResource(R.drawable.resultaten_button);
				setOnClickListener(button, OnderdelenActivity.class, new Bundle());
				break;
			case 3:
				button.setBackgroundResource(R.drawable.records_button);
				setOnClickListener(button, RecordsLeeftijdsCategorieenActivity.class, new Bundle());
				break;
			case 4:
				button.setBackgroundResource(R.drawable.activiteiten_button);
				setOnClickListener(button, ActiviteitenActivity.class, new Bundle());
				break;
			}
		}
	}

	protected void setOnClickListener(View button, final Class<?> toPage, final Bundle extras) {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras are captured when the listener is wired and copied into a new intent
				// on every click.
				Intent intent = new Intent(StartActivity.this, toPage);
				intent.putExtras(extras);
				StartActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Also called directly from onCreate with the launch intent, so intents that are null or
		// carry no extras must be handled.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				CustomLog.i(extras.toString());
			}

			// A missing flag counts as false, so ordinary starts skip the dialog.
			if (intent.getBooleanExtra("calendar_notification", false)) {
				CustomLog.i("calendar notification");

				// Below ICE_CREAM_SANDWICH (API 14) the notification is only logged and no dialog
				// appears.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Vraag of de vergadering in de agenda moet worden gezet
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					// Not cancelable, so the user must choose Ja or Nee; Nee only closes the
					// dialog.
					alert.setTitle("Vergadering").setMessage("Wilt u deze vergadering in uw agenda inplannen?").setCancelable(false)
							.setPositiveButton("Ja", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									// The extras are read from the intent when Ja is pressed, not
									// when the dialog is built.
									SessionManager.getCurrentSession(StartActivity.this).handleCalendarEvent(intent.getExtras());
								}
							}).setNegativeButton("Nee", null);

					alert.show();
				}
			}
		}
	}

}
