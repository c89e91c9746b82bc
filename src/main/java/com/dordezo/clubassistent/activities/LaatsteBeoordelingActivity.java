/*
 * Shows a page from the club web service in a WebView. onCreate checks the connection, then builds
 * the beoordelingView.php URL from the member id and an encrypted time-and-user hash, and loads
 * it; without a connection the activity closes. myWebViewClient keeps every link inside the
 * WebView and uses two flags so that the loading frame is hidden only after a page finishes with
 * no redirect pending.
 */
package com.dordezo.clubassistent.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Encryption;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.SessionManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LaatsteBeoordelingActivity extends GlobalLayoutActivity {

	private WebView wv;
	/**
	 * Both flags are shared by the client callbacks; loadingFinished starts true and redirect
	 * starts false.
	 */
	private boolean loadingFinished = true;
	private boolean redirect = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laatste_beoordeling);
		this.setActionBarTitle(getString(R.string.title_activity_laatste_beoordeling));

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// All view and WebView work is posted back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(Functions.Connection(LaatsteBeoordelingActivity.this, true)) {
							wv = (WebView) findViewById(R.id.beoordeling_webview);

							wv.setFocusable(true);
							wv.setFocusableInTouchMode(true);
							wv.requestFocus(View.FOCUS_DOWN);
							wv.getSettings().setJavaScriptEnabled(true);
							wv.getSettings().setAppCacheEnabled(true);
							wv.getSettings().setDatabaseEnabled(true);
							wv.getSettings().setDomStorageEnabled(true);
							wv.getSettings().setUseWideViewPort(true);

							// A tap gives the WebView focus back if it has lost it; returning
							// false lets the WebView still handle the touch.
							wv.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
										case MotionEvent.ACTION_UP:
											if (!v.hasFocus()) {
												v.requestFocus();
											}
											break;
									}

									return false;
								}
							});

							String url = Functions.getClubWebserviceUrl(LaatsteBeoordelingActivity.this) + "beoordelingView.php";
							try {
								SessionManager sessionmanager = SessionManager.getCurrentSession(LaatsteBeoordelingActivity.this);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String currentDateandTime = sdf.format(new Date());

								url += "?lid_id=" + sessionmanager.getLidId();
								// The encrypted text has the form time=<stamp>&userid=<id>, with
								// the stamp in the device's local time zone, and it is URL-encoded
								// as UTF-8 for the query string.
								url += "&apphash=" + URLEncoder.encode(Encryption.encryptString("time=" + currentDateandTime + "&userid=" + sessionmanager.getLidId()), "UTF-8");

							} catch (Exception e) {
								e.printStackTrace();
							}

							CustomLog.i("Loading: " + url);
							wv.setWebViewClient(new myWebViewClient());
							wv.loadUrl(url);

						}else{
							finish();
						}

					}
				});
			}
		});
		th.start();

	}

	public class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A new URL that arrives before the previous page has finished counts as a redirect;
			// every URL is loaded here, and true is returned.
			if (!loadingFinished) {
				redirect = true;
			}

			loadingFinished = false;
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingFinished = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Example: a link sets loadingFinished to false, and if it redirects before finishing,
			// redirect is set. The first onPageFinished then only clears redirect, and the final
			// one hides the loading frame and shows the WebView.
			if (!redirect) {
				loadingFinished = true;
			}

			if(loadingFinished && !redirect){
				findViewById(R.id.content_loading_frame).setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
			} else{
				redirect = false;
			}



		}
	}




}
