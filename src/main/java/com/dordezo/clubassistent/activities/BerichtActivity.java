package com.dordezo.clubassistent.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.model.Nieuws;

import java.util.ArrayList;

/**
 * Shows one message. The message id comes from the intent extra "nieuws_id". Opened from
 * BerichtenActivity and from a message notification, so it must also work in a fresh process.
 */
public class BerichtActivity extends GlobalLayoutActivity {

	private Nieuws bericht;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_activity_berichten);
		setContentView(R.layout.activity_bericht);

		final int nieuwsId = getIntent().getIntExtra("nieuws_id", 0);
		if (nieuwsId <= 0) {
			CustomLog.e("Geen bericht ID");
			finish();
			return;
		}

		// The messages are loaded off the UI thread. All view changes below are posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Without a club there is no webservice to ask.
				if (UserData.getClubApp(BerichtActivity.this) != null) {
					// The cached list is tried first. A message that just came in by push is not
					// in it yet, so then the list is downloaded again.
					bericht = findBericht(UserData.getBerichten(BerichtActivity.this, false), nieuwsId);
					if (bericht == null && Functions.Connection(BerichtActivity.this, false)) {
						bericht = findBericht(UserData.getBerichten(BerichtActivity.this, true), nieuwsId);
					}
				}

				if (bericht == null) {
					// Toasts need a Looper, so show it on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Bericht niet gevonden", Toast.LENGTH_SHORT)
									.show();
						}
					});
					BerichtActivity.this.finish();
				} else {
					// Reading the message counts as seeing it, as in BerichtenActivity.
					if (!UserData.getBerichtenSeen(BerichtActivity.this).contains(bericht.getNieuwId())) {
						UserData.addBerichtSeen(BerichtActivity.this, bericht.getNieuwId());
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBericht();
						}
					});
				}
			}
		}).start();
	}

	private void showBericht() {
		View llBericht = findViewById(R.id.berichtactivity_llBericht);
		TextView titel = (TextView) findViewById(R.id.berichtactivity_Titel);
		TextView tekst = (TextView) findViewById(R.id.berichtactivity_Bericht);

		// Same colours as the list: "alert" light yellow, "afgelasting" light red.
		if ("alert".equals(bericht.getType())) {
			llBericht.setBackgroundColor(Color.rgb(255, 251, 221));
		} else if ("afgelasting".equals(bericht.getType())) {
			llBericht.setBackgroundColor(Color.rgb(255, 237, 236));
		}

		titel.setText(bericht.getTitel());
		tekst.setText(bericht.getBericht());

		findViewById(R.id.content_loading_frame).setVisibility(View.GONE);
		findViewById(R.id.berichtactivity_BerichtScroll).setVisibility(View.VISIBLE);
	}

	/**
	 * Returns null when the list is null or holds no message with this id.
	 */
	private static Nieuws findBericht(ArrayList<Nieuws> berichten, int nieuwsId) {
		if (berichten != null) {
			for (Nieuws nieuws : berichten) {
				if (nieuws.getNieuwId() == nieuwsId) {
					return nieuws;
				}
			}
		}
		return null;
	}

}
