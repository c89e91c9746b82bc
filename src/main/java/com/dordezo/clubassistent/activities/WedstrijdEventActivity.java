/*
 * Screen for recording match events while a match is being played. onCreate loads the match, team,
 * absentees, guest players, members, play-time scheme and lineup on a background thread, then
 * fills the views on the UI thread. A Handler-driven tick copies the live minute and second into
 * the pickers once a second until the user edits a picker or the period is unknown. Tapping an
 * event-type button selects it and at once tries to add an event: the selection is validated, an
 * event is built from side, period, time and selected players, the lineup view and score are
 * updated, and the event is saved off the UI thread before the form resets. Dragging the period
 * bar exactly one period ahead opens a dialog that saves an end-of-period and a start-of-period
 * event.
 */
package com.dordezo.clubassistent.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.CustomToast;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.CheckableButton;
import com.dordezo.clubassistent.layout.MyNumberPicker;
import com.dordezo.clubassistent.layout.OpstellingView;
import com.dordezo.clubassistent.layout.StartPeriodeDialog;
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

public class WedstrijdEventActivity extends Activity {

	/**
	 * The tick writes into these pickers, and their changed flag is what stops the tick once the
	 * user edits a value by hand.
	 */
	private MyNumberPicker		minuutPicker, secondePicker;
	private Opstelling			opstelling;
	private Wedstrijd			wedstrijd;
	private ArrayList<GroepLid>	aanwezigen;
	/**
	 * Last live time computed by the tick or by resetFields; onAddEventClick reads the pickers
	 * instead, through locals of the same names.
	 */
	protected int				minuut, seconde;
	/**
	 * Running home and away score shown in tvStand. It starts from the stored match totals and is
	 * only raised locally when a goal event is added.
	 */
	private int					thuisDP, uitDP;
	private RadioGroup			teamSelection;
	private WedstrijdEventType	selectedEventType;
	private ArrayList<WedstrijdEventType> typesAll;
	/**
	 * Number of event buttons per table row.
	 */
	private final int			NR_EVENT_COLUMNS	= 3;
	private TableLayout			tlEvents;
	private SeekBar				selectHelft;
	private TextView			tvStand, tvSelectedHelft;
	private OpstellingView		opstellingView;
	private RadioButton			thuisTeam, uitTeam;
	private int					wedstrijdId;
	private Speeltijd			speeltijd;

	/**
	 * View id of the checked event button, where 0 means none. Buttons take their type's id as
	 * view id, so this id also finds the button again.
	 */
	private int					lastCheckedId		= 0;
	private Handler				mHandler			= new Handler();
	/**
	 * Each run recomputes timerRunning and reposts itself only while it stays true. Once it stops,
	 * only resetFields starts a new chain of ticks.
	 */
	private Runnable			timerTask			= new Runnable() {
														@Override
														public void run() {
															timerRunning = speeltijd != null && speeltijd.getPeriode(wedstrijd.getPeriod()) != null
																	&& !minuutPicker.isChanged() && !secondePicker.isChanged();
															if (timerRunning) {
																minuut = speeltijd.getHuidigeMinuut(wedstrijd.getTimeDiffSinceStart(), wedstrijd.getPeriod());
																seconde = speeltijd.getHuidigeSeconde(wedstrijd.getTimeDiffSinceStart(), wedstrijd.getPeriod());
																secondePicker.setValue(seconde);
																secondePicker.invalidate();
																minuutPicker.setValue(minuut);
																minuutPicker.invalidate();
																mHandler.postDelayed(timerTask, 1000);
															}
														}
													};
	/**
	 * resetFields reads this before changing it, so that it does not post a second chain while one
	 * is already ticking.
	 */
	protected boolean			timerRunning;
	/**
	 * Bar progress is zero-based while match periods are one-based, so progress 0 stands for
	 * period 1.
	 */
	private SeekBar.OnSeekBarChangeListener onHelftSelected = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			CustomLog.i("Stop touching");
			final int newPeriod = seekBar.getProgress();
			final int currPeriod = wedstrijd.getPeriod() - 1;
			CustomLog.d("New period: " + newPeriod + " >? " + currPeriod);
			// Example: the match is in period 1 (currPeriod 0). Dragging to progress 2 is more
			// than one ahead, so the minute picker jumps to the start of that period and is marked
			// changed, which stops the tick. Dragging to progress 1 opens the dialog. Lower or
			// equal progress only changes the period used for the next event.
			if (newPeriod > currPeriod + 1) {
				CustomToast.show(WedstrijdEventActivity.this, "Meer dan 1 vooruit! Kan geen start/einde aanmaken");
				if (speeltijd != null) {
					minuutPicker.setValue(speeltijd.getPeriodeStart(newPeriod + 1));
				}
				minuutPicker.setChanged(true);
				secondePicker.setValue(0);
			} else if (newPeriod == currPeriod + 1) {
				createStartPeriodDialog(newPeriod);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			CustomLog.i("Start touching");
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags update the label; setProgress calls from resetFields and
			// selectPeriode leave it as it is.
			if (fromUser) {
				if (speeltijd != null) {
					tvSelectedHelft.setText(speeltijd.getPeriode(progress + 1).getNaam());
				} else {
					tvSelectedHelft.setText((progress + 1) + "e periode");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CustomLog.i("onCreate");
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wedstrijdeventactivity2);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		final TextView tvHeaderTitle = (TextView) findViewById(R.id.clubtitel);
		tvHeaderTitle.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);

		tvStand = (TextView) findViewById(R.id.wedstrijdevent_tvStand);
		tvStand.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);

		// The dialog stays up until the UI runnable at the end of loading dismisses it.
		final ProgressDialog pgd = ProgressDialog.show(this, null, "Laden");
		pgd.show();

		// Defaults to 0 when the intent carries no match id.
		wedstrijdId = super.getIntent().getIntExtra("wedstrijdId", 0);

		// Database loading runs on this thread so the UI thread is not blocked; all text and
		// layout updates are passed to runOnUiThread below.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				minuutPicker = (MyNumberPicker) findViewById(R.id.wedstrijdevent_minuutPicker);
				secondePicker = (MyNumberPicker) findViewById(R.id.wedstrijdevent_secondePicker);
				tlEvents = (TableLayout) findViewById(R.id.wedstrijdevent_tlEventType);
				uitTeam = (RadioButton) findViewById(R.id.wedstijdevent_rbUitteam);
				thuisTeam = (RadioButton) findViewById(R.id.wedstijdevent_rbThuisteam);
				teamSelection = (RadioGroup) findViewById(R.id.wedstrijdevent_rbgTeams);

				typesAll = WedstrijdEventType.getAll(WedstrijdEventActivity.this, false);

				wedstrijd = Wedstrijd.get(WedstrijdEventActivity.this, Wedstrijd.class, wedstrijdId, false);
				int teamId = wedstrijd.getTeamId();
				Groep team = Groep.get(WedstrijdEventActivity.this, Groep.class, teamId, false);

				ArrayList<WedstrijdAfwezige> afwezigen = WedstrijdAfwezige
						.getAfwezigenByWedstrijd(WedstrijdEventActivity.this, false, wedstrijd);
				ArrayList<WedstrijdGastspeler> gastspelers = WedstrijdGastspeler
						.getGastspelersByWedstrijd(WedstrijdEventActivity.this, false, wedstrijd);
				ArrayList<GroepLid> leden = team.getGroepLeden(WedstrijdEventActivity.this, false);

				speeltijd = Speeltijd.get(WedstrijdEventActivity.this, Speeltijd.class, wedstrijd.getSpeeltijdId(), false);

				opstellingView = (OpstellingView) findViewById(R.id.wedstrijdevent_opstelling);
				opstellingView.setMaxSelection(22);
				// Events, play-time scheme, absentees, guests and members are attached to the
				// match before its lineup and attendee list are read from it.
				wedstrijd.loadEvents(WedstrijdEventActivity.this, false);
				wedstrijd.setSpeeltijd(speeltijd);
				wedstrijd.setAfwezigen(afwezigen);
				wedstrijd.setGastspelers(gastspelers);
				wedstrijd.setLeden(leden);

				opstelling = wedstrijd.getOpstelling(WedstrijdEventActivity.this);
				opstelling.setFetched(false);
				opstelling.fetch(WedstrijdEventActivity.this, false);
				aanwezigen = wedstrijd.getAlleAanwezigen();
				// From here on speeltijd is the scheme held by the match rather than the one
				// loaded above.
				speeltijd = wedstrijd.getSpeeltijd();
				thuisDP = wedstrijd.getThuisdoelpunten();
				uitDP = wedstrijd.getUitdoelpunten();

				CustomLog.i("Aanwezigen: " + aanwezigen.size());
				CustomLog.i("Gastspelers: " + wedstrijd.getGastspelers().size());
				CustomLog.i("Leden: " + wedstrijd.getLeden().size());
				CustomLog.i("Afwezigen: " + wedstrijd.getAfwezigen().size());

				selectHelft = (SeekBar) findViewById(R.id.wedstrijdevent_seekbarHelft);
				if (speeltijd != null) {
					// For n periods the bar runs from 0 to n-1; without a scheme it allows two
					// periods, progress 0 and 1.
					selectHelft.setMax(speeltijd.getNumberOfPeriodes() - 1);
				} else {
					selectHelft.setMax(1);
				}
				selectHelft.setOnSeekBarChangeListener(onHelftSelected);

				// This posts the first tick to the UI thread; while the pickers are unchanged, later
				// ticks are posted through mHandler every 1000 ms.
				mHandler.post(timerTask);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// All view changes happen in this UI-thread block once every value has
						// been loaded.
						tvHeaderTitle.setText(wedstrijd.getNaam());
						tvStand.setText(thuisDP + "-" + uitDP);
						thuisTeam.setText(wedstrijd.getThuisteam());
						uitTeam.setText(wedstrijd.getUitteam());
						tvSelectedHelft = (TextView) findViewById(R.id.wedstrijdevent_tvSelectedHelft);
						tvSelectedHelft.requestFocus();

						// resetFields sets team, period and times first; the lineup view then gets
						// its players and is brought in line with the saved events.
						resetFields();
						opstellingView.setOpstelling(opstelling, aanwezigen);
						opstellingView.updateOpstelling(wedstrijd.getEvents());

						fillEventsTable(tlEvents, NR_EVENT_COLUMNS);
						minuutPicker.setVisibility(View.VISIBLE);
						secondePicker.setVisibility(View.VISIBLE);

						// Moves the period bar to the match's current period.
						selectPeriode(wedstrijd.getPeriod());

						pgd.dismiss();
					}

				});
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so none runs after the activity is gone.
		mHandler.removeCallbacks(timerTask);
	}

	/**
	 * Returns the form to its default state after loading and after each save: the club's own side
	 * is checked, the current period is selected, the pickers show live time and any player or
	 * event-type selection is cleared.
	 */
	private void resetFields() {
		final boolean wasRunning = timerRunning;
		boolean runTimer = false;

		if (wedstrijd.isUit()) {
			uitTeam.setChecked(true);
		} else {
			thuisTeam.setChecked(true);
		}
		CustomLog.i("Selecting: " + thuisTeam.isChecked());
		teamSelection.invalidate();

		selectHelft.setProgress(wedstrijd.getPeriod() - 1);
		if (speeltijd != null && speeltijd.getPeriode(wedstrijd.getPeriod()) != null) {
			tvSelectedHelft.setText(speeltijd.getPeriode(wedstrijd.getPeriod()).getNaam());
		} else {
			tvSelectedHelft.setText((selectHelft.getProgress() + 1) + "e periode");
		}

		if (speeltijd != null && speeltijd.getPeriode(wedstrijd.getPeriod()) != null) {
			minuut = speeltijd.getHuidigeMinuut(wedstrijd.getTimeDiffSinceStart(), wedstrijd.getPeriod());
			seconde = speeltijd.getHuidigeSeconde(wedstrijd.getTimeDiffSinceStart(), wedstrijd.getPeriod());
			// The tick runs only when now falls inside the current period's time; otherwise both
			// pickers are marked changed so that a tick stops at once.
			runTimer = speeltijd.isInsidePeriodTime(wedstrijd.getTimeDiffSinceStart(), wedstrijd.getPeriod());
		} else {
			minuut = 0;
			seconde = 0;
		}
		minuutPicker.setChanged(!runTimer);
		secondePicker.setChanged(!runTimer);
		minuutPicker.setValue(minuut);
		minuutPicker.invalidate();
		secondePicker.setValue(seconde);
		secondePicker.invalidate();

		timerRunning = runTimer;
		// Posting only on a false-to-true change keeps a single chain of ticks; a second chain
		// would update the pickers twice a second.
		if (!wasRunning && runTimer) {
			mHandler.postDelayed(timerTask, 1000);
		}

		opstellingView.clearSelection();
		opstellingView.invalidate();

		// Unchecks the button from the last event so no type stays selected for the next one.
		if (lastCheckedId != 0) {
			CheckableButton cb = (CheckableButton) tlEvents.findViewById(lastCheckedId);
			cb.setChecked(false);
			lastCheckedId = 0;
			selectedEventType = null;
		}
	}

	/**
	 * Builds rows of event-type buttons. Start-of-period and internal-substitution types are left
	 * out, because the dialog and the substitution check in onAddEventClick create those.
	 */
	private void fillEventsTable(TableLayout table, int maxColumns) {
		table.removeAllViewsInLayout();

		ArrayList<WedstrijdEventType> types = new ArrayList<WedstrijdEventType>();

		if (typesAll != null) {
			for (WedstrijdEventType type : typesAll) {
				if (!type.ofType("start periode") && !type.ofType("interne wissel")) {
					types.add(type);
				}
			}
		}

		// Example: 8 types in 3 columns give ceil(8/3) = 3 rows, the last one with 2 buttons.
		int rows = (int) Math.ceil((double) types.size() / (double) maxColumns);

		for (int i = 0; i < rows && (i * maxColumns) < types.size(); i++) {
			TableRow row = new TableRow(this);

			for (int j = 0; j < maxColumns && (i * maxColumns + j) < types.size(); j++) {
				final WedstrijdEventType type = types.get(i * maxColumns + j);
				CheckableButton btn = new CheckableButton(this);
				btn.setTag(type);
				// Using the type id as view id lets lastCheckedId find this button again with
				// findViewById.
				btn.setId(type.getId());
				btn.setPersonality(CheckableButton.PERSONALITY_RADIO);
				btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkable_event_button));
				btn.setTextColor(getResources().getColorStateList(R.drawable.checkable_event_textcolor));
				btn.setText(type.getNaam());
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View btn) {
						CheckableButton button = (CheckableButton) btn;

						// Only a different previously checked button is unchecked; tapping the
						// same button again leaves it checked.
						if (lastCheckedId != 0 && button.getId() != lastCheckedId) {
							CheckableButton lastCheckedButton = (CheckableButton) findViewById(lastCheckedId);
							lastCheckedButton.setChecked(false);
						}
						selectedEventType = (WedstrijdEventType) btn.getTag();
						lastCheckedId = button.getId();

						onAddEventClick.onClick(btn);
					}
				});
				row.addView(btn);
			}
			table.addView(row);
		}
	}

	/**
	 * Checks if a selection in the opstelling is valid (if necessary)
	 * */
	protected boolean checkIsValid() {
		// Valid when a type is chosen and either the opponent side is checked, or the number of
		// selected players lies within the type's minimum and maximum. Example: with minimum and
		// maximum both 1, a club event needs exactly one selected player, while an opponent event
		// needs none.
		boolean valid = (selectedEventType != null)
				&& (!(((teamSelection.getCheckedRadioButtonId() == thuisTeam.getId()) && !wedstrijd.isUit() || (teamSelection.getCheckedRadioButtonId() == uitTeam.getId()) && wedstrijd.isUit()))
				|| (opstellingView.getSelectedSpelerIds().size() >= selectedEventType.getMinAantalSpelers() && opstellingView
						.getSelectedSpelerIds().size() <= selectedEventType.getMaxAantalSpelers()));

		return valid;
	}

	/**
	 * Converts the zero-based bar progress to a one-based period number.
	 */
	public int getSelectedPeriode() {
		return selectHelft.getProgress() + 1;
	}

	public void selectPeriode(int index) {
		selectHelft.setProgress(index - 1);
	}

	/**
	 * Builds and saves one event from the current form; invalid input only shows a toast and keeps
	 * the form as it is.
	 */
	private View.OnClickListener onAddEventClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkIsValid()) {
				/** START getting event variables **/
				final int periode = getSelectedPeriode();

				minuutPicker.clearFocus();
				final int minuut = minuutPicker.getValue();

				secondePicker.clearFocus();
				final int seconde = secondePicker.getValue();

				// A substitution while the lineup has no bench players is stored as an internal
				// substitution instead.
				if (selectedEventType.ofType("wissel") && !opstellingView.heeftBankSpelers()) {
					selectedEventType = WedstrijdEventType.getByName(WedstrijdEventActivity.this, false, "interne wissel");
				}

				WedstrijdEvent.KANT kant;
				// Generic events belong to neither side. Otherwise the event is the club's when
				// the checked radio button is the club's own side: home when the club plays at
				// home, away when it plays away.
				if (selectedEventType.isGeneriekEvent()) {
					kant = WedstrijdEvent.KANT.GEEN;
				} else {
					int selectedId = teamSelection.getCheckedRadioButtonId();
					if ((selectedId == thuisTeam.getId() && !wedstrijd.isUit()) || (selectedId == uitTeam.getId() && wedstrijd.isUit())) {
						kant = WedstrijdEvent.KANT.CLUBTEAM;
					} else {
						kant = WedstrijdEvent.KANT.TEGENSTANDER;
					}
				}

				final WedstrijdEvent event = new WedstrijdEvent();
				event.setWedstrijd(wedstrijdId);
				event.setType(selectedEventType);
				event.setKant(kant);
				event.setTijd("");
				event.setPeriode(periode);
				event.setMinuut(minuut);
				event.setSeconde(seconde);

				ArrayList<Integer> selSpelers = opstellingView.getSelectedSpelerIds();
				event.setSpelers(selSpelers);
				// Two selected players in a substitution are swapped in the lineup view.
				if (selSpelers.size() == 2 && (selectedEventType.ofType("wissel") || selectedEventType.ofType("Interne wissel"))) {
					opstellingView.wisselSpelers(selSpelers.get(0), selSpelers.get(1));
				}
				// A red card, or a yellow card for a club player who already has one, takes that
				// player out of the lineup view. hasGeleKaart is checked before this event is
				// saved.
				if ((kant == WedstrijdEvent.KANT.CLUBTEAM)
						&& (selSpelers.size() == 1)
						&& (selectedEventType.ofType("rode kaart") || (selectedEventType.ofType("gele kaart") && wedstrijd
								.hasGeleKaart(selSpelers.get(0))))) {
					opstellingView.removeSpeler(selSpelers.get(0));
				}

				Toast.makeText(WedstrijdEventActivity.this, "Event: " + selectedEventType.getNaam() + " toegevoegd", Toast.LENGTH_SHORT)
						.show();

				// Club goals at a home match and opponent goals at an away match raise the home
				// score; every other goal raises the away score. Example: at an away match an
				// opponent goal makes 0-0 into 1-0.
				if (event.isDoelpunt()) {
					if (event.isTeamDoelpunt() && !wedstrijd.isUit() || event.isTegenstanderDoelpunt() && wedstrijd.isUit()) {
						thuisDP++;
					} else {
						uitDP++;
					}
				}
				tvStand.setText(thuisDP + "-" + uitDP);

				// Saving runs off the UI thread. An end-of-period event then closes the screen;
				// any other event resets the form.
				new Thread(new Runnable() {
					@Override
					public void run() {
						event.save(WedstrijdEventActivity.this);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (event.ofType("einde periode")) {
									finish();
								} else {
									resetFields();
								}
							}
						});
					}
				}).start();
			} else {
				Toast.makeText(WedstrijdEventActivity.this, "Ongeldige invoer", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Runs on the dialog's worker thread after the end-of-period event is saved. The start minute
	 * comes from the scheme for the chosen period, and the match's events are reloaded before
	 * resetFields runs on the UI thread.
	 */
	private void addStartPeriode(StartPeriodeDialog content) {
		String tijd = content.getTime();
		int periode = content.getSelectedPeriode();
		int minuut = speeltijd.getPeriodeStart(periode);

		WedstrijdEventType eventType = WedstrijdEventType.getByName(this, false, "start periode");

		final WedstrijdEvent event = new WedstrijdEvent();
		event.setWedstrijd(wedstrijdId);
		event.setType(eventType);
		event.setKant(WedstrijdEvent.KANT.GEEN);
		event.setTijd(tijd);
		event.setPeriode(periode);
		event.setMinuut(minuut);
		event.save(this);
		wedstrijd.loadEvents(this, false);
	}

	/**
	 * period is the zero-based bar position the user dragged to.
	 */
	private void createStartPeriodDialog(final int period) {
		final Dialog dialog = new Dialog(this, R.style.DialogAppTheme);
		final StartPeriodeDialog content = new StartPeriodeDialog(this, null, wedstrijd);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);

		final TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.clubtitel);
		tvHeaderTitle.setText("start periode");

		Button saveButton = (Button) dialog.findViewById(R.id.start_periode_dialog_btnOk);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Save does nothing unless the match is running.
				if (wedstrijd == null || !wedstrijd.isRunning()) {
					return;
				}

				// The end event for the current period is saved before the start event on the same
				// thread, so the two are stored in that order.
				WedstrijdEventType eventType = WedstrijdEventType.getByName(WedstrijdEventActivity.this, false, "einde periode");

				final WedstrijdEvent event = new WedstrijdEvent();
				event.setWedstrijd(wedstrijdId);
				event.setType(eventType);
				event.setKant(WedstrijdEvent.KANT.GEEN);
				event.setTijd("");
				event.setPeriode(wedstrijd.getPeriod());
				// The end minute of the current period is taken from the play-time scheme.
				event.setMinuut(speeltijd.getPeriodeEnd(wedstrijd.getPeriod(), true));

				new Thread(new Runnable() {
					@Override
					public void run() {
						event.save(WedstrijdEventActivity.this);
						addStartPeriode(content);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								resetFields();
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
			public void onClick(View view) {
				// period + 1 is the one-based period the bar points at, so cancelling sets the
				// minute picker to its start minute. Marking the picker changed stops the tick,
				// just as a jump of more than one period does.
				if (speeltijd != null) {
					minuutPicker.setValue(speeltijd.getPeriodeStart(period + 1));
				}
				minuutPicker.setChanged(true);
				secondePicker.setValue(0);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
