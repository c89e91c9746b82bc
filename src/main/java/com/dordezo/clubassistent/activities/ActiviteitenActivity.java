/*
 * Lists all activities in tabs. onCreate calls startLoading(false), and getContentLoader supplies
 * an ActiviteitenLoader for the inherited loading methods. The loader fetches and sorts every
 * Activiteit in the background. On the UI thread it then adds an "Alles" tab plus one tab per
 * distinct category, each an ActiviteitenCategorieFragment given its category as the "cat"
 * argument. Tapping a list item opens ActiviteitActivity with that activity's id.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.fragments.ActiviteitenCategorieFragment;
import com.dordezo.clubassistent.layout.ActiviteitenAdapter;
import com.dordezo.clubassistent.model.Activiteit;

import java.util.ArrayList;
import java.util.Collections;

public class ActiviteitenActivity extends GlobalTabsActivity {
		
	private ArrayList<Activiteit> activiteiten;
	private ArrayList<String> categorien;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_activity_activiteiten);
		CustomGoogleAnalytics.trackEvent(this, "Activiteiten", "Activiteitenlijst", "Alles");
		startLoading(false);
	}
	
	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new ActiviteitenLoader();
	}
	
	/**
	 * The adapter wraps the activiteiten list, which is only filled once the loader's
	 * doInBackground has run.
	 */
	public ActiviteitenAdapter getListAdapter() {
		return new ActiviteitenAdapter(this, activiteiten, this);
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		Activiteit a = (Activiteit)parent.getItemAtPosition(position);
		if(a != null)
		{
			CustomLog.d("Clicked on activiteit" + a.getNaam());
			Intent activiteitIntent = new Intent(ActiviteitenActivity.this, ActiviteitActivity.class);
			activiteitIntent.putExtra("activityId", a.getId());
			startActivity(activiteitIntent);
		}
	}
	
	private class ActiviteitenLoader extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			// params[0] is the forceDownload flag handed to the loader, passed unchanged to
			// Activiteit.getAll.
			boolean forceDownload = params[0];
			
			activiteiten = Activiteit.getAll(ActiviteitenActivity.this, forceDownload);
			// Sorting uses Activiteit's natural ordering and so fixes the order in which
			// categories are first met below.
			Collections.sort(activiteiten);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			categorien = new ArrayList<String>();
			for (Activiteit a : activiteiten) {
				// The contains check keeps categories unique in first-seen order. Example:
				// activities in categories A, B, A give the tabs Alles, A, B.
				if(!categorien.contains(a.getCategorie()))
					categorien.add(a.getCategorie());
			}
			
			Bundle args = new Bundle();
			args.putString("cat", "Alles");
			addTab(ActiviteitenCategorieFragment.class, args, "Alles");
			for (String c : categorien) {
				Bundle args1 = new Bundle();
				args1.putString("cat", c);
				addTab(ActiviteitenCategorieFragment.class, args1, c);
			}
			finishLoading();
		}
		
	}
}
