/*
 * Shows the match list as two tabs, "Mijn wedstrijden" and "Alle wedstrijden", each a
 * WedstrijdenFragment configured by a type constant and a force flag. onCreate records an
 * analytics event and starts loading. ContentLoader's background step only stores the force flag,
 * and its onPostExecute adds both tabs on the UI thread and then calls finishLoading.
 */
package com.dordezo.clubassistent.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.fragments.WedstrijdenFragment;

public class WedstrijdenActivity extends GlobalTabsActivity {
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_activity_wedstrijden);

        CustomGoogleAnalytics.trackEvent(this, "Wedstrijden", "WedstrijdenLijst", "Alles");

		startLoading(false);
	}

    @Override
    protected AsyncTask<Boolean, Void, Void> getContentLoader(){
        return new ContentLoader();
    }

    private class ContentLoader extends AsyncTask<Boolean, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute. Both tabs receive it, so each
         * fragment handles the actual loading.
         */
        private boolean forceDownload;

        @Override
        protected Void doInBackground(Boolean... params) {
            forceDownload = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Each tab's bundle carries its list type and the shared forceDownload flag under the
            // keys "type" and "forceDownload".
            Bundle mineBundle = new Bundle();
            mineBundle.putInt("type", WedstrijdenFragment.MIJN_WEDSTRIJDEN);
            mineBundle.putBoolean("forceDownload", forceDownload);
            WedstrijdenActivity.this.addTab(WedstrijdenFragment.class, mineBundle, "Mijn wedstrijden");

            Bundle allBundle = new Bundle();
            allBundle.putInt("type", WedstrijdenFragment.ALLE_WEDSTRIJDEN);
            allBundle.putBoolean("forceDownload", forceDownload);
            WedstrijdenActivity.this.addTab(WedstrijdenFragment.class, allBundle, "Alle wedstrijden");

            WedstrijdenActivity.this.finishLoading();
        }
    }
}
