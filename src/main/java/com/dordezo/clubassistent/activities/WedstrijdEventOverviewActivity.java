/*
 * Shows one match as a timeline of events, with a home/away header, the score and a lineup view,
 * and lets trainers add and delete events. onCreate reads the match id and starts loading.
 * EventsLoader then fetches the match and everything tied to it in the background, attaches those
 * parts to the match, and builds the table and lineup on the UI thread. onResume, deletes and the
 * start-period dialog each do their storage work on a plain worker thread and update views through
 * runOnUiThread. The fields wedstrijd, speeltijd, team and opstelling are filled by the loader,
 * and the row-building code reads them, so building rows assumes loading has finished.
 */
package com.dordezo.clubassistent.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.OpstellingView;
import com.dordezo.clubassistent.layout.StartPeriodeDialog;
import com.dordezo.clubassistent.layout.styles.LayoutStyle;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.Speeltijd;
import com.dordezo.clubassistent.model.Wedstrijd;
import com.dordezo.clubassistent.model.WedstrijdAfwezige;
import com.dordezo.clubassistent.model.WedstrijdEvent;
import com.dordezo.clubassistent.model.WedstrijdEventType;
import com.dordezo.clubassistent.model.WedstrijdGastspeler;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class WedstrijdEventOverviewActivity extends GlobalMenuActivity {
	/**
	 * Item id of the reset entry added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_RESET = 100;
	/**
	 * Spacer rules for the top margin of each row: minutes since the previous shown event times
	 * SPACER_MULTIPLIER, clamped to MIN_SPACER_SIZE..MAX_SPACER_SIZE. A 10-minute gap gives 40. A
	 * 40-minute gap gives 160, which is capped to 150 and shows the row's spacer text. A 0-minute
	 * gap gives 0, which is raised to 4.
	 */
	private static final int MIN_SPACER_SIZE = 4;
	private static final int SPACER_MULTIPLIER = 4;
	private static final int MAX_SPACER_SIZE = 150;
	
	/**
	 * wedstrijdId comes from the "wedstrijdId" intent extra and defaults to 0. teamId is only set
	 * by the loader.
	 */
	private int					wedstrijdId, teamId;
	private Wedstrijd			wedstrijd;
	private Groep				team;
	private TableLayout			tlEvents;
	private Speeltijd			speeltijd;
	private OpstellingView 		opstView;
	private Opstelling 			opstelling;
	public ProgressDialog 		pgd;
	protected ArrayList<Groep>	teams;
	/**
	 * Assigned in createEventsHeader. DeleteEventCallable later writes the recalculated score into
	 * it, so the header must be built before any row can be deleted.
	 */
	private TextView			tvStand;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.wedstrijdinfoactivity, "Wedstrijd informatie");
		wedstrijdId = getIntent().getIntExtra("wedstrijdId", 0);
		tlEvents = (TableLayout) findViewById(R.id.wedstrijdinfoactivity_tlWedstrijdInfo);
		opstView = (OpstellingView) findViewById(R.id.opstelling_view);
		startLoading(false);
	}
	
	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new EventsLoader();
	}

	private class EventsLoader extends AsyncTask<Boolean, Void, Void>{
		@Override
		protected Void doInBackground(final Boolean ... params){
			// params[0] must be supplied. It is passed as the force flag to every fetch below.
			final boolean force = params[0];
			
			wedstrijd = Wedstrijd.get(WedstrijdEventOverviewActivity.this, Wedstrijd.class, wedstrijdId, force);
			// The fetches run in this order because each one needs an id from the match fetched
			// first.
			speeltijd = Speeltijd.get(WedstrijdEventOverviewActivity.this, Speeltijd.class, wedstrijd.getSpeeltijdId(), force);
			teamId = wedstrijd.getTeamId();
			team = Groep.get(WedstrijdEventOverviewActivity.this, Groep.class, teamId, force);
			final ArrayList<WedstrijdAfwezige> afwezigen = WedstrijdAfwezige.getAfwezigenByWedstrijd(
					WedstrijdEventOverviewActivity.this, force, wedstrijd);
			final ArrayList<WedstrijdGastspeler> gastspelers = WedstrijdGastspeler.getGastspelersByWedstrijd(
					WedstrijdEventOverviewActivity.this, force, wedstrijd);
			final ArrayList<GroepLid> leden = team.getGroepLeden(WedstrijdEventOverviewActivity.this, force);
			// The return value is not kept; only the call itself matters here.
			Opstelling.getBasisOpstellingenPerGroep(WedstrijdEventOverviewActivity.this, force, team);
			opstelling = Opstelling.get(WedstrijdEventOverviewActivity.this, Opstelling.class, wedstrijd.getOpstellingId(), force);
			wedstrijd.loadEvents(WedstrijdEventOverviewActivity.this, force);
			// If any event comes back with a blank type name, event types are refetched with force
			// true and the events are loaded again. The break makes this happen at most once per
			// load.
			for (WedstrijdEvent event : wedstrijd.getEvents()) {
				WedstrijdEventType type = event.getType();
				if (type.getNaam().equals("")) {
					WedstrijdEventType.getAll(WedstrijdEventOverviewActivity.this, true);
					wedstrijd.loadEvents(WedstrijdEventOverviewActivity.this, force);
					break;
				}
			}
			// Hands the loaded parts to wedstrijd, whose getters are read later on the UI thread.
			wedstrijd.setSpeeltijd(speeltijd);
			wedstrijd.setOpstelling(opstelling);
			wedstrijd.setAfwezigen(afwezigen);
			wedstrijd.setGastspelers(gastspelers);
			wedstrijd.setLeden(leden);
			return null;
		}  

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			createEventsTable(wedstrijd.getEvents());
			loadOpstelling();
			finishLoading();
		}
	}
	
	/**
	 * Header columns are home on the left and away on the right. In an away match the club name
	 * and opponent are swapped, so tvThuis shows the opponent.
	 */
	private void createEventsHeader() {
		String team = wedstrijd.getTeam(), tegenstander = wedstrijd.getTegenstander();
		if (wedstrijd.isUit()) {
			String tmp = team;
			team = tegenstander;
			tegenstander = tmp;
		}
        TextView tvThuis = (TextView) findViewById(R.id.wedstrijdinfoactivity_txtLblThuis);
        tvThuis.setText(team);
        TextView tvUit = (TextView) findViewById(R.id.wedstrijdinfoactivity_txtLblUit);
        tvUit.setText(tegenstander);
        tvStand = (TextView) findViewById(R.id.wedstrijdinfoactivity_txtLblStand);
        tvStand.setText(wedstrijd.getBerekendeUitslag());
	}
	
	/**
	 * The text button and the image button get the same listener, so either one starts adding an
	 * event.
	 */
	private void showAddButton(View parent, View.OnClickListener listener) {
		parent.setVisibility(LinearLayout.VISIBLE);
		Button btnAddEvents = (Button) parent.findViewById(R.id.lijst_addBtn);
		btnAddEvents.setOnClickListener(listener);
		ImageButton imgbtnAddEvents = (ImageButton) parent.findViewById(R.id.lijst_addImgBtn);
		imgbtnAddEvents.setOnClickListener(listener);
	}
	
	/**
	 * Hides only the two buttons; the parent keeps its current visibility.
	 */
	private void hideAddButton(View parent) {
		Button btnAddEvents = (Button) parent.findViewById(R.id.lijst_addBtn);
		btnAddEvents.setVisibility(LinearLayout.GONE);
		ImageButton imgbtnAddEvents = (ImageButton) parent.findViewById(R.id.lijst_addImgBtn);
		imgbtnAddEvents.setVisibility(LinearLayout.GONE);
	}

	/**
	 * If the match is loaded and neither running nor finished, a period must be started first
	 * through the dialog. In every other case, including a null match, it goes straight to the
	 * event entry screen.
	 */
	private View.OnClickListener addEventClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (wedstrijd != null && !wedstrijd.isRunning() && !wedstrijd.isFinished(WedstrijdEventOverviewActivity.this))
				createStartPeriodDialog();
			else
				goToWedstrijdEventActivity();
		}
	};

	/**
	 * Shows the type's icon when it has one. Otherwise it shows the abbreviation, passed through
	 * makeStringOfLengthN with length 2, in italics.
	 */
	private void setTypeIcon(WedstrijdEventType ev_type, TextView type, ImageView iv) {
		if (ev_type != null && ev_type.getIcon() != null) {
			iv.setImageBitmap(ev_type.getIcon());
			iv.setVisibility(View.VISIBLE);
			type.setVisibility(View.GONE);
		} else {
			type.setText(Functions.makeStringOfLengthN(ev_type.getAfkorting(), 2));
			type.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			iv.setVisibility(View.GONE);
			type.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only trainers see the delete button. Others get INVISIBLE rather than GONE, so the row keeps
	 * its space. yesListener runs only after "yes" in the confirmation dialog.
	 */
	private void setDeleteButtonDialog(final View parent, final DialogInterface.OnClickListener yesListener, final String title, final String msg){
	  ImageButton btnDelEvents = (ImageButton) parent.findViewById(R.id.btnDeleteRow);
	  if(team.isTrainer()){

		  btnDelEvents.setVisibility(View.VISIBLE);
		  btnDelEvents.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  // Show dialog asking for confirmation.
				  new AlertDialog.Builder(WedstrijdEventOverviewActivity.this)
				  .setIcon(android.R.drawable.ic_dialog_alert)
				  .setTitle(title)
				  .setMessage(msg)
				  .setCancelable(false)
				  .setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						  dialog.dismiss();
					  }
				  }).setPositiveButton(getResources().getString(R.string.dialog_yes), yesListener)
				  .create().show();
			  }
		  });
	  }else
		  btnDelEvents.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * On confirm it runs the callable, then hides its row. An exception from the callable is
	 * printed and the row is hidden anyway.
	 */
	private class DeleteClickListener implements DialogInterface.OnClickListener {
		
		private Callable<Void>	function;
		private View			parent;
		
		public DeleteClickListener(View parent, Callable<Void> function) {
			this.parent = parent;
			this.function = function;
		}


		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				function.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
			parent.setVisibility(View.GONE);
			parent.invalidate();
			dialog.dismiss();
		}
		
	}

	/**
	 * Adds one TextView per string. With firstBold, only the first entry is bold.
	 */
	private void fillSpelersVelden(LinearLayout ll, ArrayList<String> spelerVelden, boolean firstBold) {
		boolean first = true;
		for(String s : spelerVelden){
			TextView tv = createEventTextView(s);
			if (first && firstBold) {
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				first = false;
			}
			ll.addView(tv);
		}
	}

	/**
	 * Walks the view tree recursively. Every view gets the row text color as its background, and
	 * each TextView gets the row color as its text color, swapping the normal scheme.
	 */
	private void invertColors(View v) {
		// background en textcolors omwisselen
		v.setBackgroundColor(LayoutStyle.getRowTextColor(this));
		if (ViewGroup.class.isInstance(v)) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				View child = ((ViewGroup)v).getChildAt(i);
				if (child != null)
					invertColors(child);
			}
		} else if (TextView.class.isInstance(v)) {
			((TextView)v).setTextColor(LayoutStyle.getRowColor(this));
		}
	}
	
	/**
	 * Appends a row at the end without the spacer margin used in createEventsTable, and hides the
	 * empty-list label.
	 */
	private void addWedstrijdEventView(WedstrijdEvent event) {
		View trEvent = createWedstrijdEventRow(event);
			
		if (trEvent != null) {
			tlEvents.addView(trEvent);
			findViewById(R.id.wedstrijdinfoactivity_txtLblWedstrijd).setVisibility(View.GONE);
			tlEvents.invalidate();
		}
	}

	private TextView createEventTextView (String naam) {
	  TextView tv = new TextView(this);
	  LayoutStyle.setRowColor(tv, this);
	  LayoutStyle.setRowTextColor(tv, this);
	  tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	  tv.setSingleLine(true);
	  // The dimension is read in pixels, so the text size is set with COMPLEX_UNIT_PX to keep it
	  // unscaled.
	  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tablerow_text_size));
	  tv.setText(naam);
	  return tv;
	}

	private View createWedstrijdEventRow(WedstrijdEvent event) {
		WedstrijdEventType ev_type = event.getType();

      // Layout van een row van een event opbouwen
      LayoutInflater inflater = getLayoutInflater();
      RelativeLayout trEvent = (RelativeLayout) inflater.inflate(R.layout.tablerowwedstrijdinfo, null);
      TextView type = (TextView) trEvent.findViewById(R.id.EventType);
			ImageView iv = (ImageView) trEvent.findViewById(R.id.EventTypeIcon);
			setTypeIcon(ev_type, type, iv);

			TextView tvMinuut = (TextView) trEvent.findViewById(R.id.Minuut);
			// The minute is sized to three characters by makeStringOfLengthN, then followed by an
			// apostrophe.
			tvMinuut.setText(Functions.makeStringOfLengthN(""+event.getMinuut(), 3)+"'");
			tvMinuut.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			// spelers
			ArrayList<String> spelerVelden = event.getSpelernamen(this);
			
			// Period start/end rows show the period's name instead of players. If the period is
			// not found the list stays empty and the columns get no text.
			if (ev_type.ofType("start periode") || ev_type.ofType("einde periode")) {
				spelerVelden = new ArrayList<String>();
				if (speeltijd != null && speeltijd.getPeriode(event.getPeriode()) != null)
				  spelerVelden.add(speeltijd.getPeriode(event.getPeriode()).getNaam());
			} else if (spelerVelden == null || spelerVelden.size() == 0) {
				spelerVelden = new ArrayList<String>();
				spelerVelden.add(ev_type.getNaam());
			}
			LinearLayout llSpelers = (LinearLayout) trEvent.findViewById(R.id.wedstrijdinforow_spelers);
			LinearLayout llTegenst = (LinearLayout) trEvent.findViewById(R.id.wedstrijdinforow_tegenstanders);
			
			// The left column belongs to the home side. A club-team event in an away match, or an
			// opponent event in a home match, moves to the right column. Goals have their first
			// name in bold.
			if ((event.getKant() == WedstrijdEvent.KANT.CLUBTEAM) || (event.getKant() == WedstrijdEvent.KANT.TEGENSTANDER)) {
			  LinearLayout ll = llSpelers;
			  if ((event.getKant() == WedstrijdEvent.KANT.CLUBTEAM && wedstrijd.isUit()) ||
			      (event.getKant() == WedstrijdEvent.KANT.TEGENSTANDER && !wedstrijd.isUit()))
          ll = llTegenst;
				fillSpelersVelden(ll, spelerVelden, event.isDoelpunt());
			} else if ((event.getKant() == WedstrijdEvent.KANT.BEIDE) || event.getKant() == WedstrijdEvent.KANT.GEEN) {
			  fillSpelersVelden(llSpelers, spelerVelden, true);
        fillSpelersVelden(llTegenst, spelerVelden, true);
			}
			
			// Start-of-period rows are drawn with inverted colors.
			if (event.ofType("start periode"))
				invertColors(trEvent);
			llSpelers.invalidate();
			llTegenst.invalidate();
			setDeleteButtonDialog(trEvent, new DeleteClickListener(trEvent, new DeleteEventCallable(event)),
                                    "Event verwijderen",
									"Weet u zeker dat u dit event wilt verwijderen?");
		return trEvent;
	}
	
	/**
	 * call() starts a thread and returns at once, so DeleteClickListener hides the row before the
	 * delete has run. The thread removes the event from cache, reloads the events and updates the
	 * score on the UI thread. It shows the empty label if nothing but internal substitutions
	 * remain.
	 */
	private class DeleteEventCallable implements Callable<Void>{
		private WedstrijdEvent event;

		public DeleteEventCallable(WedstrijdEvent event) {
			this.event = event;
		}

		@Override
		public Void call() throws Exception {
			new Thread(new Runnable() {

				@Override
				public void run() {
					event.deleteFromCache(WedstrijdEventOverviewActivity.this);
					wedstrijd.loadEvents(WedstrijdEventOverviewActivity.this, false);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvStand.setText(wedstrijd.getBerekendeUitslag());
							boolean hasEvents = false;
							for (WedstrijdEvent event : wedstrijd.getEvents())
								if (!event.ofType("interne wissel"))
									hasEvents = true;
							if (!hasEvents)	showNoEvents();
						}
						
					});
				}
				
			}).start();
			return null;
		}
		
	}
	
	/**
	 * Rebuilds the header, the add button and every row. Internal substitutions get no row and are
	 * not counted, so a match containing only those shows the empty label.
	 */
	private void createEventsTable(ArrayList<WedstrijdEvent> events) {
		createEventsHeader();
		View rlAddEvent = findViewById(R.id.wedstrijdinfoactivity_eventsLijst);
		if(team.isTrainer())
			showAddButton(rlAddEvent, addEventClick);
		else
			hideAddButton(rlAddEvent);

		int eventCount = 0;

		if (wedstrijd.getEvents() != null && wedstrijd.getEvents().size() > 0) {
			tlEvents.setVerticalGravity(Gravity.CENTER_VERTICAL);
			// Clears the earlier rows so a rebuild from onResume does not append duplicates.
			tlEvents.removeAllViewsInLayout();
			int previous_minuut = 0;
			for(int e = 0; e < wedstrijd.getEvents().size(); e++){
				WedstrijdEvent event = wedstrijd.getEvents().get(e);

				if (!event.ofType("Interne wissel")) {
					eventCount++;

					View trEvent = createWedstrijdEventRow(event);
					
					if (trEvent == null) return;
					
					// Margins are based on the previous shown event. Out-of-order minutes give a
					// negative difference, which is treated as 0 and then raised to the minimum
					// spacer.
					int minuutdiff = event.getMinuut() - previous_minuut;
					if (minuutdiff < 0)
						minuutdiff = 0;
					previous_minuut = event.getMinuut();
					int spacerSize = minuutdiff * SPACER_MULTIPLIER;
					if (spacerSize > MAX_SPACER_SIZE) {
						spacerSize = MAX_SPACER_SIZE;
						trEvent.findViewById(R.id.wedstrijdinforow_spacer_text).setVisibility(View.VISIBLE);
					}
					if (spacerSize < MIN_SPACER_SIZE) spacerSize = MIN_SPACER_SIZE;
					TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
					    TableLayout.LayoutParams.MATCH_PARENT,
					    TableLayout.LayoutParams.WRAP_CONTENT
					);
					layoutParams.setMargins(0, spacerSize, 0, 0);
					trEvent.setLayoutParams(layoutParams);
					tlEvents.addView(trEvent);
				}
			}
		}
		if (eventCount == 0) {
			showNoEvents();
		}
	}

	private void showNoEvents() {
		CustomLog.i("Show no events");
		TextView tvGeenEvents = (TextView)findViewById(R.id.wedstrijdinfoactivity_txtLblWedstrijd);
		tvGeenEvents.setText("Er is (nog) niets gebeurd deze wedstrijd.");
		tvGeenEvents.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		tvGeenEvents.setVisibility(TextView.VISIBLE);
	}
	
	@Override
	protected boolean hasRefresh() {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (!isLoading() && wedstrijd != null) {
					CustomLog.i("Reloading events");
					wedstrijd.loadEvents(WedstrijdEventOverviewActivity.this, false);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							createEventsTable(wedstrijd.getEvents());
							opstelling = Opstelling.create(Opstelling.class, wedstrijd.getOpstellingId());
							opstelling.setFetched(false);
							opstelling.fetch(WedstrijdEventOverviewActivity.this, false);
							wedstrijd.setOpstelling(opstelling);
							loadOpstelling();
							opstView.updateOpstelling(wedstrijd.getEvents());
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Called on the save thread from the start-period dialog. The event's minute is the start
	 * minute speeltijd gives for the chosen period. The event is saved, its row is appended on the
	 * UI thread, and the match's events are reloaded.
	 */
	private void addStartPeriode(final StartPeriodeDialog content) {
		final String tijd = content.getTime();
		final int periode = content.getSelectedPeriode();
		final int minuut = speeltijd.getPeriodeStart(periode);

		WedstrijdEventType eventType = WedstrijdEventType.getByName(WedstrijdEventOverviewActivity.this, false, "start periode");
		final WedstrijdEvent event = new WedstrijdEvent();
		event.setWedstrijd(wedstrijdId);
		event.setType(eventType);
		event.setKant(WedstrijdEvent.KANT.GEEN);
		event.setTijd(tijd);
		event.setPeriode(periode);
		event.setMinuut(minuut);
		event.save(WedstrijdEventOverviewActivity.this);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				addWedstrijdEventView(event);
			}
		});
		wedstrijd.loadEvents(this, false);
	}

	private void goToWedstrijdEventActivity() {
		Intent addWedstrijdEventsIntent = new Intent(WedstrijdEventOverviewActivity.this, WedstrijdEventActivity.class);
		addWedstrijdEventsIntent.putExtra("wedstrijdId", wedstrijdId);
		startActivity(addWedstrijdEventsIntent);
	}

	/**
	 * The OK button disables itself so a second tap cannot start another save while the thread
	 * runs. After saving it opens the event entry screen and closes the dialog.
	 */
	private void createStartPeriodDialog () {
		final Dialog dialog = new Dialog(WedstrijdEventOverviewActivity.this, R.style.DialogAppTheme);
		final StartPeriodeDialog content = new StartPeriodeDialog(WedstrijdEventOverviewActivity.this, null, wedstrijd);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		TextView clubtitel = ((TextView) dialog.findViewById(R.id.clubtitel));
		clubtitel.setText("start periode");
		final Button saveButton = (Button) dialog.findViewById(R.id.start_periode_dialog_btnOk);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveButton.setEnabled(false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						addStartPeriode(content);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								goToWedstrijdEventActivity();
								dialog.dismiss();
							}
						});
					}
				}).start();
			}
	    });
		Button cancelButton = (Button) dialog.findViewById(R.id.start_periode_dialog_btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
	    });
		dialog.show();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) return;
		switch (requestCode) {
			case 1: // opstelling aanpassen
				final int opstellingId = data.getIntExtra("opstellingId", -1);
				if (opstellingId > 0) {
					Runnable runnable = new Runnable() {
					  @Override
					  public void run() {
							Wedstrijd wedstrijd = Wedstrijd.get(WedstrijdEventOverviewActivity.this, Wedstrijd.class, wedstrijdId);
							wedstrijd.setOpstellingId(opstellingId);
							wedstrijd.save(WedstrijdEventOverviewActivity.this);
					  }
					};
					runnable.run();
				}
				break;
		}
	}
	
	private void loadOpstelling() {
		// Passes the lineup and everyone present to the lineup view.
		opstView.setOpstelling(opstelling, wedstrijd.getAlleAanwezigen());
	}
	
	@Override
  public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the reset action, shown in the action bar when there is room. Its selection opens
		// EventClearDialogFragment.
		MenuItem resetItem = menu.add(0, MENU_RESET, 0, "Reset wedstrijd");
		resetItem.setIcon(R.drawable.ic_action_replay);
		resetItem.setVisible(true);
		MenuItemCompat.setShowAsAction(resetItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Asks for confirmation before clearing all events. onAttach casts the host, so attaching it
	 * to any other activity throws ClassCastException. "Ja" calls the host's deleteAllEvents,
	 * while "Nee" only closes the dialog.
	 */
	public static class EventClearDialogFragment extends DialogFragment {
		private WedstrijdEventOverviewActivity activity;
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = (WedstrijdEventOverviewActivity)activity;
		}
		
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
	      // Use the Builder class for convenient dialog construction
	      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	      builder.setMessage("Wilt u de ingevoerde events van deze wedstrijd weggooien?")
	             .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int id) {
	                	 activity.deleteAllEvents();
	                 }
	             })
	            .setNegativeButton("Nee", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int id) {
	                     // User cancelled the dialog
	                 }
	             });
	      // Create the AlertDialog object and return it
	      return builder.create();
	  }
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case MENU_RESET:
	      DialogFragment dialog = new EventClearDialogFragment();
	      dialog.show(getSupportFragmentManager(), "event_clear");
	      return true;
	    default:
	      return super.onOptionsItemSelected(item);
	  }
	}
	/**
	 * Deletes on a worker thread and finishes the activity without waiting for it. With no match
	 * loaded, nothing happens and the screen stays open.
	 */
	private void deleteAllEvents() {
		if (wedstrijd != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					wedstrijd.deleteAllEvents(WedstrijdEventOverviewActivity.this);
				}
			}).start();
			finish();
		}
	}
}
