/*
 * Base fragment that wraps a subclass layout in a frame that switches between a loading indicator
 * and the content. Subclasses inflate through the four-argument onCreateView, call startLoading,
 * and supply an AsyncTask through getContentLoader. They call finishLoading when their task
 * completes. hasDownloaded makes a forced download apply only once until resetLoading is called.
 */
package com.dordezo.clubassistent.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordezo.clubassistent.R;

public abstract class LoaderFragment extends Fragment {
    private FrameLayout loaderFrame;
    private FrameLayout contentFrame;

    private boolean hasDownloaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Overridden to throw, so a subclass that doesn't route its own onCreateView to the
    	// four-argument form fails at once.
    	throw new RuntimeException("Don't call this method, call onCreateView(LayoutInflater, ViewGroup, Bundle, int) instead");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resource) {
    	// Create the wrapper view
        ViewGroup wrapper = (ViewGroup) inflater.inflate(R.layout.fragment_loader, container, false);
        
        loaderFrame = (FrameLayout) wrapper.findViewById(R.id.content_loading_frame);
        contentFrame = (FrameLayout) wrapper.findViewById(R.id.content_frame);
        
        // Inflate the correct content layout
        View content = inflater.inflate(resource, wrapper, false);
        contentFrame.addView(content);
        
        return wrapper;
    }
      
    protected void resetLoading(boolean forceDownload) {
        hasDownloaded = false;
        startLoading(forceDownload);
    }
 
    protected void startLoading(boolean forceDownload) {
        contentFrame.setVisibility(View.GONE);
        loaderFrame.setVisibility(View.VISIBLE);
 
        AsyncTask<Boolean, Void, Void> contentLoader = getContentLoader();
        
        if (contentLoader != null)
        	contentLoader.execute(!hasDownloaded && forceDownload);
        
        if (forceDownload)
            hasDownloaded = true;
    }

    protected void finishLoading() {
        loaderFrame.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
    }
    
    protected AsyncTask<Boolean, Void, Void> getContentLoader() {
        // With no task, the loading frame stays up until finishLoading is called.
        return null;
    }
}
