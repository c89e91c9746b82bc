/*
 * List fragment that shows the host activity's activities adapter, filtered to the category passed
 * in its arguments, and hands item clicks back to that activity.
 */
package com.dordezo.clubassistent.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.dordezo.clubassistent.activities.ActiviteitenActivity;
import com.dordezo.clubassistent.layout.ActiviteitenAdapter;

public class ActiviteitenCategorieFragment extends ListFragment {
	private ActiviteitenActivity activity;
	private String cat;
	private ActiviteitenAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		// The arguments must hold a "cat" string, which becomes the filter text for the adapter.
		cat = b.getString("cat");
		
		// The host must be an ActiviteitenActivity, or this cast fails.
		this.activity = (ActiviteitenActivity) getActivity();
		
		adapter = activity.getListAdapter();
		adapter.getFilter().filter(cat);
		
		// The divider is a horizontal gradient that fades from transparent to grey and back, drawn
		// one pixel high.
		getListView().setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0, 0xff999999, 0}));
		getListView().setDividerHeight(1);
	    setListAdapter(adapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		activity.onItemClick(l, v, position, id);	
	}
}
