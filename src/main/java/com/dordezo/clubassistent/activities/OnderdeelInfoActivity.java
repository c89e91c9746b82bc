/*
 * Shows every recorded result (prestatie) of one onderdeel as a table, with a legend that spells
 * out each wedstrijd-type abbreviation. onCreate takes the onderdeelId from the intent and starts
 * loading. getContentLoader hands the base class a ContentLoader, which fetches the onderdeel into
 * a field shared by the table, menu and click code. Its onPostExecute then builds the legend and
 * the rows. Long-pressing a row opens a context menu that edits the result in PrestatieActivity or
 * deletes it. The add action also opens PrestatieActivity, and any RESULT_OK answer reloads the
 * data.
 */
package com.dordezo.clubassistent.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.model.Prestatie;
import com.dordezo.clubassistent.model.PrestatieOnderdeel;
import com.dordezo.clubassistent.model.WedstrijdType;

import java.util.ArrayList;

public class OnderdeelInfoActivity extends GlobalMenuActivity {
	
	/**
	 * Progress dialog for a delete running on its worker thread; the add flow uses its own local
	 * dialog instead.
	 */
	private ProgressDialog pgd;
	/**
	 * Set by ContentLoader in the background and read by the table, menu and click code
	 * afterwards; it stays null until the first load completes.
	 */
	private PrestatieOnderdeel onderdeel;
	private int onderdeelId;
	
	private TableLayout tlMijnResultaten;
	
	/**
	 * Options-menu ids; the add id is also used as the request code when PrestatieActivity is
	 * started, both for adding and for editing.
	 */
	private static final int PRESTATIE_ADD_MENU_ID = Menu.FIRST;
	private static final int PRESTATIE_CHART_MENU_ID = PRESTATIE_ADD_MENU_ID + 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_onderdeel_info);
		
		if (supportsSVG()) {
			menuShowsNavigation(false);
		}
		
		// -1 marks an absent extra, which the checks below treat as "no id".
		onderdeelId = getIntent().getIntExtra("onderdeelId", -1);

		// Anders het onderdeelId uit de meegegeven "extras"-bundle halen.
		if (onderdeelId < 0) {
			onderdeelId = getIntent().getBundleExtra("extras").getInt("onderdeelId", -1);
		}

		// Still below zero means neither place held an id, so the screen closes instead of
		// loading.
		if (onderdeelId < 0) {
			CustomLog.e("Geen onderdeel gevonden");
			finish();
		} else {
			startLoading(false);
		}		
	}

	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new ContentLoader();
	}
	
	/**
	 * Builds a single line such as "A = Naam1 | B = Naam2": " | " goes only between entries, so
	 * one type gives no separator and an empty list leaves the legend empty. It makes the same
	 * getWedstrijdTypes call that ContentLoader makes in the background.
	 */
	private void createAfkortingenLegenda() {
		String legendaString = "";
		
		ArrayList<WedstrijdType> types = UserData.getWedstrijdTypes(this,false);
		for(int i = 0; i < types.size(); i++) {
			WedstrijdType type = types.get(i);
			legendaString += type.getAfkorting() + " = " + type.getNaam();
			if(i < types.size() - 1) {
				legendaString+= " | ";
			}
		}
		
		TextView legenda = (TextView) findViewById(R.id.onderdeelinformatie_lblUitlegAfkortingen);
		legenda.setText(legendaString);	
	}
	
	private void createOnderdelenTabel() {
		tlMijnResultaten = (TableLayout) findViewById(R.id.onderdeelinformatie_tlResultaten);
		// Clears rows from an earlier load, so a reload after adding or editing does not duplicate
		// them.
		tlMijnResultaten.removeAllViewsInLayout();
		
		if(onderdeel.getPrestaties() != null && onderdeel.getPrestaties().size() > 0) {
			findViewById(R.id.onderdeelinformatie_lblGeenResultaten).setVisibility(View.GONE);
			tlMijnResultaten.setVerticalGravity(Gravity.CENTER_VERTICAL);
			
			LayoutInflater inflater = getLayoutInflater();
				
			for (Prestatie prestatie : onderdeel.getPrestaties()) {
				// The true flag makes each row long-pressable and registers it for the context
				// menu.
				TableRow trPrestatie = createTableRow(prestatie, true);  
				tlMijnResultaten.addView(trPrestatie);
				
				TableRow tr_divider_training = (TableRow) inflater.inflate(R.layout.row_divider, null);
				// The divider shares its row's id; because the data row is added first, a
				// findViewById on the table with that id reaches the data row, which
				// onContextItemSelected relies on.
				tr_divider_training.setId(trPrestatie.getId());
				tlMijnResultaten.addView(tr_divider_training);
			}				
		}
		else {
			TextView tvGeenResultaten = (TextView) findViewById(R.id.onderdeelinformatie_lblGeenResultaten);			
			tvGeenResultaten.setText("Er zijn geen resultaten bekend.");
			tvGeenResultaten.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Inflates one result row whose view id and id text both hold the prestatie id; the context
	 * menu later uses them to find the row and identify the result.
	 */
	private TableRow createTableRow(Prestatie prestatie, boolean addLongClickListener) {
		LayoutInflater inflater = getLayoutInflater();
		
		TableRow trPrestatie = (TableRow) inflater.inflate(R.layout.tablerow_prestatie, null);
		
		trPrestatie.setId(prestatie.getId());
		
		TextView idView = (TextView) trPrestatie.findViewById(R.id.tablerow_prestatieId);
		idView.setText("" + prestatie.getId());
		
		TextView dag = (TextView) trPrestatie.findViewById(R.id.tablerow_prestatieDatum);
		
		// Dates stored year first are shown day first: "yyyy-mm-dd" splits into three parts with a
		// four-character first part and is written as "dd-mm-yyyy". Any other date is shown in its
		// given order. At least three dash-separated parts are required.
		String[] datum = prestatie.getDatum().split("-");
		
		if (datum[0].length() == 4) {
			dag.setText(datum[2] + "-" + datum[1] + "-" + datum[0]);
		} else {
			dag.setText(datum[0] + "-" +  datum[1] + "-" + datum[2]);
		}
		
		TextView plaats = (TextView) trPrestatie.findViewById(R.id.tablerow_prestatiePlaats);
		plaats.setText(prestatie.getPlaats());
		
		TextView type = (TextView) trPrestatie.findViewById(R.id.tablerow_prestatieType);
		type.setText("" + prestatie.getType());
		
		TextView afkorting = (TextView) trPrestatie.findViewById(R.id.tablerow_prestatieAfkorting);
		afkorting.setText("" + UserData.getWedstrijdTypeAfkorting(prestatie.getType()));		
		
		TextView kwantiteit = (TextView) trPrestatie.findViewById(R.id.tablerow_prestatieKwantiteit);
		kwantiteit.setText(prestatie.getKwantiteit());
		
		TextView eenheid = (TextView) trPrestatie.findViewById(R.id.tablerow_prestatieEenheid);
		// The unit comes from the onderdeel, since all of its results share it.
		eenheid.setText(onderdeel.getEenheid());
		
		if(addLongClickListener) {
			trPrestatie.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Highlights the pressed row; returning false leaves the long press
					// unconsumed, so the registered context menu still opens.
					v.setBackgroundColor(getResources().getColor(R.color.selected_tablerow_color));
					return false;
				}
			});

			registerForContextMenu(trPrestatie);
		}
		
		return trPrestatie;
	}
	
	/**
	 * The item id is the long-pressed row's view id (see onCreateContextMenu), which leads back to
	 * that row and its id text.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		View view = tlMijnResultaten.findViewById(item.getItemId());
		
		int prestatieId = Integer.parseInt(((TextView) view.findViewById(R.id.tablerow_prestatieId)).getText().toString());
		
		Prestatie prestatie;
		
		// A zero id means the result has no id of its own, so it is matched on the date, place,
		// type and quantity texts shown in its row.
		if (prestatieId != 0) {
			prestatie = onderdeel.getPrestatie(prestatieId);
		} else {
			String datum = ((TextView) view.findViewById(R.id.tablerow_prestatieDatum)).getText().toString();
			String plaats = ((TextView) view.findViewById(R.id.tablerow_prestatiePlaats)).getText().toString();
			String type = ((TextView) view.findViewById(R.id.tablerow_prestatieType)).getText().toString();
			String kwantiteit = ((TextView) view.findViewById(R.id.tablerow_prestatieKwantiteit)).getText().toString();
			
			prestatie = onderdeel.getPrestatie(datum, plaats, kwantiteit, type);
		}
		
		// Both actions share the same item id and are told apart only by their title.
		if (item.getTitle() == "Bewerken") {
			Intent addPrestatieIntent = new Intent(this, PrestatieActivity.class);
			
			addPrestatieIntent.putExtra("onderdeelId", onderdeelId);
			addPrestatieIntent.putExtra("onderdeelNaam",onderdeel.getNaam());
			addPrestatieIntent.putExtra("onderdeelWedstrijdType",onderdeel.getWedstrijdType());
			addPrestatieIntent.putExtra("onderdeelPlaats", onderdeel.getPlaats());
			addPrestatieIntent.putExtra("wedstrijdId", 0);
			addPrestatieIntent.putExtra("format", onderdeel.getFormat());
			addPrestatieIntent.putExtra("regex", onderdeel.getRegex());
			addPrestatieIntent.putExtra("eenheid",onderdeel.getEenheid());
			addPrestatieIntent.putExtra("eenheid_type",onderdeel.getEenheidType());
			
			// Unlike the add flow, these extras add an update flag plus the existing result's id
			// and values.
			addPrestatieIntent.putExtra("update", true);
			addPrestatieIntent.putExtra("prestatieId",prestatieId);
			addPrestatieIntent.putExtra("datum",prestatie.getDatum());
			addPrestatieIntent.putExtra("plaats",prestatie.getPlaats());
			addPrestatieIntent.putExtra("type",prestatie.getType());
			addPrestatieIntent.putExtra("kwantiteit",prestatie.getKwantiteit());
			
			// Like adding, a RESULT_OK answer makes onActivityResult reload the table.
			startActivityForResult(addPrestatieIntent, PRESTATIE_ADD_MENU_ID);
		} else if(item.getTitle() == "Verwijderen") {
			pgd = ProgressDialog.show(this, null, "Laden");
			// The data row and its divider, added right after it, are hidden; the table is not
			// reloaded after a delete.
			view.setVisibility(View.GONE);
			// createOnderdelenTabel adds rows and dividers in pairs, so the child right after the
			// row is its divider.
			tlMijnResultaten.getChildAt(tlMijnResultaten.indexOfChild(view) + 1).setVisibility(View.GONE);
			// The delete is sent to the server, so it runs on a worker thread as adding does.
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserData.removePrestatie(OnderdeelInfoActivity.this, prestatie);
					CustomGoogleAnalytics.trackEvent(OnderdeelInfoActivity.this, "Prestatie", "Verwijderen", prestatie.getType());
					pgd.dismiss();
				}
			}).start();
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
			menu.clearHeader();
			// Both items take the pressed row's id as item id; order Menu.NONE (0) before
			// Menu.FIRST (1) lists "Bewerken" above "Verwijderen".
			menu.add(Menu.NONE, v.getId(), Menu.NONE, "Bewerken");
			menu.add(Menu.NONE, v.getId(), Menu.FIRST, "Verwijderen");
	}
	
	private OnClickListener addPrestatieClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The worker dismisses this dialog once it has asked for PrestatieActivity to start.
			final ProgressDialog pgd = ProgressDialog.show(OnderdeelInfoActivity.this, null, "Laden");
			
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					Intent addPrestatieIntent = new Intent(OnderdeelInfoActivity.this, PrestatieActivity.class);
					
					// These extras describe the onderdeel being added to; wedstrijdId is always 0
					// from this screen.
					addPrestatieIntent.putExtra("onderdeelId", onderdeelId);
					addPrestatieIntent.putExtra("onderdeelNaam",onderdeel.getNaam());
					addPrestatieIntent.putExtra("onderdeelWedstrijdType",onderdeel.getWedstrijdType());
					addPrestatieIntent.putExtra("onderdeelPlaats", onderdeel.getPlaats());
					addPrestatieIntent.putExtra("wedstrijdId", 0);
					addPrestatieIntent.putExtra("format", onderdeel.getFormat());
					addPrestatieIntent.putExtra("regex", onderdeel.getRegex());
					addPrestatieIntent.putExtra("eenheid",onderdeel.getEenheid());
					addPrestatieIntent.putExtra("eenheid_type",onderdeel.getEenheidType());
					
					startActivityForResult(addPrestatieIntent,PRESTATIE_ADD_MENU_ID);
					
					pgd.dismiss();
				}
			};
			
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}; 
	
	private OnClickListener toStatistiekClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent onderdeelIntent = new Intent(OnderdeelInfoActivity.this, StatistiekActivity.class);
			onderdeelIntent.putExtra("onderdeelId", onderdeelId);
			startActivity(onderdeelIntent);
		}
	};
	
	/**
	 * ICE_CREAM_SANDWICH or later gates both the chart menu item and the
	 * menuShowsNavigation(false) call in onCreate.
	 */
	private boolean supportsSVG() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		MenuItem prestatieAddItem = menu.add(Menu.NONE, PRESTATIE_ADD_MENU_ID, Menu.NONE, "Prestatie toevoegen");
		prestatieAddItem.setIcon(R.drawable.plus_white);
		MenuItemCompat.setShowAsAction(prestatieAddItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		// Added only on those versions, so onPrepareOptionsMenu must null-check the chart item.
		if (supportsSVG()) {
			MenuItem chartItem = menu.add(Menu.NONE, PRESTATIE_CHART_MENU_ID, Menu.NONE, "Grafiek bekijken");
			chartItem.setIcon(R.drawable.chart);
			MenuItemCompat.setShowAsAction(chartItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both actions are hidden while the navigation drawer is open.
		boolean visible = navigationDrawerVisible();
		
		MenuItem prestatieAddItem = menu.findItem(PRESTATIE_ADD_MENU_ID);
		prestatieAddItem.setVisible(!visible);
		
		MenuItem chartItem = menu.findItem(PRESTATIE_CHART_MENU_ID);
		if (chartItem != null) {
			chartItem.setVisible(!visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any RESULT_OK answer reloads, passing true where
		// onCreate passes false.
		if(resultCode == Activity.RESULT_OK) {
			startLoading(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		
		if (id == PRESTATIE_ADD_MENU_ID) {
			// Neither listener reads its view argument, so null is passed.
			addPrestatieClick.onClick(null);
		} else if (id == PRESTATIE_CHART_MENU_ID) {
			toStatistiekClick.onClick(null);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	private class ContentLoader extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			// Passed on to getOnderdeelInfo; no other step here reads it.
			boolean forceDownload = params[0];
			
			onderdeel = UserData.getOnderdeelInfo(OnderdeelInfoActivity.this, onderdeelId,forceDownload);	
			// The legend and the table's abbreviations need the types; they may come from the server.
			UserData.getWedstrijdTypes(OnderdeelInfoActivity.this, false);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so the views are built only once
			// onderdeel is set.
			setActionBarTitle(onderdeel.getNaam());
			
			createAfkortingenLegenda();
			createOnderdelenTabel();
			
			finishLoading();
		}
	}
	
}
