/*
 * Builds a screen of three tables of rows: the user's own groups, the selected groups, and every
 * group category. onCreate fills the main header, hides the own-groups header and starts loading;
 * the ContentLoader reads the three lists into shared fields off the UI thread, and onPostExecute
 * builds the tables from them and then calls finishLoading. createCategorienTabel needs all three
 * fields to be non-null, which holds only once doInBackground has run. Group rows open
 * GroepInfoActivity with the group's id, and category rows open GroepActivity with the whole
 * category.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepCategorie;

import java.util.List;

/**
 * Toont alle hoofdcategorieen van groepen (jeugd, senioren, etc. Met mogelijkheid om team te selecteren)
 * 
 */

public class GroepCategorieActivity extends GlobalMenuActivity {
	/**
	 * Written by ContentLoader.doInBackground and read by createCategorienTabel on the UI thread.
	 */
	private List<GroepCategorie> categorien;
	private List<Groep> eigenGroepen;
	private List<Groep> selectedGroepen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_groep_categorie, R.string.title_activity_groep_categorie);

		View view = findViewById(R.id.groepcategorieactivity_tlHeader);
		TextView tvHeader = (TextView) view.findViewById(R.id.tablerow_tvContent);
		// Main header starts with the activity title; createCategorienTabel renames it once own or
		// selected groups exist above it.
		tvHeader.setText(this.getResources().getString(R.string.title_activity_groep_categorie));
		
		View eigenView = findViewById(R.id.groepcategorieactivity_eigenHeader);
		TextView eigenHeader = (TextView) eigenView.findViewById(R.id.tablerow_tvContent);
		// Kept hidden until the loader knows whether there are any own groups.
		eigenHeader.setVisibility(View.GONE);
		
		
		startLoading(false);
	}

	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new ContentLoader();
	}
		
	/**
	 * Laadt alle groepen en categorien worden weergegeven in een tabel
	 * 
	 */
	private class ContentLoader extends AsyncTask<Boolean, Void, Void>
	{
		@Override
		protected Void doInBackground(Boolean...params) {
			// Only the first parameter is used, and it only reaches Groep.getAll; the three calls
			// after it always pass false.
			boolean forceDownload = params[0];
			
			// Haal de groepen op zodat we deze kunnen linken aan de groepen
			Groep.getAll(GroepCategorieActivity.this, forceDownload);
			
			// These three lists are what the tables are built from, so each must be assigned
			// before onPostExecute runs.
			eigenGroepen = Groep.getAllEigen(GroepCategorieActivity.this, false);
			selectedGroepen = Groep.getSelected(GroepCategorieActivity.this, false);
			categorien = GroepCategorie.getAll(GroepCategorieActivity.this, false);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread, so the tables can be changed here.
			createCategorienTabel();
			
			finishLoading();
		}
	}
	
	private void createCategorienTabel()
	{
		LayoutInflater inflater = getLayoutInflater();
		
		
		
		// With own groups, their header is shown and the main header becomes "other teams". With
		// none, the header is hidden and its table below stays empty.
		if(eigenGroepen.size() > 0) {
			View eigenView = findViewById(R.id.groepcategorieactivity_eigenHeader);
			TextView eigenHeader = (TextView) eigenView.findViewById(R.id.tablerow_tvContent);
			
			eigenHeader.setText(this.getResources().getString(R.string.activity_groep_categorie_eigen_teams));
			eigenHeader.setVisibility(View.VISIBLE);

			// Remove the margins of the header
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,                                             
					RelativeLayout.LayoutParams.MATCH_PARENT); 
			// Zero margins on every side, so this header sits flush at the top of its section.
			relParams.setMargins(0, 0, 0, 0);
			
			eigenHeader.setLayoutParams(relParams);
			
			View view = findViewById(R.id.groepcategorieactivity_tlHeader);
			TextView tvHeader = (TextView) view.findViewById(R.id.tablerow_tvContent);
			
			// The selected block below sets this same text, so either list being non-empty is
			// enough.
			tvHeader.setText(this.getResources().getString(R.string.activity_groep_categorie_overige_teams));
		} else {
			View eigenView = findViewById(R.id.groepcategorieactivity_eigenHeader);
			TextView eigenHeader = (TextView) eigenView.findViewById(R.id.tablerow_tvContent);
			eigenHeader.setVisibility(View.GONE);
		}
		
		TableLayout eigenTable = (TableLayout) this.findViewById(R.id.groepcategorieactivity_eigenTeams);

		// Verwijder alle bestaande views
		eigenTable.removeAllViewsInLayout();

		// Each row captures its own final Groep, so a click always opens the group the row shows.
		for(final Groep eigenGroep : eigenGroepen) {
			View rlGroepHeader = inflater.inflate(R.layout.tablerow_text_next, null);
			final TextView tvGroepHeader = (TextView) rlGroepHeader.findViewById(R.id.tablerow_tvContent);
			tvGroepHeader.setText(eigenGroep.getNaam());
						
			rlGroepHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
 					Intent groepIntent = new Intent(GroepCategorieActivity.this, GroepInfoActivity.class);
					// The detail screen is given only the id, not the Groep object.
					groepIntent.putExtra("groepId", eigenGroep.getId());
					
                    CustomGoogleAnalytics.trackEvent(GroepCategorieActivity.this, "GroepSelect", "Groep", eigenGroep.getNaam());
					
					GroepCategorieActivity.this.startActivity(groepIntent);
				}
			});		

			// Plaats de nieuwe view's in de layout
			eigenTable.addView(rlGroepHeader);
		}
		
		

		// Same show-or-hide logic as for own groups, applied to the selected groups and their
		// header.
		if(selectedGroepen.size() > 0) {
			View selectedView = findViewById(R.id.groepcategorieactivity_selectedHeader);
			TextView selectedHeader = (TextView) selectedView.findViewById(R.id.tablerow_tvContent);
			
			selectedHeader.setText(this.getResources().getString(R.string.activity_groep_categorie_fav_teams));
			selectedHeader.setVisibility(View.VISIBLE);

			View view = findViewById(R.id.groepcategorieactivity_tlHeader);
			TextView tvHeader = (TextView) view.findViewById(R.id.tablerow_tvContent);
			
			tvHeader.setText(this.getResources().getString(R.string.activity_groep_categorie_overige_teams));
		} else {
			View selectedView = findViewById(R.id.groepcategorieactivity_selectedHeader);
			TextView selectedHeader = (TextView) selectedView.findViewById(R.id.tablerow_tvContent);
			selectedHeader.setVisibility(View.GONE);
		}
		

		TableLayout selectedTable = (TableLayout) this.findViewById(R.id.groepcategorieactivity_selectedTeams);

		// Verwijder alle bestaande views
		selectedTable.removeAllViewsInLayout();

		// Built like the own-groups rows; one group may appear in both tables if both lists hold
		// it.
		for(final Groep selectedGroep : selectedGroepen) {
			View rlGroepHeader = inflater.inflate(R.layout.tablerow_text_next, null);
			final TextView tvGroepHeader = (TextView) rlGroepHeader.findViewById(R.id.tablerow_tvContent);
			tvGroepHeader.setText(selectedGroep.getNaam());
						
			rlGroepHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent groepIntent = new Intent(GroepCategorieActivity.this, GroepInfoActivity.class);
					groepIntent.putExtra("groepId", selectedGroep.getId());
					
                    CustomGoogleAnalytics.trackEvent(GroepCategorieActivity.this, "GroepSelect", "Groep", selectedGroep.getNaam());
					
					GroepCategorieActivity.this.startActivity(groepIntent);
				}
			});		

			// Plaats de nieuwe view's in de layout
			selectedTable.addView(rlGroepHeader);
		}
		
		TableLayout categorieTable = (TableLayout) this.findViewById(R.id.groepcategorieactivity_tlCategorien);

		// Verwijder alle bestaande views
		categorieTable.removeAllViewsInLayout();

		// Category rows open the group list for that category instead of a single group's details.
		for(final GroepCategorie cat : categorien) {
			View rlGroepHeader = inflater.inflate(R.layout.tablerow_text_next, null);
			final TextView tvGroepHeader = (TextView) rlGroepHeader.findViewById(R.id.tablerow_tvContent);
			tvGroepHeader.setText(cat.getNaam());
						
			rlGroepHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					Intent groepIntent = new Intent(GroepCategorieActivity.this, GroepActivity.class);
					// GroepActivity reads this extra back with getSerializableExtra("categorie")
					// and finishes itself if it is null.
					groepIntent.putExtra("categorie", cat);
					
					CustomGoogleAnalytics.trackEvent(GroepCategorieActivity.this, "GroepSelect", "Categorie", cat.getNaam());
					
					GroepCategorieActivity.this.startActivity(groepIntent);
				}
			});		

			// Plaats de nieuwe view's in de layout
			categorieTable.addView(rlGroepHeader);
		}
		
		// Only when both upper sections are empty is the main header first on screen, so its
		// margins are removed. For example, 0 own and 2 selected groups keep the margins.
		if(eigenGroepen.size() == 0 && selectedGroepen.size() == 0) {
			// As there are no items above, we remove the margins of the header
			View view = findViewById(R.id.groepcategorieactivity_tlHeader);
			TextView tvHeader = (TextView) view.findViewById(R.id.tablerow_tvContent);
			
			
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,                                             
					RelativeLayout.LayoutParams.MATCH_PARENT); 
			relParams.setMargins(0, 0, 0, 0);
			
			tvHeader.setLayoutParams(relParams);
		}
	}
}
