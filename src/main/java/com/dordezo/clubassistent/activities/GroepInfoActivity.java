/*
 * Shows one group as a set of tabs, loaded in the background. onCreate reads the group id from the
 * intent and starts loading. ContentLoader fetches the group and publishes progress so the title
 * and favourite menu update early, then loads members and trainings. onPostExecute then adds the
 * tabs in a fixed order before calling finishLoading. The favourite star items are created hidden
 * and shown by onPrepareOptionsMenu from the loaded group's flags; tapping a member hands the
 * group and member list to GroepLedenActivity.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.fragments.GroepInfoFragment;
import com.dordezo.clubassistent.fragments.GroepInfoLedenFragment;
import com.dordezo.clubassistent.fragments.GroepInfoTrainingenFragment;
import com.dordezo.clubassistent.fragments.OpstellingenFragment;
import com.dordezo.clubassistent.fragments.StandenFragment;
import com.dordezo.clubassistent.fragments.WedstrijdenFragment;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepLid;

import java.util.ArrayList;

public class GroepInfoActivity extends GlobalTabsActivity {


	/**
	 * Menu item ids; both items are added only when favourites are enabled, and
	 * onPrepareOptionsMenu lets at most one of them be visible.
	 */
	public static final int MENU_ITEM_FAVORITE_ADD = 0;
	public static final int MENU_ITEM_FAVORITE_REMOVE = 1;

	/* Data */
	private Groep groep;
	private int groepId;
	/**
	 * Filled by ContentLoader and handed to the members tab, the opstellingen tab and
	 * GroepLedenActivity; null until a load has run.
	 */
	private ArrayList<GroepLid> groepLeden;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_activity_groep_info);
		Intent intent = getIntent();

		// A missing "groepId" extra yields -1, and any negative id makes onCreate call finish.
		this.groepId = intent.getIntExtra("groepId", -1);

		if(    this.groepId < 0) {
			finish();
		}

		CustomGoogleAnalytics.trackEvent(this, "GroepInfo", "Informatie", "" + this.groepId);

		startLoading(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onPostExecute read the "tab" extra of the new intent;
		// the reload still uses the groepId read in onCreate.
		this.setIntent(intent);
		startLoading(false);
	}

	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		// A new task on each call, because an AsyncTask instance can be executed only once.
		return new ContentLoader();
	}

	/**
	 * Passes the group, the whole member list and the tapped member, so GroepLedenActivity builds
	 * one tab per member and opens the tapped one.
	 */
	public void lidClicked(GroepLid groepLid) {
		Intent intent = new Intent(this, GroepLedenActivity.class);
		intent.putExtra("groep", this.groep);
		intent.putExtra("groepLeden", this.groepLeden);
		intent.putExtra("actiefLid", groepLid);
		this.startActivity(intent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(getAppManager().usesFavorieten()) {
			MenuItem fav = menu.add(0, MENU_ITEM_FAVORITE_ADD, 0, "Toevoegen aan favorieten");
			fav.setIcon(R.drawable.star_off);
			fav.setVisible(false);
			MenuItemCompat.setShowAsAction(fav, MenuItem.SHOW_AS_ACTION_IF_ROOM);

			fav = menu.add(0, MENU_ITEM_FAVORITE_REMOVE, 0, "Verwijderen uit favorieten");
			fav.setIcon(R.drawable.star_on);
			fav.setVisible(false);
			MenuItemCompat.setShowAsAction(fav, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(getAppManager().usesFavorieten()) {
			// Add shows for a loaded group that is not the user's own and not yet a favourite;
			// remove shows for a favourite that is not own. An own group, or a null group before
			// loading, hides both.
			MenuItem fav = menu.findItem(MENU_ITEM_FAVORITE_ADD);
			fav.setVisible(groep != null && !groep.isEigen() && !groep.isFavoriet());

			fav = menu.findItem(MENU_ITEM_FAVORITE_REMOVE);
			fav.setVisible(groep != null && !groep.isEigen() && groep.isFavoriet());
		}

		return super.onPrepareOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Before the group has loaded, the favourite ids fall through to the superclass.
		if(groep != null) {
			switch(item.getItemId()) {
				case MENU_ITEM_FAVORITE_ADD:
					addToFavorieten();
					return true;

				case MENU_ITEM_FAVORITE_REMOVE:
					removeFromFavorieten();
					return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}


	private void addToFavorieten() {
		// The flag flips in memory first so the menu and toast react at once; the save then runs
		// on a separate thread.
		groep.setFavoriet(true);
		supportInvalidateOptionsMenu();
		Toast.makeText(this, "Team toegevoegd aan favorieten", Toast.LENGTH_SHORT).show();
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				groep.saveFavouriet(GroepInfoActivity.this);
			}
		});
		th.start();
	}




	private void removeFromFavorieten() {
		// Same steps as addToFavorieten with the flag cleared.
		groep.setFavoriet(false);
		supportInvalidateOptionsMenu();
		Toast.makeText(this, "Team verwijderd uit favorieten", Toast.LENGTH_SHORT).show();
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				groep.saveFavouriet(GroepInfoActivity.this);
			}
		});
		th.start();
	}


	/**
	 * Loads group data off the UI thread and builds the tabs on it; its Boolean argument is the
	 * force-download flag, which is also handed to several tabs.
	 */
	private class ContentLoader extends AsyncTask<Boolean, Void, Void> {

		/** Check if data was forced refreshed */
		private boolean forceDownload;

		@Override
		protected Void doInBackground(Boolean ... forceDownload) {
			this.forceDownload = forceDownload[0];

			// Each load replaces the previous Groep object with a fresh one.
			groep = new Groep(groepId);
			groep.fetch(GroepInfoActivity.this, this.forceDownload);
			// Published right after the group fetch, so onProgressUpdate can set the title and
			// favourite menu before members and trainings have loaded.
			publishProgress();
			groepLeden = groep.getGroepLeden(GroepInfoActivity.this, this.forceDownload);
			// The Informatie tab shows the trainings block from the group.
			groep.getTrainingen(GroepInfoActivity.this, this.forceDownload, false);

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {

			/* Creeer group fragment */
			Bundle args = new Bundle();
			// Tabs are added in this order: information, members, then the optional matches,
			// standings, results and opstellingen tabs, and trainings last.
			args.putSerializable("groep", groep);
			addTab(GroepInfoFragment.class, args, R.string.activity_groep_info_informatie);

			/* Creeer leden fragment */
			args = new Bundle();
			args.putSerializable("groepLeden", groepLeden);

			addTab(GroepInfoLedenFragment.class, args, R.string.activity_groep_info_leden_informatie);

			/* Creeer wedstrijden fragment */
			if(getAppManager().hasWedstrijden()) {
				args = new Bundle();
				args.putSerializable("groep", groep);
				args.putInt("type", WedstrijdenFragment.TEAM_WEDSTRIJDEN);
				args.putBoolean("forceDownload", forceDownload);

				boolean isDefault = false;

				// Only the value "wedstrijden" in the optional "tab" extra makes the matches tab
				// the default one.
				if(getIntent().getExtras().containsKey("tab")) {
					isDefault = getIntent().getStringExtra("tab").equals("wedstrijden");
				}

				addTab(WedstrijdenFragment.class, args, R.string.activity_groep_info_wedstrijden, isDefault);
			}


			/* Creeer standen fragment */
			if(getAppManager().hasStanden()) {
				args = new Bundle();
				args.putSerializable("groep", groep);
				args.putInt("type", StandenFragment.TEAM_STANDEN);
				args.putBoolean("forceDownload", forceDownload);

				addTab(StandenFragment.class, args, R.string.activity_groep_info_standen);
			}


			/* Creeer uitslagen fragment */
			if(getAppManager().hasUitslagen()) {
				args = new Bundle();
				args.putSerializable("groep", groep);
				// Results reuse WedstrijdenFragment and are told apart from matches by the type
				// argument.
				args.putInt("type", WedstrijdenFragment.TEAM_UITSLAGEN);
				args.putBoolean("forceDownload", forceDownload);

				addTab(WedstrijdenFragment.class, args, R.string.activity_groep_info_uitslagen);
			}


			/* Creeer opstellingen fragment */
			if(groep.isTrainer() && getAppManager().hasOpstellingen()) {
				// Added only when the group's isTrainer flag is set and the app has opstellingen;
				// this tab also gets the member list.
				args = new Bundle();
				args.putSerializable("groep", groep);
				args.putSerializable("groepLeden", groepLeden);
				args.putBoolean("forceDownload", forceDownload);

				addTab(OpstellingenFragment.class, args, R.string.activity_groep_info_opstellingen);
			}



			/* Creeer trainingen fragment */
			args = new Bundle();
			args.putSerializable("groep", groep);
			args.putBoolean("forceDownload", forceDownload);

			addTab(GroepInfoTrainingenFragment.class, args, R.string.activity_groep_info_trainingen_informatie);


			// Called only after every tab has been added.
			finishLoading();
		}

		@Override
		protected void onProgressUpdate(Void ... voids) {
			// Skips the update when no group is set.
			if(groep != null) {
				setActionBarTitle(groep.getNaam());
				supportInvalidateOptionsMenu();
			}
		}
	}
}
