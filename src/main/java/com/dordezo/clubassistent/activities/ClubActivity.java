/*
 * Shows a club's details. The club id comes from the intent extra "club", and the Club is looked
 * up on a background thread with UserData.getClub. If nothing comes back, a toast is posted to the
 * UI thread and the screen closes. Otherwise the UI thread sets the title, fills the text fields,
 * wires address, phone and map taps to view intents, and finally swaps the loading frame for the
 * info scroll view.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.model.Club;

public class ClubActivity extends GlobalLayoutActivity {

	/**
	 * Written by the background thread and read by the UI runnable and click listeners, which are
	 * only set up after it holds a non-null club.
	 */
	private Club club;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club);

		// A missing extra gives 0, which is still passed to getClub. The variable is final so the
		// thread's runnable can capture it.
		final int club_id = getIntent().getIntExtra("club", 0);

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The lookup runs on this worker thread, so every view change below is posted with
				// runOnUiThread.
				club = UserData.getClub(ClubActivity.this, club_id, true);

				if (club == null) {
					// Toasts need a Looper, so show it on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Geen club info beschikbaar", Toast.LENGTH_SHORT)
									.show();
						}
					});
					// finish is called right after posting the toast, without waiting for it. The
					// toast uses the application context, which outlives this activity.
					ClubActivity.this.finish();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView kleuren = (TextView) findViewById(R.id.clubactivity_Kleuren);
							TextView accomodatie = (TextView) findViewById(R.id.clubactivity_Accomodatie);
							TextView accomodatieadres = (TextView) findViewById(R.id.clubactivity_AccomodatieAdres);
							TextView accomodatietelefoon = (TextView) findViewById(R.id.clubactivity_AccomodatieTelefoon);
							TextView correspondentie = (TextView) findViewById(R.id.clubactivity_Correspondentie);
							TextView correspondentietelefoon = (TextView) findViewById(R.id.clubactivity_CorrespondentieTelefoon);

							setActionBarTitle(club.getNaam());
							kleuren.setText(club.getKleuren());
							accomodatie.setText(club.getAccomodatie());
							accomodatieadres
									.setText(club.getAccomodatieAdres());
							accomodatietelefoon.setText(club
									.getAccomodatieTelefoon());
							correspondentie.setText(club
									.getCorrespondentieAdres());
							correspondentietelefoon.setText(club
									.getCorrespondentieTelefoon());

							accomodatieadres
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// "geo:0,0?q=" asks a maps app to search for the
											// address text. The address is appended URI
											// encoded.
											String uri = "geo:0,0?q="
													+ Uri.encode(club.getAccomodatieAdres());
											Intent intent = new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.parse(uri));
											startActivity(intent);
										}
									});

							accomodatietelefoon
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// A tel: URI with ACTION_VIEW opens the dialer with
											// the number filled in, without placing the call.
											String uri = "tel:"
													+ club.getAccomodatieTelefoon();
											Intent intent = new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.parse(uri));
											startActivity(intent);
										}
									});

							correspondentie
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Opens a maps search for the correspondence address,
											// appended here as plain text.
											String uri = "geo:0,0?q="
													+ club.getCorrespondentieAdres();
											Intent intent = new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.parse(uri));
											startActivity(intent);
										}
									});

							correspondentietelefoon
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Same dialer intent as for the accommodation, using
											// the correspondence phone number.
											String uri = "tel:"
													+ club.getCorrespondentieTelefoon();
											Intent intent = new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.parse(uri));
											startActivity(intent);

										}
									});

							// The map image runs a maps search for the accommodation address, like
							// tapping the address text.
							ImageView maps = (ImageView) findViewById(R.id.clubactivity_Maps);
							maps.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String uri = "geo:0,0?q="
											+ club.getAccomodatieAdres();
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW,
											Uri.parse(uri));
									startActivity(intent);
								}
							});

							// The content stays hidden behind the loading frame until every field
							// is filled and every listener is set.
							ClubActivity.this.findViewById(
									R.id.content_loading_frame).setVisibility(
									View.GONE);
							ClubActivity.this.findViewById(
									R.id.clubactivity_InfoDialogScroll)
									.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}).start();

	}
}
