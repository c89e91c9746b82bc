package com.dordezo.clubassistent.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.model.IndoorOutdoor;
import com.dordezo.clubassistent.model.LeeftijdsCategorie;
import com.dordezo.clubassistent.model.Prestatie;
import com.dordezo.clubassistent.model.PrestatieOnderdeel;

import java.util.ArrayList;

/**
 * Lists the records for the age category and indoor/outdoor type passed in the intent.
 */
public class RecordsActivity extends GlobalMenuActivity {

	private LeeftijdsCategorie leeftijdsCategorie;
	private IndoorOutdoor indoorOutdoor;
	private ArrayList<Prestatie> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_records);
		
		//get data from intent
		indoorOutdoor = (IndoorOutdoor) getIntent().getSerializableExtra("type");
		leeftijdsCategorie = (LeeftijdsCategorie) getIntent().getSerializableExtra("leeftijdsCategorie");
		// The category comes in as a serialized extra and gets this activity as context before its
		// name sets the title.
		leeftijdsCategorie.setContext(this);
		setActionBarTitle(leeftijdsCategorie.getName());
		
		//load records
		startLoading(false);
	}
	
	@Override
	protected AsyncTask<Boolean,Void,Void> getContentLoader(){
		return new ContentLoader();
	}
	
	private void addRecordToLayout(Prestatie record, LinearLayout ll){
		
		//get the PrestatieOnderdeel for this record
		PrestatieOnderdeel onderdeel = record.getPrestatieOnderdeel();
		// A record whose onderdeel was not found has no name or unit to show.
		if (onderdeel == null) {
			return;
		}
		
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout rl = (LinearLayout) inflater.inflate(R.layout.linearlayout_record, null);
		
		//use the record ID as view ID
		rl.setId(record.getId());
		
		//get views and set texts
		TextView onderdeel_naam = (TextView) rl.findViewById(R.id.record_name);
		onderdeel_naam.setText(onderdeel.getNaam());
		
		TextView person = (TextView) rl.findViewById(R.id.record_person);
		person.setText(record.getLidNaam());
		
		TextView value = (TextView) rl.findViewById(R.id.record_value);
		value.setText(record.getKwantiteit());
		
		TextView eenheid = (TextView) rl.findViewById(R.id.record_eenheid);
		eenheid.setText(onderdeel.getEenheid());
		
		TextView date = (TextView) rl.findViewById(R.id.record_date);
		date.setText(record.getDatum());
		
		TextView place = (TextView) rl.findViewById(R.id.record_place);
		place.setText(record.getPlaats());
		
		//add record to layout
		ll.addView(rl);
	}
	
	private void showNoResults(LinearLayout ll){
		//add text view for no results found (if empty)
		TextView tvGeenOnderdelen = new TextView(this);
		tvGeenOnderdelen.setText("Er zijn geen records gevonden.");
		tvGeenOnderdelen.setBackgroundColor(Color.TRANSPARENT);
		tvGeenOnderdelen.setTextColor(getResources().getColor(R.color.content_text_color));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(10, 0, 0, 0);
        tvGeenOnderdelen.setLayoutParams(lp);
        ll.addView(tvGeenOnderdelen);		
	}
	
	private class ContentLoader extends AsyncTask<Boolean,Void,Void>{

		@Override
		protected Void doInBackground(Boolean... params) {
			
			boolean forceDownload = params[0];
			
			//onderdeelcategorrieen ophalen makes sure we have the correct PrestatieOnderdeel object in the records later on
			UserData.getOnderdeelCategorieen(RecordsActivity.this, forceDownload);

            //get records
			records = UserData.getRecords(RecordsActivity.this, indoorOutdoor, leeftijdsCategorie, forceDownload);
			
			//relink PrestatieOnderdeel for each record
			for( Prestatie record : records ){
				PrestatieOnderdeel onderdeel = UserData.getOnderdeelById( record.getOnderdeel() );
				if( onderdeel == null ){
					CustomLog.i("Onderdeel met ID " + record.getOnderdeel() + " niet gevonden." );
					// That record is not relinked, so it gets no row; the later ones still are.
					continue;
				}
				record.setPrestatieOnderdeel( onderdeel );
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			//set records in list
			LinearLayout ll = (LinearLayout) findViewById(R.id.records_llRecords);
			// Clears earlier rows so a reload does not append the records twice.
			ll.removeAllViewsInLayout();
			
			// With no records, a single message row is shown instead of the list.
			if (records.size() == 0) { 
				showNoResults( ll );
			}else{
				for (Prestatie record : records) {

	                addRecordToLayout( record, ll );
				}
			}
			
			// Called after the list is built, on both the empty and the filled path.
			finishLoading();
		}
		
	}
}
