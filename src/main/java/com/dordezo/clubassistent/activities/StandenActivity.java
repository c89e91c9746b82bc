/*
 * Shows the standings as tabs: a fixed "Mijn Standen" tab followed by one tab per distinct
 * standing kind (soort). A background ContentLoader reads all standings only to collect the
 * distinct kinds, in the order they first appear. onPostExecute then adds every tab with
 * StandenFragment, passing each its type and kind in a Bundle, and calls finishLoading.
 */
package com.dordezo.clubassistent.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.fragments.StandenFragment;
import com.dordezo.clubassistent.model.Stand;

import java.util.ArrayList;

public class StandenActivity extends GlobalTabsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_activity_standen);
		// Records an analytics event for opening the full standings list.
		CustomGoogleAnalytics.trackEvent(this, "Standen", "StandenLijst", "Alles");

		startLoading(false);
	}

	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new ContentLoader();
	}

	private class ContentLoader extends AsyncTask<Boolean, Void, Void> {

		private ArrayList<String>	soorten;
		/**
		 * Holds the Boolean the loader was run with; it only steers Stand.getAll, not the tabs.
		 */
		private boolean				forceDownload;

		@Override
		protected Void doInBackground(Boolean... params) {
			forceDownload = params[0];

			soorten = new ArrayList<String>();

			ArrayList<Stand> standen = Stand.getAll(StandenActivity.this, forceDownload);

			for (Stand stand : standen) {
				// contains keeps the kinds unique while keeping first-seen order; for example,
				// standings of kinds A, B, A give tabs A and B.
				if (!soorten.contains(stand.getSoort())) {
					soorten.add(stand.getSoort());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", StandenFragment.MIJN_STANDEN);
			// Every tab gets forceDownload false, whatever value this loader was started with.
			bundle.putBoolean("forceDownload", false);
			// The personal tab is added before the loop, so it comes first; with no standings it
			// is the only tab.
			addTab(StandenFragment.class, bundle, "Mijn Standen");

			for (String soort : soorten) {
				final Bundle b = new Bundle();
				b.putInt("type", StandenFragment.ALLE_STANDEN);
				b.putString("soort", soort);
				b.putBoolean("forceDownload", false);
				addTab(StandenFragment.class, b, soort);
			}
			
			finishLoading();
		}
	}
}
