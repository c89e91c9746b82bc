/*
 * Shows a statistics chart for one event (onderdeel) of the current member in a WebView, with a
 * legend of competition-type abbreviations. onCreate reads the event id from the intent. A worker
 * thread then loads the event info, checks the connection and, when the event has a connection and
 * at least two results, fetches chart HTML from the webservice into htmlContent. Back on the UI
 * thread it shows the live chart, an image saved earlier when offline, or a "not enough results"
 * text. onPause snapshots the WebView into a private JPEG per event and member, which the offline
 * path loads later.
 */
package com.dordezo.clubassistent.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.Webservice;
import com.dordezo.clubassistent.model.Prestatie;
import com.dordezo.clubassistent.model.PrestatieOnderdeel;
import com.dordezo.clubassistent.model.WedstrijdType;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StatistiekActivity extends GlobalLayoutActivity {

	private WebView					webView;
	private TextView				tvGeenResultaten;
	private int						onderdeelId;
	private PrestatieOnderdeel	onderdeel;
	/**
	 * Set by createHTML on the worker thread and read on the UI thread inside the posted runnable.
	 */
	private String					htmlContent;

	@Override
	protected void onPause() {
		// Saved before super.onPause, so the chart on screen is stored each time the activity
		// leaves the foreground.
		savePage();
		super.onPause();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistiek);

		// The id is looked up first as a direct extra, then inside an "extras" bundle; -1 means it
		// is missing in both.
		onderdeelId = getIntent().getIntExtra("onderdeelId", -1);

		if (onderdeelId < 0) {
			onderdeelId = getIntent().getBundleExtra("extras").getInt("onderdeelId", -1);
		}

		if (onderdeelId < 0) {
			finish();
		}

		// One dialog covers the whole load; each display path dismisses it, and the online path
		// does so only once the page has finished.
		final ProgressDialog pgd = ProgressDialog.show(this, null, "De statistieken worden opgehaald.");

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				webView = (WebView) findViewById(R.id.statistieken_webview);
				tvGeenResultaten = (TextView) findViewById(R.id.statistieken_lblGeenResultaten);

				onderdeel = UserData.getOnderdeelInfo(StatistiekActivity.this, onderdeelId, false);

				final boolean hasConnection = Functions.Connection(StatistiekActivity.this, false);
				// At least two results are needed; a single result counts as no data.
				final boolean hasData = (onderdeel.getPrestaties() != null && onderdeel.getPrestaties().size() > 1);
				CustomLog.d((hasConnection ? "Y" : "N") + (hasData ? "Y" : "N"));

				// The webservice is asked only when online with data, so otherwise htmlContent is
				// not filled here.
				if (hasConnection && hasData) {
					createHTML(onderdeel.getPrestaties());
				}

				// Voer de weergave-stappen in de UI-Thread uit.
				StatistiekActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setActionBarTitle(onderdeel.getNaam());

						if (hasData) {
							if (hasConnection) {
								tvGeenResultaten.setVisibility(View.GONE);
								createAfkortingenLegenda(pgd);

								webView.getSettings().setJavaScriptEnabled(true);
								webView.getSettings().setLoadsImagesAutomatically(true);
								webView.getSettings().setBuiltInZoomControls(true);
								webView.getSettings().setUseWideViewPort(true);
								webView.setWebViewClient(new WebViewClient() {

									// Links open inside this WebView instead of an outside
									// browser.
									@Override
									public boolean shouldOverrideUrlLoading(WebView view, String url) {
										view.loadUrl(url);
										return true;
									}

									@Override
									public void onPageFinished(WebView view, String url) {
										if (pgd.isShowing()) {
											pgd.dismiss();
										}
									}

								});

								webView.loadData(htmlContent, "text/html", "utf-8");

							}
							else {
								// htmlContent is set from loadPage, while the WebView loads the
								// saved JPEG file URL directly.
								htmlContent = loadPage();
								webView.getSettings().setJavaScriptEnabled(true);
								String url = "file:///data/data/com.dordezo.clubassistent.atletiek/files/grafiek_onderdeel"
										+ onderdeelId + "_lid" + Functions.getLidId(StatistiekActivity.this) + ".jpg";
								webView.loadUrl(url);
								// There is no page-finished wait here; the dialog closes right
								// after the load starts.
								pgd.dismiss();
							}
						}
						else {
							tvGeenResultaten.setText("Er zijn onvoldoende resultaten bekend.");
							tvGeenResultaten.setVisibility(View.VISIBLE);
							webView.setVisibility(View.GONE);
							pgd.dismiss();
						}
					}
				});
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private String loadPage() {
		String url = "file:///data/data/com.dordezo.clubassistent.atletiek/files/grafiek_onderdeel" + onderdeelId + "_lid"
				+ Functions.getLidId(StatistiekActivity.this);
		// Wraps the chart path in a bare image tag; this path has no .jpg suffix, unlike the file
		// that savePage writes.
		String html = "<html><img src=\"" + url + "\"></html>";
		Log.d("HTML", html);
		return html;
	}

	private void savePage() {
		try {
			// Enabling the drawing cache lets getDrawingCache return the view's rendered bitmap.
			webView.setDrawingCacheEnabled(true);
			Bitmap b = webView.getDrawingCache();
			if (b != null) {
				// The file is opened only with a drawing cache, so without one the last saved chart
				// stays.
				FileOutputStream fos = openFileOutput("grafiek_onderdeel" + onderdeelId + "_lid" + Functions.getLidId(StatistiekActivity.this)
						+ ".jpg", MODE_PRIVATE);
				// JPEG at quality 100; the name joins event id and member id, for example
				// grafiek_onderdeel12_lid34.jpg, the same name the offline URL points to.
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			}
		} catch (FileNotFoundException e) {
			// Failures are only printed, and the pause continues.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void createAfkortingenLegenda(ProgressDialog pgd) {

		// Called from the online path while the dialog from onCreate is still up.
		pgd.show();

		String legendaString = "";

		ArrayList<WedstrijdType> types = UserData.getWedstrijdTypes(StatistiekActivity.this, false);

		// Entries are joined as "abbreviation = name" with " | " between them and none after the
		// last: types A and B give "A = x | B = y", and no types give an empty legend.
		for (int i = 0; i < types.size(); i++) {
			WedstrijdType type = types.get(i);

			legendaString += type.getAfkorting() + " = " + type.getNaam();

			if (i < types.size() - 1) {
				legendaString += " | ";
			}
		}

		TextView legenda = (TextView) findViewById(R.id.statistieken_lblUitlegAfkortingen);
		legenda.setText(legendaString);

		// The dialog stays until onPageFinished dismisses it.

	}

	private void createHTML(ArrayList<Prestatie> prestaties) {
		// Passes event id, member id, the club's content colour and the club webservice URL; the
		// returned chart HTML replaces htmlContent.
		htmlContent = Webservice.getPrestatieStatistiekGrafiek(onderdeelId, Functions.getLidId(StatistiekActivity.this), UserData
				.getClubApp(StatistiekActivity.this).getContentColorRGB(), Functions.getClubWebserviceUrl(StatistiekActivity.this));
	}
}
