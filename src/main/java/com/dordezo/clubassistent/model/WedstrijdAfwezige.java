/*
 * Records one member as absent from one match, keyed by lidId and wedstrijdId, and is stored and
 * fetched through the SQLite and web helpers returned at the end. Its equality accepts both other
 * absentee records and GroepLid objects, so an absentee can be matched against a team member by
 * id.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.WedstrijdAfwezigeSQLiteHelper;
import com.dordezo.clubassistent.storage.web.WedstrijdAfwezigeWebHelper;

import java.util.ArrayList;

public class WedstrijdAfwezige extends StoredModel implements WedstrijdAanAfwezige {
	private static final long serialVersionUID = -6885362600668535225L;
	private int id;
	private int lidId;
	private int siteId;
	private String lidNaam;
	private int wedstrijdId;

	public WedstrijdAfwezige() {
		super();
	}
	
	public WedstrijdAfwezige(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return lidNaam;
	}

	/**
	 * Hashes only lidId, which equal records always share, so hashing stays consistent with
	 * equals.
	 */
	@Override
	public int hashCode() {
		return Integer.valueOf(getLidId()).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Another absentee matches only with the same member and the same match; a GroepLid
		// matches when its id equals lidId, whatever the match.
		boolean out;
		if (o instanceof WedstrijdAfwezige) {
			WedstrijdAfwezige a = (WedstrijdAfwezige) o;
			if (this.lidId == a.getLidId() && this.wedstrijdId == a.getWedstrijdId()) {
				out = true;
			} else {
				out = false;
			}
		} else if (o instanceof GroepLid) {
			if (this.getLidId() == ((GroepLid) o).getId()) {
				out = true;
			} else {
				out = false;
			}
		} else {
			out = false;
		}
		return out;
	}
	
	public void setLidId(int lidId) {
		this.lidId = lidId;
	}
	
	@Override
	public int getLidId() {
		return this.lidId;
	}

	public int getSiteId() {
		return this.siteId;
	}
	
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	@Override
	public String getLidNaam() {
		return this.lidNaam;
	}

	@Override
	public int getWedstrijdId() {
		return wedstrijdId;
	}

	public void setLidNaam(String lidNaam) {
		this.lidNaam = lidNaam;
	}
	
	public void setWedstrijdId(int wedstrijdId) {
		this.wedstrijdId = wedstrijdId;
	}

	@Override
	public GroepLid getGroepLid() {
		// Builds a fresh GroepLid that carries only the member id.
		GroepLid groepLid = new GroepLid();
		groepLid.setId(lidId);
		return groepLid;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;		
	}

	/**
	 * Fetches the absentees whose wedstrijd field equals this match's id.
	 */
	public static ArrayList<WedstrijdAfwezige> getAfwezigenByWedstrijd(Context c, boolean forceDownload, Wedstrijd wedstrijd) {
		SimpleStorageFilter filter = new SimpleStorageFilter("wedstrijd", wedstrijd.getId());
		return getAll(c, WedstrijdAfwezige.class, forceDownload, filter);
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new WedstrijdAfwezigeSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new WedstrijdAfwezigeWebHelper(c);
	}
}
