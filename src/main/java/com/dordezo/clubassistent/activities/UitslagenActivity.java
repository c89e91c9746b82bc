/*
 * Shows match results in two tabs, "Mijn uitslagen" and "Alle uitslagen", both
 * WedstrijdenFragment, which differ only in the "type" argument. The content loader does no
 * fetching itself: it only keeps the force-download flag and passes it to each tab, whose fragment
 * then loads its own data.
 */
package com.dordezo.clubassistent.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.fragments.WedstrijdenFragment;

public class UitslagenActivity extends GlobalTabsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_activity_uitslagen);
        CustomGoogleAnalytics.trackEvent(this, "Uitslagen", "UitslagenLijst", "Alles");
        startLoading(false);
    }

    @Override
    protected AsyncTask<Boolean, Void, Void> getContentLoader() {
        return new ContentLoader();
    }

    private class ContentLoader extends AsyncTask<Boolean, Void, Void> {

        private boolean forceDownload;

        @Override
        protected Void doInBackground(Boolean... params) {
            // Only stores the flag. AsyncTask runs onPostExecute after this returns, so the field
            // is set when the tabs read it.
            forceDownload = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Bundle bundle1 = new Bundle();
            bundle1.putInt("type", WedstrijdenFragment.MIJN_UITSLAGEN);
            bundle1.putBoolean("forceDownload", forceDownload);
            // Tabs appear in the order they are added, so personal results come first.
            addTab(WedstrijdenFragment.class, bundle1, "Mijn uitslagen");

            Bundle bundle2 = new Bundle();
            bundle2.putInt("type", WedstrijdenFragment.ALLE_UITSLAGEN);
            bundle2.putBoolean("forceDownload", forceDownload);
            addTab(WedstrijdenFragment.class, bundle2, "Alle uitslagen");

            finishLoading();
        }
    }

}
