/*
 * Groups performance events under a named category and exposes them as the children of an
 * expandable list item.
 */
package com.dordezo.clubassistent.model;

import com.dordezo.clubassistent.layout.ExpandListChild;
import com.dordezo.clubassistent.layout.ExpandableItem;

import java.io.Serializable;
import java.util.ArrayList;

public class PrestatieCategorie implements ExpandableItem, Serializable
{
	private static final long					serialVersionUID	= -7493829319552734575L;
	private int											id;
	private String										naam;
	private ArrayList<PrestatieOnderdeel>	onderdelen;
	private ArrayList<ExpandListChild>		children;
	
	public PrestatieCategorie(int id, String naam, ArrayList<PrestatieOnderdeel> onderdelen)
	{
		this.id = id;
		this.naam = naam;
		this.onderdelen = onderdelen;
	}
	
	@Override
	public ArrayList<ExpandListChild> getChildren()
	{
		// Built once from onderdelen and cached; onderdelen must be non-null on the first call,
		// and items added to that list later are not reflected until setOnderdelen resets the
		// cache.
		if (children == null)
		{
			children = new ArrayList<ExpandListChild>();
			for (PrestatieOnderdeel p : onderdelen)
			{
				children.add(p);
			}
		}
		return children;
	}
	
	@Override
	public String toString()
	{
		return getNaam();
	}
	
	@Override
	public String getName()
	{ // Zou eigenlijk samen moeten vallen met getNaam
		return getNaam();
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getNaam()
	{
		return naam;
	}
	
	public void setNaam(String naam)
	{
		this.naam = naam;
	}
	
	public ArrayList<PrestatieOnderdeel> getOnderdelen()
	{
		return onderdelen;
	}
	
	public void setOnderdelen(ArrayList<PrestatieOnderdeel> onderdelen)
	{
		this.onderdelen = onderdelen;
		// Clearing the cache makes the next getChildren call rebuild it from the new list.
		this.children = null;
	}
}
