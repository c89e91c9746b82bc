/*
 * Describes one period of play for a group: its name, abbreviation, order, playing time and
 * whether it is optional. Periods are loaded per group through StoredModel.getAll filtered on the
 * groep column, with a SQLite helper and no web helper.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.PeriodeSQLiteHelper;

import java.util.ArrayList;

public class Periode extends StoredModel
{
	private static final long	serialVersionUID	= 1142449382450017660L;
	private int					id;
	/**
	 * Holds the group's id as a plain int; getPeriodesByGroep matches it against
	 * Speeltijd.getId().
	 */
	private int					groep;
	private String				naam;
	private String				afkorting;
	/**
	 * Stored as given; nothing in this class sorts periods by it.
	 */
	private int					volgorde;
	private int					speeltijd;
	private boolean				optioneel;
	
	public Periode()
	{
	}
	
	public Periode(int id)
	{
		this.id = id;
	}
	
	public int getSpeeltijd()
	{
		return speeltijd;
	}
	
	public void setSpeeltijd(int lengte)
	{
		this.speeltijd = lengte;
	}
	
	public int getVolgorde()
	{
		return volgorde;
	}
	
	public void setVolgorde(int volgorde)
	{
		this.volgorde = volgorde;
	}
	
	public String getNaam()
	{
		return naam;
	}
	
	public void setNaam(String naam)
	{
		this.naam = naam;
	}
	
	public String getAfkorting()
	{
		return afkorting;
	}
	
	public void setAfkorting(String afkorting)
	{
		this.afkorting = afkorting;
	}
	
	public int getGroep()
	{
		return groep;
	}
	
	public void setGroep(int groep)
	{
		this.groep = groep;
	}
	
	@Override
	public int getId()
	{
		return id;
	}
	
	@Override
	public void setId(int id)
	{
		this.id = id;
	}
	
	public boolean isOptioneel()
	{
		return optioneel;
	}
	
	public void setOptioneel(boolean optioneel)
	{
		this.optioneel = optioneel;
	}
	
	public static ArrayList<Periode> getPeriodesByGroep(Context c, boolean forceDownload, Speeltijd groep)
	{
		// The argument is a Speeltijd, not a Periode; its id is matched against the groep column,
		// and a null argument throws.
		SimpleStorageFilter filter = new SimpleStorageFilter("groep", groep.getId());
		return getAll(c, Periode.class, forceDownload, filter);
	}
	
	@Override
	public SQLiteHelper< ? extends StoredModel> getSQLiteHelper(Context c)
	{
		return new PeriodeSQLiteHelper(c);
	}
	
	@Override
	public WebHelper< ? extends StoredModel> getWebHelper(Context c)
	{
		return null;
	}
}
