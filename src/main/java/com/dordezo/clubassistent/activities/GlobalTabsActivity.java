package com.dordezo.clubassistent.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.CustomViewPager;

import java.util.ArrayList;

/**
 * This class should be the father class of all activities that contain tabs at the top of the screen.
 * 
 */
public class GlobalTabsActivity extends GlobalMenuActivity {
	/**
	 * The pager, adapter and action bar are only set in onCreate(Bundle, int), so every use below
	 * assumes that method has already run.
	 */
	private CustomViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private ActionBar actionBar;
    private boolean loading = false;
    private int selectedTab = 0;
    private ArrayList<BackPressListener> backPressListeners = new ArrayList<BackPressListener>();

    /**
     * Blocked so that subclasses cannot skip the tab setup; they must call onCreate(Bundle, int).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	throw new RuntimeException("Don't call this method, call onCreate(Bundle, int) instead");
    }

    /**
     * Blocked as well: the layout is fixed to R.layout.activity_tabs, so a caller cannot pass its
     * own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, int layoutResID, int titleID) {
    	throw new RuntimeException("Don't call this method, call onCreate(Bundle, int) instead");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState, int titleID) {
        super.onCreate(savedInstanceState, R.layout.activity_tabs, titleID);
        
        // In portrait mode, add a 50 dip top margin to the frame to make room for the tabs
        boolean isInPortraitMode =  this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; 
        // Only in portrait does the content frame get a 50 dip top margin for the tabs. The dip
        // value is converted to pixels for the current screen density.
        if(isInPortraitMode) {
        	int padding = Functions.GetPixelsFromDip(this, 50.0F);
        	
        	FrameLayout wrapper = ((FrameLayout) this.findViewById(R.id.content_frame));   
        	RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
		                                                  RelativeLayout.LayoutParams.MATCH_PARENT,                                             
		                                                  RelativeLayout.LayoutParams.MATCH_PARENT); 
        	relParams.setMargins(0, padding, 0, 0);
        	
        	wrapper.setLayoutParams(relParams);
        }

        mViewPager = (CustomViewPager)findViewById(R.id.pager);

        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // This has to come after the pager lookup, because the TabsAdapter constructor attaches
        // itself to that pager as adapter and page listener.
        mTabsAdapter = new TabsAdapter(this, mViewPager);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected tab index under the key "tab".
        outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
    }

    /**
     * Helper method to add a new tab to the view
     */
    protected void addTab(Class<? extends Fragment> cl, Bundle args, int resource) {
    	addTab(cl, args, this.getResources().getString(resource));
    }

    /**
     * Helper method to add a new tab to the view
     */
    protected void addTab(Class<? extends Fragment> cl, Bundle args, int resource, boolean first) {
    	addTab(cl, args, this.getResources().getString(resource), first);
    }
    
    /**
     * Helper method to add a new tab to the view
     */
    protected void addTab(Class<? extends Fragment> cl, Bundle args, String title) {
    	this.addTab(cl, args, title, false);
    }

    /**
     * Helper method to add a new tab to the view
     */
    protected void addTab(Class<? extends Fragment> cl, Bundle args, String title, boolean firstSelected) {
    	// The tab is added to the adapter's list and to the action bar in the same call, so both
    	// keep the same order.
    	mTabsAdapter.addTab(actionBar.newTab().setText(title), cl, args, firstSelected);	    	
    }
    
    @Override
	protected void startLoading(boolean forceDownload) {
		loading = true;

		// The index has to be read before the tabs are removed below, because removing them clears
		// the selection. A negative value (no selection) is clamped to 0.
		this.selectedTab = actionBar.getSelectedNavigationIndex();
		if(this.selectedTab < 0) {
			this.selectedTab = 0;
		}
		
		// Reset tabs
		mTabsAdapter.removeAllTabs();
		// The tab bar stays hidden while loading; finishLoading switches it back on.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		super.startLoading(forceDownload);
	}

	@Override
	protected void finishLoading() {
		// The adapter's count: the bar counts no tabs while it is still in standard mode.
		int navigationItemCount = mTabsAdapter.getCount();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// The old selection is restored only if that index still exists and the loader selected
		// no tab itself. For example, with 3 tabs before the reload and 2 after, a saved index 2
		// is skipped.
		if(selectedTab < navigationItemCount && actionBar.getSelectedNavigationIndex() < 0) {
			actionBar.setSelectedNavigationItem(selectedTab);
		}
		
		super.finishLoading();
		
		// This is cleared only after super.finishLoading returns, so visibility changes during
		// that call do not switch to tabs mode.
		loading = false;
	}

    
    /**
     * Overrides onNavigationVisibilityChange. In case of the tabs we don't want to show both lists.
     */
    @Override
    public void onNavigationVisibilityChange(boolean visible) {
    	super.onNavigationVisibilityChange(visible);
    	if(visible) {
    		// Sliding list is visible, hide tabs
    		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	} else {
    		// Sliding list in invisible, show tabs
    		// Only if it's not loading,
    		if(!loading) {
    			// While loading there are no tabs yet, so showing the tab bar is skipped.
    			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);	
    		}
    	}
    }
    
    /**
     * Show Tabs
     */
    public void showTabs() {
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }
    
    /**
     * Hide Tabs
     */
    public void hideTabs() {
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    public interface BackPressListener {
        /**
         * Returns true if the event is used
         */
        public boolean onBackPressed();
    }
    
    /**
     * Adds a BackPressListener. The listener will receive an event if the user pressed 
     * the back button. If the listener used the event, it returns true, and no other 
     * BacksPressListener will receive the event.
     */
    public void addBackPressListener(BackPressListener backPressListener) {
    	// Duplicates are allowed; a listener added twice is asked twice per back press.
    	backPressListeners.add(backPressListener);
    }

    /**
     * Removes a backPressListener
     */
    public void removeBackPressListener(BackPressListener backPressListener) {
    	// Removes one occurrence only.
    	backPressListeners.remove(backPressListener);
    }
    
    public void setPagingEnabled(boolean pagingEnabled) {
    	// The pager is null until onCreate(Bundle, int) has run.
    	if(mViewPager != null)
    		mViewPager.setPagingEnabled(pagingEnabled);
    }
    
    public class TabsAdapter extends FragmentStatePagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final ActionBar mActionBar;
        private final ViewPager mViewPager;
        private ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private SparseArray<Fragment> fragments;
        /**
         * This is true only while removeAllTabs notifies the pager.
         */
        private boolean shouldReload; //Check if the whole layout should reload

        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(Class<?> _class, Bundle _args) {
                clss = _class;
                args = _args;
            }
        }

        public TabsAdapter(AppCompatActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            fragments = new SparseArray<Fragment>();
            shouldReload = false;
            mContext = activity;
            mActionBar = activity.getSupportActionBar();
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        public void addTab(ActionBar.Tab tab, Class<? extends Fragment> clss, Bundle args, boolean first) {
            TabInfo info = new TabInfo(clss, args);
            tab.setTag(info);
            tab.setTabListener(this);
            mTabs.add(info);
            // The flag "first" selects this tab as it is added.
            mActionBar.addTab(tab, first);
            notifyDataSetChanged();
        }
        

        public void removeAllTabs() {
        	mTabs = new ArrayList<TabInfo>();
        	mActionBar.removeAllTabs();
        	// The existing pages are dropped together with the fragment cache, so the next getItem
        	// creates new fragments.
        	mViewPager.removeAllViews();
        	fragments.clear();
        	// While notifying, getItemPosition returns POSITION_NONE so the pager discards every
        	// page. The flag is reset right after, so later notifyDataSetChanged calls from addTab
        	// keep existing pages.
        	shouldReload = true;
        	notifyDataSetChanged();
        	shouldReload = false;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {	
        	TabInfo info = mTabs.get(position);
        	// Fragments are cached by position, and a cached fragment is reused instead of being
        	// instantiated again.
        	Fragment f = fragments.get(position);

        	if(f == null){
        		CustomLog.i("new F" + " " + position);
                f = Fragment.instantiate(mContext, info.clss.getName(), info.args);
        	}
        	
        	fragments.put(position,f);

        	return f;
        }

        @Override
        public int getItemPosition(Object object) {
        	return (shouldReload) ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {      
        }

        @Override
        public void onPageSelected(int position) {
        	// In standard mode there is no tab bar to select in, so the swipe is not mirrored.
        	if(mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
        		mActionBar.setSelectedNavigationItem(position);
        	}
        }

        @Override
        public void onPageScrollStateChanged(int state) {           
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            Object tag = tab.getTag();
            for (int i=0; i<mTabs.size(); i++) {		
                // Tabs are matched by identity of the TabInfo tag set in addTab. Selecting the
                // current page again reaches onTabReselected, which does nothing, so tab and pager
                // do not call each other in a loop.
                if (mTabs.get(i) == tag) {
                	mViewPager.setCurrentItem(i);
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
 
    
    @Override
    public void onBackPressed() {
    	// Listeners are asked in the order they were added. The first to return true stops the
    	// rest and the default back handling.
    	for(BackPressListener backPressListener : backPressListeners) {
    		if(backPressListener.onBackPressed() == true) {
    			// This only returns is someone uses the event
    			return;
    		}
    	}
    	super.onBackPressed();
    }
}
