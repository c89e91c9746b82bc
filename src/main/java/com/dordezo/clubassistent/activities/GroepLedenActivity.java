/*
 * Pages through the members of one group, one tab each, with email and call actions for the member
 * currently shown. The group, member list and starting member arrive as serialized extras, as
 * GroepInfoActivity.lidClicked sends them. Without a starting member, the first member in the list
 * is used. setActiefLid changes the member the menu acts on and rebuilds the menu, whose items
 * show only when that member's address or number has at least five characters.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.fragments.GroepLidFragment;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepLid;

import java.util.ArrayList;

public class GroepLedenActivity extends GlobalTabsActivity {

	private static final int EMAIL_MENU_ID = 0;
	private static final int BEL_MENU_ID = 1;

	private Groep groep;
	private ArrayList<GroepLid> groepLeden;
	private GroepLid initieelLid;
	/**
	 * Member the menu actions use; it starts equal to initieelLid.
	 */
	private GroepLid actiefLid;


	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_activity_groep_leden);

		Intent intent = getIntent();
		this.groep = (Groep)intent.getSerializableExtra("groep");
		this.groepLeden = (ArrayList<GroepLid>)intent.getSerializableExtra("groepLeden");
		this.initieelLid = (GroepLid)intent.getSerializableExtra("actiefLid");

		// Geen actief lid meegegeven: begin bij het eerste lid
		if(initieelLid == null) {
			initieelLid = groepLeden.get(0);
		}
		actiefLid = initieelLid;


		CustomGoogleAnalytics.trackEvent(this, "GroepInfo", "GroepLeden", "" + groep.getId());

		for(GroepLid groepLid: groepLeden) {
			Bundle args = new Bundle();
			args.putSerializable("groepLid", groepLid);
			// The tab whose member equals initieelLid under GroepLid.equals becomes the default;
			// each tab is titled with the member's first name.
			addTab(GroepLidFragment.class, args, groepLid.getVoornaam(), groepLid.equals(initieelLid));
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mi = menu.add(0, EMAIL_MENU_ID, 0, "E-mailen");
		mi.setIcon(R.drawable.ic_action_email);
		mi.setVisible(true);
		MenuItemCompat.setShowAsAction(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);


		mi = menu.add(0, BEL_MENU_ID, 0, "Bellen");
		mi.setIcon(R.drawable.ic_action_call);
		mi.setVisible(true);
		MenuItemCompat.setShowAsAction(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(EMAIL_MENU_ID);
		// A length under five hides the item, so a "-" placeholder or an empty string never shows
		// it.
		item.setVisible(actiefLid.getEmail().length() >= 5);
		item = menu.findItem(BEL_MENU_ID);
		item.setVisible(actiefLid.getTelefoon().length() >= 5);

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Own items are reported as handled; other ids go to the superclass.
		boolean result = true;
		switch(item.getItemId()) {
			case EMAIL_MENU_ID:
				emailClick();
				break;
			case BEL_MENU_ID:
				telefoonClick();
				break;
			default :
				result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}



	private void emailClick() {
		String email = actiefLid.getEmail();

		// A "-" or empty address does nothing.
		if(!email.equals("-") && !email.equals("")) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// The rfc822 type narrows the chooser to apps that handle email messages; the trimmed
			// address goes in as a one-element array.
			emailIntent.setType("message/rfc822");

			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email.toString().trim() });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");

			startActivity(Intent.createChooser(emailIntent, "E-mail sturen"));
		}
	}

	private void telefoonClick() {
		String telefoon = actiefLid.getTelefoon();
		if(!telefoon.equals("-") && !telefoon.equals("")) {
			// ACTION_DIAL opens the dialler with the number filled in and does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + telefoon));
			startActivity(intent);
		}
	}

	public void setActiefLid(GroepLid actiefLid) {
		// Rebuilding the menu re-runs onPrepareOptionsMenu for the new member.
		this.actiefLid = actiefLid;
		supportInvalidateOptionsMenu();
	}
}
