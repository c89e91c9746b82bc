/*
 * Lists the onderdeel categories of a logged-in user as an expandable list, and shows a login
 * prompt to anyone not logged in. ContentLoader checks the session in the background, loads the
 * saved expanded groups and the categories, and builds an adapter from the categories that have
 * onderdelen. onPostExecute switches between prompt and list and calls createOnderdelenTabel. That
 * method rebuilds the list, restores and stores the expanded groups through UserData, and opens
 * OnderdeelInfoActivity for a tapped onderdeel.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.layout.CAExpandableListAdapter;
import com.dordezo.clubassistent.layout.ExpandListChild;
import com.dordezo.clubassistent.layout.ExpandableItem;
import com.dordezo.clubassistent.model.PrestatieCategorie;
import com.dordezo.clubassistent.model.PrestatieOnderdeel;

import java.util.ArrayList;
import java.util.HashMap;

public class OnderdelenActivity extends GlobalMenuActivity {
	
	/**
	 * Set by ContentLoader; when null, createOnderdelenTabel shows the "no onderdelen" text
	 * instead of a list.
	 */
	private ArrayList<PrestatieCategorie> categorieen;
	private ExpandableListAdapter elAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_onderdelen, R.string.title_activity_prestaties);
		
		Button btn = (Button) findViewById(R.id.btn_login);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent logInIntent = new Intent(OnderdelenActivity.this, LogInActivity.class);
				// Both the target and the origin page are this screen.
				logInIntent.putExtra("toPage", OnderdelenActivity.class);
				logInIntent.putExtra("fromPage", OnderdelenActivity.class);
				startActivity(logInIntent);
			}
		});
		
		startLoading(false);
	}
	
	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new ContentLoader();
	}
	
	/**
	 * Runs only when logged in; each call clears the container and adds a new list view or a
	 * message.
	 */
	private void createOnderdelenTabel() {
		if(categorieen != null) {
			LinearLayout onderdelenLijst = (LinearLayout) findViewById(R.id.onderdelenactivity_onderdelenLijst);
			onderdelenLijst.removeAllViewsInLayout();
			
			ExpandableListView groep = new ExpandableListView(this);
			
			groep.setAdapter(elAdapter);
			
			// Re-expands groups saved from earlier visits; the saved numbers are positions in the
			// adapter's list, which skips empty categories, not positions in categorieen.
			if (expandedGroepen.containsKey(expandedGroepKey)) {
				for (Integer i : expandedGroepen.get(expandedGroepKey)) {
					groep.expandGroup(i);
				}
			}
			
			groep.setOnGroupExpandListener(new OnGroupExpandListener() {
				
				@Override
				public void onGroupExpand(int group) {
					// Each expand or collapse is stored through UserData under expandedGroepKey,
					// so the next load can restore it.
					UserData.addExpandedGroep(OnderdelenActivity.this, expandedGroepKey, group);
				}
			});
	
			groep.setOnGroupCollapseListener(new OnGroupCollapseListener() {
		
				@Override
				public void onGroupCollapse(int group) {
					UserData.removeExpandedGroep(OnderdelenActivity.this, expandedGroepKey, group);
				}
			});
			
			groep.setOnChildClickListener(new OnChildClickListener() {
	
				@Override
				public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
					final ExpandListChild child = (ExpandListChild) elAdapter.getChild(groupPosition, childPosition);
	
					// The tapped child is mapped back to its onderdeel by display name, and only
					// its id goes on, under the "onderdeelId" extra that OnderdeelInfoActivity
					// reads first.
					PrestatieOnderdeel onderdeel = UserData.getOnderdeelByName(child.getName()); 
						
					Intent onderdeelIntent = new Intent(OnderdelenActivity.this, OnderdeelInfoActivity.class);
					onderdeelIntent.putExtra("onderdeelId", onderdeel.getId());
					startActivity(onderdeelIntent);
					
					return false;
				}
			});
			
			
			// Removes the default expand indicator and the divider lines between items.
			groep.setGroupIndicator(null);
			groep.setDividerHeight(0);
			onderdelenLijst.addView(groep);
		}
		else {
			LinearLayout onderdelenLijst = (LinearLayout) findViewById(R.id.onderdelenactivity_onderdelenLijst);
			onderdelenLijst.removeAllViewsInLayout();
			
			TextView tvGeenOnderdelen = new TextView(this);
			tvGeenOnderdelen.setText("Er zijn geen onderdelen beschikbaar.");
			tvGeenOnderdelen.setBackgroundColor(Color.TRANSPARENT);
			tvGeenOnderdelen.setTextColor(getResources().getColor(R.color.content_text_color));
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.setMargins(10, 0, 0, 0);
			
			tvGeenOnderdelen.setLayoutParams(lp);
			onderdelenLijst.addView(tvGeenOnderdelen);
		}
	}
	
	private class ContentLoader extends AsyncTask<Boolean, Void, Void> {
		
		private boolean ingelogd;
		
		@Override
		protected Void doInBackground(Boolean... params) {	
			boolean forceDownload = params[0];
			
			// When logged out, categorieen and the adapter keep their earlier values and only the
			// login prompt is shown.
			ingelogd = SessionManager.getCurrentSession(OnderdelenActivity.this).isLoggedIn();	

			if (ingelogd) {
				expandedGroepen = UserData.getExpandedGroepen(OnderdelenActivity.this);
				categorieen = UserData.getOnderdeelCategorieen(OnderdelenActivity.this, forceDownload);	
				
				if (categorieen != null) {
					ArrayList<ExpandableItem> items = new ArrayList<ExpandableItem>();
					
					for (PrestatieCategorie categorie : categorieen) {
						// Categories without onderdelen are left out of the adapter, so they never
						// appear as groups.
						if (categorie.getOnderdelen().size() > 0) {
							items.add(categorie);
						}
					}
					
					elAdapter = new CAExpandableListAdapter(OnderdelenActivity.this, items);
				}
			}

			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// Exactly one of the login prompt and the list is visible after each load.
			findViewById(R.id.onderdelenactivity_niet_ingelogd).setVisibility(ingelogd? View.GONE : View.VISIBLE);
			findViewById(R.id.onderdelenactivity_onderdelenLijst).setVisibility(ingelogd? View.VISIBLE : View.GONE);
			
			if (ingelogd) {
				createOnderdelenTabel();
			}

			finishLoading();
		}
	}
	
	/**
	 * Key under which this screen's expanded group positions are kept in the map from UserData.
	 */
	private final int expandedGroepKey = -1;

	private HashMap<Integer, ArrayList<Integer>> expandedGroepen;
}
