/*
 * Shows one activity's page in an embedded browser. The activity id arrives as the intent extra
 * "activityId", and the Activiteit is fetched on a background thread. The UI thread then sets the
 * title, checks the connection and loads the model's URL into the WebView. The nested
 * WebViewClient keeps every navigation inside the WebView and uses the loadingFinished and
 * redirect flags to tell a final load from a redirect, so the loading frame is swapped for the
 * WebView only after the last page finishes.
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
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.Activiteit;

public class ActiviteitActivity extends GlobalLayoutActivity {
	
	private Activiteit activiteit;
	private WebView wv;
	/**
	 * True while no load is in progress. onPageStarted and each in-app navigation clear it, and
	 * onPageFinished sets it again unless a redirect was seen.
	 */
	private boolean loadingFinished = true;
	/**
	 * Set when a navigation starts before the previous load finished, so that load's
	 * onPageFinished does not reveal the page.
	 */
	private boolean redirect = false;
	
	@SuppressLint("SetJavaScriptEnabled")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activiteit);
		
		int aId = getIntent().getIntExtra("activityId", 0);
		// A missing extra yields the default 0, so any id of 0 or below closes the screen.
		if(aId <= 0)
		{
			CustomLog.e("Geen activiteit ID");
			finish();
		}
		else
		{
			this.activiteit = new Activiteit(aId);
			new Thread(new Runnable() {
				   public void run() {
					   
					   // fetch runs off the UI thread. The title and WebView set-up are then
					   // posted with runOnUiThread, because views may only be touched there.
					   activiteit.fetch(ActiviteitActivity.this, true);
					   
					   runOnUiThread(new Runnable() {
						   public void run() {
			
						       setActionBarTitle(activiteit.getNaam());
						       
						       // When Functions.Connection returns false the screen closes without
						       // loading anything.
						       if(!Functions.Connection(ActiviteitActivity.this, true))
						       {
						    	   finish();
						       }
						       else
						       {
						    	   wv = (WebView) findViewById(R.id.activiteitactivity_webview);
						    	   wv.setFocusable(true);
						    	   wv.setFocusableInTouchMode(true);
						    	   wv.requestFocus(View.FOCUS_DOWN);
						    	   wv.getSettings().setJavaScriptEnabled(true);
						    	   wv.getSettings().setAppCacheEnabled(true);
						    	   wv.getSettings().setDatabaseEnabled(true); 
						    	   wv.getSettings().setDomStorageEnabled(true);
					    		   wv.getSettings().setUseWideViewPort(true);
						    	   
						    	   // On press and release the WebView takes focus if it lacks it,
						    	   // so the page can receive key input. Returning false lets the
						    	   // WebView still handle the touch itself.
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
						    	   
						    	   wv.setWebViewClient(new myWebViewClient());
						    	   wv.loadUrl(activiteit.getUrlForWebview(ActiviteitActivity.this));
						    	   
						       }
						   }
					   });
				   }
				}).start();
		}
		
	}
	
	public class myWebViewClient extends WebViewClient {
		   @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
		      // Example: a page redirects during its load, so this runs while loadingFinished is
		      // false. redirect becomes true, and the next onPageFinished only clears that flag
		      // instead of revealing content.
		      if(!loadingFinished) {
		         redirect = true;
		      }

		      loadingFinished = false;
		      view.loadUrl(url);
		      // Returning true marks the URL as handled here, since it was just loaded into this
		      // same view.
		      return true;
		   }

		   @Override
		   public void onPageStarted(WebView view, String url, Bitmap favicon){
		      loadingFinished = false;
		   }

		   @Override
		   public void onPageFinished(WebView view, String url) {
			   if(!redirect)
		      {
		         loadingFinished = true;
		      }

		      // Only a load that finished with no pending redirect reveals the page; a redirect's
		      // finish just resets the flag for the next one.
		      if(loadingFinished && !redirect)
		      {
		         //HIDE LOADING IT HAS FINISHED
		    	  findViewById(R.id.content_loading_frame).setVisibility(View.GONE);
		    	  wv.setVisibility(View.VISIBLE);
		      }
		      else
		      {
		    	  redirect = false;
		      }
		   }
		}

}
