/*
 * Configures the app for this variant: it supplies a VoetbalNavigationDrawerBuilder and returns
 * true for wedstrijden, favorieten and opstellingen.
 */
package com.dordezo.clubassistent.voetbal;

import com.dordezo.clubassistent.AppManager;
import com.dordezo.clubassistent.NavigationDrawerBuilder;

public class VoetbalAppManager extends AppManager {

	@Override
	public NavigationDrawerBuilder getNavigationDrawerBuilder() {
		return new VoetbalNavigationDrawerBuilder();
	}

	@Override
	public boolean hasWedstrijden() {
		return true;
	}

	@Override
	public boolean usesFavorieten() {
		return true;
	}

	@Override
	public boolean hasOpstellingen() {
		return true;
	}

}
