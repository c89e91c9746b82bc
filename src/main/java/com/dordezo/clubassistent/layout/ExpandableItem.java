/*
 * A group entry: its name and its list of child rows.
 */
package com.dordezo.clubassistent.layout;

import java.util.ArrayList;

public interface ExpandableItem {
	ArrayList<ExpandListChild> getChildren();

	String getName();
	
}
