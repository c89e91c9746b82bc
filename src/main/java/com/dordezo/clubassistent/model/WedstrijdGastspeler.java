/*
 * Links a club member who plays as a guest to one match, holding the member and match ids, the
 * member's name and a lazily filled GroepLid. getGastspelersByWedstrijd loads all guests of a
 * match, then loads each guest's member record and face photo using the same download flag.
 * Equality is defined on the member, so a guest can be matched against other guests or against
 * member records.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.WedstrijdGastspelerSQLiteHelper;
import com.dordezo.clubassistent.storage.web.WedstrijdGastspelerWebHelper;

import java.util.ArrayList;

public class WedstrijdGastspeler extends StoredModel implements WedstrijdAanAfwezige {

	private static final long serialVersionUID = 5040850809380471593L;
	private int id;
	private int lidId;
	private int wedstrijdId;
	private String lidNaam;
	private GroepLid groepLid;
	private int siteId;
	
	public WedstrijdGastspeler(){};
	
	public WedstrijdGastspeler(int id){
		this.id = id;
	}
	
	public String toString(){
		return lidNaam;
	}
	
	public int hashCode(){
		// Hashes only lidId; every equal pair, guest or member, shares that id, so equal objects
		// get equal hashes. Two guests are equal only for the same member in the same match.
		return Integer.valueOf(getLidId()).hashCode();
	}
	
	public boolean equals(Object o){
		if (o instanceof WedstrijdGastspeler){
			WedstrijdGastspeler other = (WedstrijdGastspeler)o;
			return this.lidId == other.getLidId() && this.wedstrijdId == other.getWedstrijdId();
		}else if(o instanceof GroepLid){
			// Lets a member list be searched with a guest: groepLeden.indexOf(gast) calls
			// gast.equals on each member, so a guest with lidId 12 finds the member with id 12.
			return this.getLidId() == ((GroepLid) o).getId();
		}
		return false;
	}
	
	public void setLidId(int lidId) {
		this.lidId = lidId;
	}

	@Override
	public int getLidId() {
		return lidId;
	}

	public int getSiteId() {
		return siteId;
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

	public void setLidNaam(String naam) {
		this.lidNaam = naam;
	}

	public void setWedstrijdId(int wedstrijdId) {
		this.wedstrijdId = wedstrijdId;
	}

	@Override
	public GroepLid getGroepLid(){
		if (groepLid == null){
			// Placeholder with only the id set, until loadGroepLid replaces it with the stored
			// record.
			groepLid = new GroepLid();
			groepLid.setId(lidId);
		}
		return groepLid;
	}

	public void loadGroepLid(Context c, boolean forceDownload) {
		groepLid = GroepLid.get(c, GroepLid.class, lidId, forceDownload);
		// Loads the member's face photo bitmap in addition to the record, so callers of
		// getGastspelersByWedstrijd get pictures ready for display.
		groepLid.loadPasfotoGezichtBitmap(c);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}
	
	public static ArrayList<WedstrijdGastspeler> getGastspelersByWedstrijd(Context c, boolean forceDownload, Wedstrijd wedstrijd){
		ArrayList<WedstrijdGastspeler> result = getAll(c, WedstrijdGastspeler.class, forceDownload, new SimpleStorageFilter("wedstrijd", wedstrijd.getId()));
		for (WedstrijdGastspeler g : result){
			g.loadGroepLid(c, forceDownload);
		}
		return result;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new WedstrijdGastspelerSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new WedstrijdGastspelerWebHelper(c);
	}
	
}
