/*
 * Shows the user's messages as tappable cards and records them as seen. The inherited loading
 * methods run a BerichtenLoader. It fetches the messages, stores each unseen id as seen and resets
 * the shared unread count. On the UI thread it then refreshes the options menu and rebuilds the
 * card list. The static getBerichtenNieuw lets other code count unread messages by comparing the
 * message list with the seen ids.
 */
package com.dordezo.clubassistent.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.CustomGoogleAnalytics;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.model.Nieuws;

import java.util.ArrayList;

public class BerichtenActivity extends GlobalMenuActivity {
	
	/**
	 * Static unread count shared by all instances. The loader zeroes it after recording every
	 * message as seen, and getBerichtenNieuw recomputes it.
	 */
	private static int berichtenNieuw = 0;
	private ArrayList<Nieuws> berichten;
	private ArrayList<Integer> berichtenSeen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_berichten, R.string.title_activity_berichten);
		
		startLoading(true);
	}
	
	@Override
	protected AsyncTask<Boolean, Void, Void> getContentLoader() {
		return new BerichtenLoader();
	}
	
	private class BerichtenLoader extends AsyncTask<Boolean, Void, Void> {
		
		@Override
		protected Void doInBackground(Boolean... params) {
			boolean forceDownload = params[0];
			
			berichten = UserData.getBerichten(BerichtenActivity.this, forceDownload);
			berichtenSeen = UserData.getBerichtenSeen(BerichtenActivity.this);
			// When berichten is null no ids are recorded, but the unread count is still reset
			// below.
			if(berichten != null)
			{
				for(int i = 0; i < berichten.size(); i++) {
					Nieuws nieuws = berichten.get(i);
					// Ids already in the seen list are not added again.
					if (!berichtenSeen.contains(nieuws.getNieuwId()))
					{
						UserData.addBerichtSeen(BerichtenActivity.this, nieuws.getNieuwId());
					}
				}
			}
			BerichtenActivity.berichtenNieuw = 0;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The menu is rebuilt after the unread count was reset, so its contents reflect the
			// new count.
			supportInvalidateOptionsMenu();
			BerichtenActivity.this.loadBerichten();
			BerichtenActivity.this.finishLoading();
		}
		
	}
	
	private void loadBerichten() {
		LinearLayout llNieuws = (LinearLayout) findViewById(R.id.nieuwsContent);
		// Clearing first lets a reload replace the cards instead of appending duplicates.
		llNieuws.removeAllViews();
		for(int i = 0; i < berichten.size(); i++) {
			final Nieuws nieuws = berichten.get(i);
			
			LinearLayout llBericht = new LinearLayout(BerichtenActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 8);
			llBericht.setLayoutParams(lp);
			llBericht.setBackgroundResource(R.color.tablerow_color);
			llBericht.setPadding(8, 8, 8, 8);
			llBericht.setOrientation(LinearLayout.VERTICAL);
			
			// Type "alert" gets a pale yellow background and "afgelasting" a pale red one. Other
			// types keep the tablerow_color resource set above.
			if(nieuws.getType().equals("alert")) {
				llBericht.setBackgroundColor(Color.rgb(255, 251, 221));
			} else if(nieuws.getType().equals("afgelasting")) {
				llBericht.setBackgroundColor(Color.rgb(255, 237, 236));
			}
			
			final TextView tvBerichtTitel = new TextView(BerichtenActivity.this);
			tvBerichtTitel.setText(nieuws.getTitel());
			tvBerichtTitel.setTextColor(Color.BLACK);
			tvBerichtTitel.setTypeface(null, Typeface.BOLD);
			tvBerichtTitel.setTextSize(16);
			tvBerichtTitel.setPadding(0, 0, 0, 10);
			
			TextView tvBerichtBericht = new TextView(BerichtenActivity.this);
			tvBerichtBericht.setText(nieuws.getBericht());
			tvBerichtBericht.setTextColor(Color.BLACK);
			tvBerichtBericht.setTextSize(14);
			
			llBericht.addView(tvBerichtTitel);
			llBericht.addView(tvBerichtBericht);
			
			// Each card captures its own bundle, so a tap opens BerichtActivity with that card's
			// message id as "nieuws_id".
			final Bundle bundle = new Bundle();
			bundle.putInt("nieuws_id", nieuws.getNieuwId());
			llBericht.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(BerichtenActivity.this, BerichtActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
					CustomGoogleAnalytics.trackEvent(BerichtenActivity.this, "Berichten", "Bekeken", tvBerichtTitel.getText().toString());
				}
			});
					
			llNieuws.addView(llBericht);
		}
	}
	
	public static int getBerichtenNieuw(Context c, boolean forceDownload)
	{
		ArrayList<Nieuws> berichten = UserData.getBerichten(c, forceDownload);
		ArrayList<Integer> berichtenSeen = UserData.getBerichtenSeen(c);
		
		BerichtenActivity.berichtenNieuw = 0;
		
		// Example: messages with ids 1, 2 and 3 and seen ids [1, 3] give a count of 1.
		for(int i = 0; i < berichten.size(); i++) {
			Nieuws nieuws = berichten.get(i);
			if(!berichtenSeen.contains(nieuws.getNieuwId())) {
				berichtenNieuw++;
			}
		}
		
		return berichtenNieuw;
	}
	
}
