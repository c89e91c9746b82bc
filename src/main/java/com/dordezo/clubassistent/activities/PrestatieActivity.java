/*
 * Drives the form where a logged-in member adds or edits one Prestatie for a given wedstrijd and
 * onderdeel, with its settings taken from intent extras. onCreate checks the member, onderdeel,
 * wedstrijd and regex in that order and closes the form at the first one missing. Otherwise it
 * wires the views and starts a worker thread that fills the type spinner. On submit, a second
 * worker thread validates and normalizes the input, then passes a Prestatie to UserData to add or
 * update it. The date field is shared with the static DatePickerFragment and always holds
 * dd-mm-yyyy text, which is reversed to year-first order on save.
 */
package com.dordezo.clubassistent.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.layout.PartialRegexInputFilter;
import com.dordezo.clubassistent.layout.styles.RowSpinner;
import com.dordezo.clubassistent.model.Prestatie;
import com.dordezo.clubassistent.model.WedstrijdType;

import java.util.ArrayList;
import java.util.Calendar;

public class PrestatieActivity extends GlobalLayoutActivity {
	private ArrayList<WedstrijdType> wedstrijdTypes;
	private String eenheid_type;
	private int wedstrijdId;
	private int onderdeelId;
    private String onderdeelNaam;
	private boolean onderdeelPlaats;
	private boolean onderdeelWedstrijdType;
	/**
	 * Does two jobs. It is the full-match pattern that a typed result must satisfy. For the
	 * "selectie" unit it is instead a ";"-separated list of "text:value" options.
	 */
	private String regex;
	/**
	 * Shown both as the result field's hint and after the result label, so the member sees the
	 * expected shape of the input.
	 */
	private String format;
	private EditText plaatsInput;
	private int lidId;
	/**
	 * Arrives year-first with "-" separators and is shown reversed in the date field.
	 */
	private String datumStr;
	private int prestatieId;
	/**
	 * Chooses between UserData.updatePrestatie and UserData.addPrestatie on submit. prestatieId is
	 * passed either way.
	 */
	private boolean update;
	private Spinner typeSpinner;
	private EditText resultaatInput;
	private RowSpinner resultaatInputSelect;
	/**
	 * Holds the chosen date as dd-mm-yyyy. DatePickerFragment reads it to preset the dialog and
	 * writes the picked date back into it.
	 */
	private EditText datePicker;
	private String plaats;
	/**
	 * Preselects the type spinner entry whose text equals it. On submit a local with the same
	 * name, read from the spinner, is what gets saved.
	 */
	private String type;
	/**
	 * Prefills the typed result; for "selectie" it is compared against the option values to
	 * preselect one.
	 */
	private String kwantiteit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prestatie);

        //set logo in view
        if (UserData.getClubApp(this) != null) {
            ImageView ivClublogo = (ImageView) findViewById(R.id.clublogo);
            if (ivClublogo != null) {
                ivClublogo.setImageBitmap(UserData.getClubApp(this).getIconBitmap(this));
            }
        }
        CustomGoogleAnalytics.sendView(this, this.getLocalClassName().replace("activities.", ""));

        //get logged in member
        SessionManager session = SessionManager.getCurrentSession(this);
        // A lid_id that is not numeric makes parseInt throw. Zero or a negative id closes the
        // form.
        lidId = Integer.parseInt(session.getUserDetails().get("lid_id"));
        if (lidId <= 0) {
            CustomLog.i("Geen lid gevonden");
            // finish() does not return from onCreate, so all later setup has to live in the else
            // branches.
            finish();
        } else {

            //get Onderdeel
            onderdeelId = getIntent().getIntExtra("onderdeelId", -1);
            if (onderdeelId < 0) {
                // The -1 default marks a missing extra, so the id is then looked for in the nested
                // "extras" bundle.
                onderdeelId = getIntent().getBundleExtra("extras").getInt("onderdeelId", -1);
            }
            if (onderdeelId < 0) {
                //onderdeel not found! exit activity
                CustomLog.i("Geen onderdeel gevonden");
                finish();
            } else {
                //get Onderdeel Naam
                onderdeelNaam = getIntent().getStringExtra("onderdeelNaam");
                if(onderdeelNaam == null){
                    onderdeelNaam = "";
                }

                Log.d("PRestatieActivity","PrestatieOnderdeel: " + onderdeelNaam);

                //get Onderdeel Wedstrijd type
                onderdeelWedstrijdType = getIntent().getBooleanExtra("onderdeelWedstrijdType", true);

                // Defaults to true. While true, an empty plaats blocks submitting.
                onderdeelPlaats = getIntent().getBooleanExtra("onderdeelPlaats", true);

                //get wedstrijd
                wedstrijdId = getIntent().getIntExtra("wedstrijdId", -1);
                if (wedstrijdId < 0) {
                    wedstrijdId = getIntent().getBundleExtra("extras").getInt("wedstrijdId", -1);
                }
                if (wedstrijdId < 0) {
                    //wedstrijd not found! exit activity
                    CustomLog.i("geen wedstrijd gevonden");
                    finish();
                } else {
                    //get regex and format
                    regex = getIntent().getStringExtra("regex");
                    // A missing or empty regex falls back to the "extras" bundle, if any. Still
                    // missing or empty closes the form, because both validation and the selectie
                    // options depend on it.
                    if ((regex == null || regex.equals("")) && getIntent().getBundleExtra("extras") != null) {
                        regex = getIntent().getBundleExtra("extras").getString("regex");
                    }
                    if (regex == null || regex.equals("")) {
                        CustomLog.i("geen regex gevonden");
                        finish();
                    }
                    else {
                        format = getIntent().getStringExtra("format");
                        if ((format == null || format.equals("")) && getIntent().getBundleExtra("extras") != null) {
                            format = getIntent().getBundleExtra("extras").getString("format");
                        }
                        eenheid_type = getIntent().getStringExtra("eenheid_type");

                        //is this an update?
                        update = getIntent().getBooleanExtra("update", false);

                        // 0 when not given, as for a new Prestatie.
                        prestatieId = getIntent().getIntExtra("prestatieId", 0);
                        datumStr = getIntent().getStringExtra("datum");
                        plaats = getIntent().getStringExtra("plaats");
                        type = getIntent().getStringExtra("type");
                        kwantiteit = getIntent().getStringExtra("kwantiteit");

                        // onCreate already runs on the UI thread, so this runnable executes right
                        // away. The views are then ready before the worker thread started below
                        // touches the spinner.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //add click listeners to buttons
                                Button addButton = (Button) findViewById(R.id.prestatie_btnToevoegen);
                                addButton.setOnClickListener(addPrestatieClick);
                                Button cancelButton = (Button) findViewById(R.id.prestatie_btnAnnuleren);
                                cancelButton.setOnClickListener(cancelClick);
                                typeSpinner = (Spinner) findViewById(R.id.prestatie_ddlType);

                                //wedstrijd type
                                if (onderdeelWedstrijdType == false) {
                                    findViewById(R.id.prestatie_lblType).setVisibility(View.GONE);
                                    findViewById(R.id.prestatie_selectTypeRow).setVisibility(View.GONE);
                                }

                                if (onderdeelPlaats == false) {
                                    findViewById(R.id.prestatie_inputDatumRow).setVisibility(View.GONE);
                                }

                                //date
                                datePicker = (EditText) findViewById(R.id.prestatie_datePicker);

                                datePicker.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View arg0) {
                                        showDatePickerDialog(arg0);
                                    }
                                });
                                if (datumStr != null) {
                                    String[] dateStrArray = datumStr.split("-");
                                    // Reverses the three parts of the year-first extra into the
                                    // day-first form that the date dialog and the submit code both
                                    // parse.
                                    datePicker.setText(dateStrArray[2] + "-" + dateStrArray[1] + "-" + dateStrArray[0]);
                                }

                                //plaats
                                plaatsInput = (EditText) findViewById(R.id.prestatie_inputPlaats);
                                plaatsInput.setText(plaats);


                                //resultaat
                                TextView resultaatHeader = (TextView) findViewById(R.id.prestatie_lblPrestatie);
                                // Appends the format to the label's existing text, for example
                                // "label: format".
                                resultaatHeader.setText(resultaatHeader.getText() + ": " + format);

                                resultaatInput = (EditText) findViewById(R.id.prestatie_etInputPrestatie);
                                resultaatInput.setHint(format);
                                resultaatInput.setText(kwantiteit);

                                //signed decimal number input
                                resultaatInput.setRawInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

                                //custom regex filter
                                resultaatInput.setFilters(new InputFilter[]{new PartialRegexInputFilter(regex)});

                                //add the listener so it will tries to validate the input
                                resultaatInput.addTextChangedListener(new TextWatcher() {
                                    public void afterTextChanged(Editable s) {
                                        String value = s.toString();
                                        // String.matches needs the whole text to match, so the
                                        // text stays in the error colour while it is only a
                                        // partial entry.
                                        if (value.matches(regex)) {
                                            //valid entry
                                            resultaatInput.setTextColor(getResources().getColor(R.color.content_text_color));
                                        } else {
                                            //invalid entry
                                            resultaatInput.setTextColor(getResources().getColor(R.color.error_text_color));
                                        }
                                    }

                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }
                                });

                                resultaatInputSelect = (RowSpinner) findViewById(R.id.prestatie_rsInputPrestatie);
                                // For "selectie" the free text field is hidden and a spinner built
                                // from the regex options replaces it.
                                if (eenheid_type.equals("selectie")) {
                                    resultaatInput.setVisibility(View.GONE);
                                    resultaatInputSelect.setVisibility(View.VISIBLE);

                                    String[] options = regex.split(";");
                                    ClubAssistentSpinnerItem[] items = new ClubAssistentSpinnerItem[options.length];
                                    for (int i = 0; i < options.length; i++) {
                                        String[] option = options[i].split(":");
                                        // Each option is split on ":" into display text and stored
                                        // value. For example "A:1;B:2" gives two items shown as A
                                        // and B, with values 1 and 2.
                                        items[i] = new ClubAssistentSpinnerItem(option[0],option[1]);
                                    }
                                    ArrayAdapter<ClubAssistentSpinnerItem> adapter = new ArrayAdapter<>(PrestatieActivity.this, android.R.layout.simple_spinner_item, items);
                                    resultaatInputSelect.setAdapter(adapter);
                                    // An edited result starts on its stored choice.
                                    for (int i = 0; i < items.length; i++) {
                                        if (items[i].getValue().equals(kwantiteit)) {
                                            // There is no break, so the last item whose value
                                            // matches wins. With no match the spinner keeps its
                                            // first item.
                                            resultaatInputSelect.setSelection(i);
                                        }
                                    }
                                }
                            }
                        });

                        //get typeSpinner data
                        // Show a progress spinner, and kick off a background task to
                        // fetch data
                        final ProgressDialog pgd = ProgressDialog.show(this, null, "Laden");
                        // Runs on the thread started below. fillTypeSpinner posts its view work
                        // back to the UI thread before the progress dialog is closed.
                        final Runnable runnable = new Runnable() {
                            public void run() {
                                //fill spinners
                                fillTypeSpinner();

                                pgd.dismiss();
                            }
                        };

                        View v = findViewById(R.id.prestatie_tlPrestatieInput);
                        v.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                // Forces the soft keyboard for the focused field whenever the
                                // input table is touched. Returning false lets the touch continue
                                // to the normal handlers.
                                imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                                return false;
                            }
                        });

                        Thread thread = new Thread(runnable);
                        thread.start();

                    }
                }
            }
        }
    }

	/**
	 * Loads the wedstrijd types and turns them into display strings on the calling worker thread.
	 * Only the adapter setup runs on the UI thread. Entries are matched by their toString text,
	 * both here when preselecting type and on submit.
	 */
	private void fillTypeSpinner() {
		//Wedstrijd types Spinner
        wedstrijdTypes = UserData.getWedstrijdTypes(this,true);

		String[] strings = new String[wedstrijdTypes.size()];
        for (int i = 0; i < wedstrijdTypes.size(); i++) {
			strings[i] = wedstrijdTypes.get(i).toString();
		}
		// Views may only be changed on the UI thread, which is why this part is posted there.
		this.runOnUiThread(new Runnable() {
			@Override
            public void run() {
            	Spinner typeSpinner = (Spinner) findViewById(R.id.prestatie_ddlType);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(PrestatieActivity.this, android.R.layout.simple_spinner_item, strings);
                typeSpinner.setAdapter(adapter);

                if (type != null) {
                    int position = adapter.getPosition(type);
                    // Picks the entry whose text equals the type extra.
                    typeSpinner.setSelection(position);
                }

            }
        });
	}

	/**
	 * Closes the form without calling setResult, so the caller gets Activity's default
	 * RESULT_CANCELED.
	 */
	private View.OnClickListener cancelClick = new View.OnClickListener() {
		public void onClick(View v) {
			//cancel and close activity
			finish();
		}
	};

    /**
     * Validation and saving run on a new thread behind a progress dialog. Each failing check posts
     * a dismiss and a toast to the UI thread and stops. Only a save that passes every check sets
     * RESULT_OK and closes the form.
     */
    private View.OnClickListener addPrestatieClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Show a progress spinner, and kick off a background task to
			// fetch data
            final ProgressDialog pgd = ProgressDialog.show(PrestatieActivity.this, null, "Laden");
            final Runnable runnable = new Runnable() {
				public void run() {
					
					//get Prestatie resultaat
					String resultaat = resultaatInput.getText().toString();

                    // Outside "selectie" mode this spinner has no adapter, so the selection can be
                    // null and the value stays "".
                    ClubAssistentSpinnerItem resultaatSelectieSpinnerItem = (ClubAssistentSpinnerItem) resultaatInputSelect.getSelectedItem();
                    String resultaatSelectie = "";
                    if(resultaatSelectieSpinnerItem != null)
                        resultaatSelectie = resultaatSelectieSpinnerItem.getValue();

					//strip 0 (nul)
					String resultaat_stripped = resultaat;
					// The stripped copy keeps no zeros and no dots, so input made only of them
					// counts as empty. For example "0.00" becomes "" and is rejected. It is taken
					// before the leading-zero cleanup below.
					resultaat_stripped = resultaat_stripped.replace("0", "");

					resultaat_stripped = resultaat_stripped.replace(".", "");

					if (eenheid_type.equals("decimaal")) {
						// With a decimal point, leading zeros are collapsed to one. "000.5" goes
						// to "00.5" and then "0.5", then the loop stops.
						if(resultaat.indexOf(".") > -1){
							//wel komma, alle voorloopnullen tophalen
							while(resultaat.indexOf("00") == 0){
								resultaat = resultaat.replaceFirst("00", "0");
							}
						}else{
							//geen komma, alle voorloopnullen wegmikken
							while(resultaat.indexOf("0") == 0){
								// Without a point, every leading zero is removed. "0075" goes to
								// "075" and then "75".
								resultaat = resultaat.replaceFirst("0", "");
							}
						}
					}
					
					//empty date, show error
                    if (!datePicker.getText().toString().contains("-")) {
						runOnUiThread(new Runnable() {
							public void run() {
                                pgd.dismiss();
                                Toast.makeText(PrestatieActivity.this, "Selecteer een datum", Toast.LENGTH_SHORT).show();
							}
						});
                    }else if(onderdeelPlaats && plaatsInput.getText().length() == 0){
						runOnUiThread(new Runnable() {
							public void run() {
                                pgd.dismiss();
                                Toast.makeText(PrestatieActivity.this, "Vul een plaats in", Toast.LENGTH_SHORT).show();
							}
						});
                    }else{
                        // Set to true by whichever result check fails, so the save below is
                        // skipped.
                        boolean empty = false;
                        if (eenheid_type.equals("selectie")) {
                            // A selection value of null or "" counts as no result.
                            if (resultaatSelectie == null || resultaatSelectie.equals("")){
                                empty = true;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pgd.dismiss();
                                        Toast.makeText(PrestatieActivity.this, "Selecteer een resultaat", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else{
                                empty = false;
                            }
                        }
                        else{
                            // The regex is checked after the leading-zero cleanup, so it must
                            // accept the normalized text.
                            if (resultaat == null || resultaat_stripped.equals("") || resultaat.equals("") || !resultaat.matches(regex)) {
                                empty = true;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pgd.dismiss();
                                        Toast.makeText(PrestatieActivity.this, "Voer een geldig resultaat in", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                empty = false;
                            }
                        }
                        if(!empty){

                            String type = (String) typeSpinner.getSelectedItem();

                            if( !onderdeelWedstrijdType ){
                                // Onderdelen without a wedstrijd type always store "0", whatever
                                // the hidden spinner shows.
                                type = "0";
                            }

                            // dd-mm-yyyy from the date field is split here and reassembled
                            // year-first in the Prestatie, with a fixed 00:00:00 time.
                            String datum[] = datePicker.getText().toString().split("-");
                            String plaats = plaatsInput.getText().toString();

                            //new prestatie
                            Prestatie prestatie = new Prestatie(prestatieId, wedstrijdId, onderdeelId, lidId, "", !eenheid_type.equals("selectie") ? resultaat : resultaatSelectie, false, datum[2] + "-" + datum[1] + "-" + datum[0], "00:00:00", type, plaats);

                            if (!update) {
                                UserData.addPrestatie(PrestatieActivity.this, prestatie);
                                // The analytics label joins the onderdeel name and the saved type,
                                // as in "naam : type".
                                CustomGoogleAnalytics.trackEvent(PrestatieActivity.this, "Prestatie", "Nieuw", onderdeelNaam + " : " + type);
                            } else {
                                UserData.updatePrestatie(PrestatieActivity.this, prestatie);
                                CustomGoogleAnalytics.trackEvent(PrestatieActivity.this, "Prestatie", "Update", onderdeelNaam + " : " + type);
                            }

                            pgd.dismiss();

                            setResult(RESULT_OK, null);
                            finish();
                        }
                    }
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}
	};
	
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		// The "datepicker" tag is the fragment's name in the support fragment manager.
		newFragment.show(getSupportFragmentManager(), "datepicker");
	}
	
	/**
	 * Static, so it reads and writes the date field of the form it is attached to, also after that
	 * form was created again.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the host form's field directly, so the dialog must be shown from a
			// PrestatieActivity.
			EditText datePicker = ((PrestatieActivity) getActivity()).datePicker;
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			if (datePicker.getText().toString().contains("-")) {
				String date[] = datePicker.getText().toString().split("-");
                day = Integer.parseInt(date[0]);
                // The field shows months 1–12, while DatePickerDialog uses 0–11. For example
                // "07-03-…" opens on day 7 with month index 2.
                month = Integer.parseInt(date[1])-1;
                year = Integer.parseInt(date[2]);
			}
			

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			EditText datePicker = ((PrestatieActivity) getActivity()).datePicker;
			// show the chosen date as dd-mm-yyyy
			datePicker.setText((day < 10 ? "0" + day : day) + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month+1)) + "-" + year);
		}
		
	}

    /**
     * Pairs the text shown in the selection spinner with the value that is saved. It is an inner
     * class, so it is only created from within this activity.
     */
    class ClubAssistentSpinnerItem{
        String spinnerText;
        String value;

        public ClubAssistentSpinnerItem(String spinnerText, String value){
            this.spinnerText = spinnerText;
            this.value = value;
        }
        public String getSpinnerText(){
            return spinnerText;
        }
        public String getValue(){
            return value;
        }
        public String toString(){
            // ArrayAdapter's default row view uses toString, so the spinner shows this text and
            // not the value.
            return spinnerText;
        }
    }
}
