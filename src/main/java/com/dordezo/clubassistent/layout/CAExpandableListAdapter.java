/*
 * Shows a two-level list. The groups are the ExpandableItem entries, and each group's children
 * come from its getChildren. Ids are plain positions. Group rows switch between a right arrow and
 * a down arrow as they expand. Child rows get an alert background when their style is ALERT, and
 * an arrow only when showArrow is true.
 */
package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordezo.clubassistent.R;

import java.util.ArrayList;

public class CAExpandableListAdapter extends BaseExpandableListAdapter {
	private ArrayList<ExpandableItem> items;
	private Context context;
	
	public CAExpandableListAdapter(Context context, ArrayList<ExpandableItem> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// An out-of-range position is only logged. The following get call still throws
		// IndexOutOfBoundsException.
		if (groupPosition >= items.size())
			Log.e("GetChild", "Groupposition not good "+groupPosition+" >= "+items.size());
		ArrayList<ExpandListChild> chList = items.get(groupPosition).getChildren();
	  	if (childPosition >= chList.size())
	  		Log.e("GetChild", "Groupposition not good "+childPosition+" >= "+chList.size());
	  	
	  	return chList.get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within its group, so children in different groups share ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandListChild child = (ExpandListChild) getChild(groupPosition, childPosition);
		
		if (convertView == null){
	    	// Nu maar een view maaken. LayoutInflater is een instantie van LayoutInflater
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// Maak een nieuwe view aan van expandlist_child_item
	    	convertView = inflater.inflate(R.layout.expandlist_child_item, null);
	    }
		
		TextView tv = (TextView) convertView.findViewById(R.id.tvChild);// Zet text bij de view van expandlist_child_item
        tv.setText(child.getName().toString());// door een toString convert
        
        // Resource 0 clears the alert background that a recycled row may still carry.
        if (child.getStyle() == ExpandListChild.ALERT)
        	tv.setBackgroundResource(R.drawable.alert);
        else
        	tv.setBackgroundResource(0);
        
        ImageView iv = (ImageView) convertView.findViewById(R.id.ivChild);
        // INVISIBLE keeps the arrow's space, so row text lines up whether or not the arrow is
        // shown.
        iv.setVisibility(child.showArrow() ? View.VISIBLE : View.INVISIBLE);
        
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An unknown group counts as having no children instead of throwing.
		if (groupPosition >= items.size())
			return 0;
		ArrayList<ExpandListChild> chList = items.get(groupPosition).getChildren();
		return chList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
        return items.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableItem group = items.get(groupPosition);
		
		// Controleer of de view null is
	    if (convertView == null){
	    	// Nu maar een view maaken. LayoutInflater is een instantie van LayoutInflater
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// Maak een nieuwe view aan van expandlist_group_item
	    	convertView = inflater.inflate(R.layout.expandlist_group_item, null);
	    }
	    // Toon het juiste pijltje afhankelijk van of de groep uitgeklapt is
	    if (isExpanded){
	    	// The two icons overlap; exactly one of them is visible for each state.
	    	convertView.findViewById(R.id.nextIcon).setVisibility(View.INVISIBLE);
	    	convertView.findViewById(R.id.downIcon).setVisibility(View.VISIBLE);
	    } else {
	    	convertView.findViewById(R.id.nextIcon).setVisibility(View.VISIBLE);
	    	convertView.findViewById(R.id.downIcon).setVisibility(View.INVISIBLE);
	    }
	    
	    TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);// Zet text bij de view van expandlist_group_item
        tv.setText(group.getName());
	    
	    return convertView;
	}
	
	@Override
	public boolean hasStableIds() {
		// The ids are positions, so they stay tied to the same items only while the list keeps its
		// order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
