package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.CAExpandableListAdapter;
import com.dordezo.clubassistent.layout.ExpandableItem;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepCategorie;
import com.dordezo.clubassistent.model.GroepSoort;

import java.util.ArrayList;

/**
 * Deze activity toont de verschillende afdelingen (VOETBAL, MINI VOETBAL, etc) en teams
 * die tot deze categorie behoren. Je verwacht een GroepCategorie mee te krijgen als Serializable
 * samen wanneer je de activiteit opstart
 * 
 */
public class GroepActivity extends GlobalMenuActivity {
	private GroepCategorie categorie;
	private ExpandableListAdapter elAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_groep);
		
		categorie = (GroepCategorie)getIntent().getSerializableExtra("categorie");
		
		// Without a "categorie" extra the activity closes and never starts loading.
		if(categorie == null) {
			CustomLog.e("Geen categorie gevonden");
			
			// finish
			this.finish();
		} else  {		
			this.setActionBarTitle(categorie.getNaam());
			
			startLoading(false);
		}
	}
	
	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new ContentLoader();
	}
	
	/**
	 * Deze AsyncTask haalt groepen op en vult de layout
	 *
	 */
	private class ContentLoader extends AsyncTask<Boolean, Void, Void>
	{
		@Override
		protected Void doInBackground(Boolean...params) {
			// Laadt enkel groepen waarvoor groepsoorten gekoppeld zijn
			if(categorie!= null && categorie.getGroepSoorten() != null && categorie.getGroepSoorten().size() > 0)
			{
				// Create a list with ExpandableItems
				ArrayList<ExpandableItem> items = new ArrayList<ExpandableItem>();
				
				for(GroepSoort groepSoort : categorie.getGroepSoorten())
				{
					if(groepSoort.getGroepen().size() > 0)
						items.add(groepSoort);				
				}
				
				// The adapter stays null only when the category has no group types. If it has
				// types but none of them has groups, an adapter with zero items is still created.
				elAdapter = new CAExpandableListAdapter(GroepActivity.this, items);
			}				

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			
			// A null adapter shows the empty view instead of the list.
			if(elAdapter == null){
				// No groups found
				findViewById(R.id.groepenactivity_empty).setVisibility(View.VISIBLE);
			} else {
				// The list that shows the groups
				ExpandableListView groepenList = (ExpandableListView) findViewById(R.id.groepenactivity_list);
				
				// Put the adapter into the list
				groepenList.setAdapter(elAdapter);
								
				// Expand all groups; the row count would grow with each expanded group
				for (int i=0; i < elAdapter.getGroupCount(); i++) {
					groepenList.expandGroup(i);
				}
				
				// Set a listener on the child
				groepenList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						final Groep grp = (Groep) elAdapter.getChild(groupPosition, childPosition);
						
                        Intent groepIntent = new Intent(GroepActivity.this, GroepInfoActivity.class);
                        // The group is passed on by its id under the key "groepId".
                        groepIntent.putExtra("groepId", grp.getId());
                        
                        CustomGoogleAnalytics.trackEvent(GroepActivity.this, "GroepSelect", "Groep", grp.getNaam());
                        
                        GroepActivity.this.startActivity(groepIntent);
							
						// Returning false leaves the click unconsumed.
						return false;
					}});
			}
			
			finishLoading();
		}
	}
	
}
