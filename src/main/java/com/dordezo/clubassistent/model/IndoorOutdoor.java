/*
 * A named top-level node, meant to be INDOOR or OUTDOOR, that collects LeeftijdsCategorie entries
 * as the children of an expandable list.
 */
package com.dordezo.clubassistent.model;

import com.dordezo.clubassistent.layout.ExpandListChild;
import com.dordezo.clubassistent.layout.ExpandableItem;

import java.io.Serializable;
import java.util.ArrayList;

public class IndoorOutdoor 
implements Serializable, ExpandableItem {

	private static final long serialVersionUID = -8716753824592376763L;
	public final static String INDOOR = "Indoor";
	public final static String OUTDOOR = "Outdoor";
	
	private ArrayList<ExpandListChild> leeftijdsCategorieen;
	private String naam;
	
	public IndoorOutdoor(final String naam) {
		this.naam = naam;
		// The list is created in the constructor, so getChildren and hasLeeftijdsCategorieen never
		// see null.
		this.leeftijdsCategorieen = new ArrayList<ExpandListChild>();
	}
	
	public void addLeeftijdsCategorie(final LeeftijdsCategorie cat) {
		this.leeftijdsCategorieen.add(cat);
	}
	
	public boolean hasLeeftijdsCategorieen() {
		return leeftijdsCategorieen.size() != 0;
	}
	
	@Override
	public ArrayList<ExpandListChild> getChildren() {
		// Returns the live list rather than a copy, so changes made by callers show up here.
		return leeftijdsCategorieen;
	}

	@Override
	public String getName() {
		return naam;
	}
	
}
