/*
 * A team lineup stored through StoredModel that holds its team, type and positions, with flags
 * marking it as a base lineup or a match lineup. Base lineups are looked up by team id and basis
 * flag, and a single lineup by team id and site id. cloneWedstrijdOpstelling turns a lineup into a
 * new match lineup in four steps. It saves the new record first, deletes any stored positions
 * under the new id, and then copies and saves each position against it. isCachable returns false
 * for this model.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.OpstellingSQLiteHelper;
import com.dordezo.clubassistent.storage.web.OpstellingWebHelper;

import java.util.ArrayList;

public class Opstelling extends StoredModel {
	
	private static final long serialVersionUID = -3947630737263758534L;

	private Groep team;
	private String naam;
	private boolean basisOpstelling;
	private boolean wedstrijdOpstelling;
	private ArrayList<OpstellingsPlaats> plaatsen;
	private OpstellingsType type;
	private int siteId;
    private int id;
	
	public Opstelling() {
	}
	
	public Opstelling(final int id) {
		this.id = id;
	}
	
	public int getId() {
        return id;
    }
	
	public void setId(int id) {
        this.id = id;
    }
	
	public int getSiteId() {
		return siteId;
	}
	
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	
	public int getTypeId() {
		// Returns 0 when no type is set, so callers get an id either way; getTeamId below does the
		// same for the team.
		return (type == null) ? 0 : type.getId();
	}
	
	public OpstellingsType getType() {
		return type;
	}
	
	public void setType(OpstellingsType type) {
		this.type = type;
	}
	
	public int getTeamId() {
		return (team == null) ? 0 : team.getId();
	}
	
	public Groep getTeam() {
		return team;
	}
	
	public void setTeam(Groep team) {
		this.team = team;
	}
	
	public String getNaam() {
		return naam;
	}
	
	public void setNaam(String naam) {
		this.naam = naam;
	}
	
	public boolean isBasisOpstelling() {
		return basisOpstelling;
	}
	
	public void setBasisOpstelling(boolean basisOpstelling) {
		this.basisOpstelling = basisOpstelling;
	}
	
	public boolean isWedstrijdOpstelling() {
		return wedstrijdOpstelling;
	}
	
	public void setWedstrijdOpstelling(boolean wedstrijdOpstelling) {
		this.wedstrijdOpstelling = wedstrijdOpstelling;
	}
	
	public ArrayList<OpstellingsPlaats> getPlaatsen() {
		// Created on first access, so this getter never returns null even when nothing was set.
		if(plaatsen == null) {
			plaatsen = new ArrayList<OpstellingsPlaats>();
		}
		return plaatsen;
	}
	
	public void setPlaatsen(ArrayList<OpstellingsPlaats> plaatsen) {
		this.plaatsen = plaatsen;
	}
	
	public static ArrayList<Opstelling> getBasisOpstellingenPerGroep(final Context c, final boolean forceDownload, final Groep groep) {
		SimpleStorageFilter filter = new SimpleStorageFilter();
		filter.add("team_id", groep.getId());
		// The boolean is matched as the integer 1 in the filter.
		filter.add("basis_opstelling", 1);
		return getAll(c, Opstelling.class, forceDownload, filter);
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new OpstellingSQLiteHelper(c);
	}
	
	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new OpstellingWebHelper(c);
	}
	
	@Override
	protected boolean isCachable() {
		return false;
	}
	
	public Opstelling cloneWedstrijdOpstelling(Context c) {
		// Created with id 0. The DELETE below reads the id only after save, so the save must stay
		// before it.
		Opstelling cOpstelling = Opstelling.create(Opstelling.class, 0);
		cOpstelling.setTeam(getTeam());
		cOpstelling.setNaam(getNaam());
		cOpstelling.setType(getType());
		// The copy is always a match lineup and never a base lineup, whatever flags the source
		// has.
		cOpstelling.setWedstrijdOpstelling(true);
        cOpstelling.setBasisOpstelling(false);
		cOpstelling.save(c, false);
        
        cOpstelling.setFetched(false);
		
		// Clears positions already stored under the new lineup id, so the copies saved below are
		// not mixed with older rows.
		SQLiteHelper.query("DELETE FROM ca_opstelling_plaatsen WHERE opstelling_id = " + cOpstelling.getId(), c);
		
		CustomLog.i("Cloning " + getPlaatsen().size() + " plaatsen");
		
		ArrayList<OpstellingsPlaats> wedstrijdPlaatsen = new ArrayList<OpstellingsPlaats>();
		for(OpstellingsPlaats basisPlaats : getPlaatsen()) {
			// Each copy points to the new lineup and keeps the position, player and visibility of
			// the source. The source positions themselves are not changed.
			OpstellingsPlaats wedstrijdPlaats = new OpstellingsPlaats();
			wedstrijdPlaats.setOpstelling(cOpstelling);
			wedstrijdPlaats.setPositie(basisPlaats.getPositie());
			wedstrijdPlaats.setSpeler(basisPlaats.getSpeler());
            wedstrijdPlaats.setVisible(basisPlaats.isVisible());
			// Each position is saved as it is copied, so the stored set matches the list assigned
			// after the loop.
			wedstrijdPlaats.save(c, false);
			wedstrijdPlaatsen.add(wedstrijdPlaats);
		}
		// The in-memory list is set to the copies, so the caller has them without loading again.
		cOpstelling.setPlaatsen(wedstrijdPlaatsen);
		return cOpstelling;
	}

	public static Opstelling findBySiteId(Context c, boolean forceDownload, Groep groep,
			int siteid) {
		CustomLog.i("Finding opstelling with SiteID: " + siteid);
		SimpleStorageFilter filter = new SimpleStorageFilter();
		filter.add("team_id", groep.getId());
		filter.add("site_id", siteid);
		ArrayList<Opstelling> result = getAll(c, Opstelling.class, forceDownload, filter);
		CustomLog.i("Found: " + result.size());
		// When several lineups match, the first one in the list from getAll is returned. null is
		// returned when nothing matches.
		if(result.size() > 0) {
			CustomLog.i("Returning: " + result.get(0).getId() + " " + result.get(0).getSiteId());
			return result.get(0);
		} else {
			return null;
		}
	}
	
}
