/*
 * Describes a lineup type by its name and list of positions, and loads all types through
 * StoredModel.getAll with no filter, backed by both a SQLite helper and a web helper.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.OpstellingsTypeSQLiteHelper;
import com.dordezo.clubassistent.storage.web.OpstellingsTypeWebHelper;

import java.util.ArrayList;

public class OpstellingsType extends StoredModel
{
	private static final long					serialVersionUID	= -5911512172840621405L;
	private int											id;
	private String									naam;
	/**
	 * Not filled in by this class; stays null until setPosities is called.
	 */
	private ArrayList<OpstellingsPositie>	posities;
	
	public OpstellingsType()
	{
	}
	
	public OpstellingsType(int id)
	{
		this.id = id;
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
	
	public String getNaam()
	{
		return naam;
	}
	
	public void setNaam(String naam)
	{
		this.naam = naam;
	}
	
	public ArrayList<OpstellingsPositie> getPosities()
	{
		return posities;
	}
	
	public void setPosities(ArrayList<OpstellingsPositie> posities)
	{
		this.posities = posities;
	}
	
	public static ArrayList<OpstellingsType> getAll(Context c, boolean forceDownload)
	{
		// forceDownload is handed to StoredModel.getAll unchanged, and no filter is given, so
		// every stored type is asked for.
		return getAll(c, OpstellingsType.class, forceDownload);
	}
	
	@Override
	public SQLiteHelper< ? extends StoredModel> getSQLiteHelper(Context c)
	{
		return new OpstellingsTypeSQLiteHelper(c);
	}
	
	@Override
	public WebHelper< ? extends StoredModel> getWebHelper(Context c)
	{
		// Unlike OpstellingsPlaats and Periode, this model supplies a web helper instead of null.
		return new OpstellingsTypeWebHelper(c);
	}
}
