/*
 * Shows the age categories for records as an expandable list with an outdoor group and an indoor
 * group, and opens RecordsActivity for the tapped category. A background ContentLoader fetches the
 * categories through UserData and sorts each one into the indoor holder, the outdoor holder or
 * both. These holders are activity fields shared with the UI thread. onPostExecute then either
 * shows a "no categories" message or builds the list, outdoor first, replacing whatever the
 * container held. It calls finishLoading in both branches.
 */
package com.dordezo.clubassistent.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.layout.CAExpandableListAdapter;
import com.dordezo.clubassistent.layout.ExpandableItem;
import com.dordezo.clubassistent.model.IndoorOutdoor;
import com.dordezo.clubassistent.model.LeeftijdsCategorie;

import java.util.ArrayList;

public class RecordsLeeftijdsCategorieenActivity extends GlobalMenuActivity {

	/**
	 * Kept so that anonymous and inner classes can pass this activity as a Context without a
	 * qualified this.
	 */
	private final Activity activity = this;

	/**
	 * Written by doInBackground and read by onPostExecute; each load replaces both with fresh,
	 * empty holders before filling them.
	 */
	private IndoorOutdoor				indoor, outdoor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_records_leeftijds_categorieen, R.string.title_activity_records);
		startLoading(false);
	}

	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new ContentLoader();
	}

	/**
	 * Toon 'er zijn geen categorieën' bericht.
	 */
	private void showNoResults() {
		LinearLayout onderdelenLijst = (LinearLayout) findViewById(R.id.leeftijdscategorieen_onderdelenLijst);
		// Clearing first lets this message replace a list or message left by an earlier load
		// instead of stacking beneath it.
		onderdelenLijst.removeAllViewsInLayout();

		TextView tvGeenOnderdelen = new TextView(activity);
		String msg = "Er zijn geen categorieën beschikbaar.";

		tvGeenOnderdelen.setText(msg);
		tvGeenOnderdelen.setBackgroundColor(Color.TRANSPARENT);
		tvGeenOnderdelen.setTextColor(getResources().getColor(R.color.content_text_color));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Indents the message 10 pixels from the left; the other margins stay 0.
		lp.setMargins(10, 0, 0, 0);
		tvGeenOnderdelen.setLayoutParams(lp);
		onderdelenLijst.addView(tvGeenOnderdelen);
	}

	private class ContentLoader extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			// Expects one Boolean; params[0] is passed unchanged to
			// UserData.getLeeftijdsCategorieen as forceDownload, and calling with no argument
			// makes this index throw.
			boolean forceDownload = params[0];

			// New holders on each run, so a reload does not add the same categories a second time.
			indoor = new IndoorOutdoor(IndoorOutdoor.INDOOR);
			outdoor = new IndoorOutdoor(IndoorOutdoor.OUTDOOR);

			ArrayList<LeeftijdsCategorie> leeftijdsCategorieen = UserData.getLeeftijdsCategorieen(activity, forceDownload);

			// A category with both indoor and outdoor records goes into both groups and so appears
			// twice in the list; one with neither is dropped.
			for (LeeftijdsCategorie cat : leeftijdsCategorieen) {
				// Each category is given the activity as its context before it is grouped.
				cat.setContext(activity);

				if (cat.hasIndoor()) {
					indoor.addLeeftijdsCategorie(cat);
				}
				if (cat.hasOutdoor()) {
					outdoor.addLeeftijdsCategorie(cat);
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread after {@link #doInBackground}. The specified
		 * result is the value returned by {@link #doInBackground}.
		 * 
		 * @param result
		 *            The result of the operation computed by
		 *            {@link #doInBackground}.
		 * @see #onPreExecute
		 * @see #doInBackground
		 * @see #onCancelled(Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// When both groups are empty, for example because UserData returned an empty list, the
			// text message is shown instead of an empty list view.
			if (!outdoor.hasLeeftijdsCategorieen() && !indoor.hasLeeftijdsCategorieen()) {
				showNoResults();
				finishLoading();
			} else {

				// Maak listadapter
				ArrayList<ExpandableItem> items = new ArrayList<ExpandableItem>();
				// Only non-empty groups are added, so group positions shift: with indoor
				// categories only, position 0 is the indoor group.
				if (outdoor.hasLeeftijdsCategorieen()) {
					items.add(outdoor);
				}
				if (indoor.hasLeeftijdsCategorieen()) {
					items.add(indoor);
				}

				final ExpandableListAdapter elAdapter = new CAExpandableListAdapter(activity, items);

				LinearLayout categorieenLijst = (LinearLayout) findViewById(R.id.leeftijdscategorieen_onderdelenLijst);
				categorieenLijst.removeAllViewsInLayout();

				ExpandableListView groep = new ExpandableListView(activity);
				groep.setAdapter(elAdapter);

				groep.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
						// Group and child are looked up through the adapter, so the clicked
						// positions map onto the items list built above.
						IndoorOutdoor type = (IndoorOutdoor) elAdapter.getGroup(groupPosition);
						LeeftijdsCategorie categorie = (LeeftijdsCategorie) elAdapter.getChild(groupPosition, childPosition);
						Log.d("LeeftijdsCategorie", categorie.getName());
						Intent recordsIntent = new Intent(activity, RecordsActivity.class);
						// Both objects travel as intent extras, which putExtra only accepts for
						// Serializable or Parcelable types.
						recordsIntent.putExtra("type", type);
						recordsIntent.putExtra("leeftijdsCategorie", categorie);
						startActivity(recordsIntent);
						// Returning false reports the click as not handled, which leaves the list
						// view's default child-click handling in place.
						return false;
					}
				});

				// Removes the group indicator arrows and the dividers between rows.
				groep.setGroupIndicator(null);
				groep.setDividerHeight(0);

				categorieenLijst.addView(groep);
				finishLoading();
			}
		}
	}
}
