/*
 * Changes the base navigation drawer: after the inherited entries are built, it removes prestaties
 * and records and inserts wedstrijden, standen and uitslagen as large entries.
 */
package com.dordezo.clubassistent.voetbal;

import android.support.v4.widget.DrawerLayout;

import com.dordezo.clubassistent.NavigationAdapter;
import com.dordezo.clubassistent.NavigationDrawerBuilder;
import com.dordezo.clubassistent.activities.GlobalMenuActivity;
import com.dordezo.clubassistent.activities.StandenActivity;
import com.dordezo.clubassistent.activities.UitslagenActivity;
import com.dordezo.clubassistent.activities.WedstrijdenActivity;

public class VoetbalNavigationDrawerBuilder extends NavigationDrawerBuilder {

	@Override
	public void onBuildNavigationDrawer(NavigationAdapter adapter, DrawerLayout navigation, 
		GlobalMenuActivity activity
	) {
		// Runs first so that the removals below can find the inherited entries.
		super.onBuildNavigationDrawer(adapter, navigation, activity);

		adapter.remove("prestaties");
		adapter.remove("records");

		// Added after the removals, so indices 1 to 3 count against the list without prestaties
		// and records.
		adapter.add(1, "wedstrijden", R.string.nav_wedstrijden, R.drawable.wedstrijden_icon, 
			WedstrijdenActivity.class, NavigationAdapter.LARGE);
		adapter.add(2, "standen", R.string.nav_standen, R.drawable.standen_icon, StandenActivity.class, NavigationAdapter.LARGE);
		adapter.add(3, "uitslagen", R.string.nav_uitslagen, R.drawable.uitslagen_icon, UitslagenActivity.class,
			NavigationAdapter.LARGE);
	}
}
