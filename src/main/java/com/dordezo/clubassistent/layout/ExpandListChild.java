/*
 * A child row entry: its name, NORMAL or ALERT style, and arrow flag.
 */
package com.dordezo.clubassistent.layout;

public interface ExpandListChild {
	
	String getName();
	
	public static final int NORMAL = 0;
	public static final int ALERT = 1;
	int getStyle();
	boolean showArrow();
	
}
