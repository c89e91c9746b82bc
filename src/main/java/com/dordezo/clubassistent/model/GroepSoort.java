/*
 * A kind of group within a category that serves as an expandable-list header whose children are
 * its Groep objects. getAllByCategorie filters the stored kinds by category id and then fills each
 * one's groups through loadGroepen. getSQLiteHelper supplies the local helper, while getWebHelper
 * returns null.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.layout.ExpandListChild;
import com.dordezo.clubassistent.layout.ExpandableItem;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.GroepSoortSQLiteHelper;

import java.util.ArrayList;

public class GroepSoort
extends StoredModel
implements ExpandableItem {

	private static final long serialVersionUID = -7447003000858699266L;
	
	private int id;
	private int categorie_id;
	private String naam;
	private boolean islid;
    private int volgorde;
	
	/**
	 * Null until loadGroepen runs or the three-argument constructor sets it. getChildren iterates
	 * over it, so it must be filled before that call.
	 */
	private ArrayList<Groep> groepen;

	public GroepSoort() {
		
	}
	
	public GroepSoort(final int id, final String naam) {
		this.id = id;
		this.naam = naam;
	}
	
	public GroepSoort(final int id, final String naam, final ArrayList<Groep> groepen) {
		this.id = id;
		this.naam = naam;
		this.groepen = groepen;
	}
	
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return this.id;
	}
	
	public void setCategorieId(int categorie_id) {
        this.categorie_id = categorie_id;
    }
    public int getCategorieId() {
        return this.categorie_id;
    }
	
	public void setNaam(final String naam) {
		this.naam = naam;
	}
	
	public String getNaam() {
		return naam;
	}

	public boolean isLid() {
		return islid;
	}

	public void setIslid(boolean islid) {
		this.islid = islid;
	}
	
	public ArrayList<Groep> getGroepen() {
		return groepen;
	}

    public void setVolgorde(int volgorde) {
        this.volgorde = volgorde;
    }

    public int getVolgorde() {
        return this.volgorde;
    }

	@Override
	public ArrayList<ExpandListChild> getChildren() {
		// Copies the groups into a new list of the child type, so changing the returned list does
		// not change groepen.
		ArrayList<ExpandListChild> children = new ArrayList<ExpandListChild>();
		for(Groep grp : getGroepen()) {
			children.add(grp);
		}
		return children;
	}

	@Override
	public String getName() {
		return getNaam();
	}
	
	public void loadGroepen(Context c) {
		// Replaces any earlier list and passes false for forceDownload.
		groepen = Groep.getAllBySoort(c, false, this);
	}
	
	public static ArrayList<GroepSoort> getAllByCategorie(Context c, boolean forceDownload, GroepCategorie categorie) {
        SimpleStorageFilter filter = new SimpleStorageFilter("categorie", categorie.getId());
        ArrayList<GroepSoort> soorten = getAll(c, GroepSoort.class, forceDownload, filter);
        
        // Groepen inladen.
        for(GroepSoort soort : soorten) {
        	// Runs one more storage lookup per kind after the kinds themselves are loaded.
        	soort.loadGroepen(c);
        }
        return soorten;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new GroepSoortSQLiteHelper(c);
	}
	
	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		// No web helper exists for this model.
		return null;
	}

}
