/*
 * Group category kept only in local storage, with a name, a code, a lid flag, an order value and
 * its list of GroepSoort. getAll loads the categories through the inherited loader and then fills
 * in each one's soorten, so those objects have getGroepSoorten populated. Categories built any
 * other way hold null there until loadSoorten is called.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.GroepCategorieSQLiteHelper;

import java.util.ArrayList;

public class GroepCategorie extends StoredModel {

	private static final long serialVersionUID = 4404104697184110650L;

	private int id;
	private String naam;
	private String code;
	/**
	 * islid starts false, and volgorde stays 0 because neither constructor sets it.
	 */
	private boolean islid = false;
	private int volgorde;

    private ArrayList<GroepSoort> groepSoorten;

	// Empty constructor
	public GroepCategorie(){}

	public GroepCategorie(int id, String naam, String code, boolean islid){
		this.id = id;
		this.naam = naam;
		this.code = code;
		this.islid = islid;
	}

	public GroepCategorie(int id, String naam, String code, boolean islid, ArrayList<GroepSoort> groepSoorten){
		this.id = id;
		this.naam = naam;
		this.code = code;
		this.islid = islid;
        this.groepSoorten = groepSoorten;
	}

	public void setId(int id){
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setNaam(String naam){
		this.naam = naam;
	}

	public String getNaam(){
		return naam;
	}

	public void setCode(String code){
		this.code = code;
	}

	public String getCode(){
		return code;
	}

	public void setIslid(boolean islid){
		this.islid = islid;
	}

	public boolean isLid(){
		return islid;
	}

	public void setVolgorde(int volgorde){
		this.volgorde = volgorde;
	}

	public int getVolgorde(){
		return volgorde;
	}

    public ArrayList<GroepSoort> getGroepSoorten() {
        return groepSoorten;
    }

    @Override
    public String toString() {
        // naam is null after the empty constructor, so toString can return null.
        return naam;
    }

    /**
     * Always loads without forcing a download, and replaces any earlier list.
     */
    public void loadSoorten(Context c) {
        groepSoorten = GroepSoort.getAllByCategorie(c, false, this);
    }

	@Override
    public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
        return new GroepCategorieSQLiteHelper(c);
    }

    @Override
    public WebHelper<? extends StoredModel> getWebHelper(Context c) {
        // Returns null, so this type supplies only the SQLite helper above.
        return null;
    }

    /**
     * forceDownload applies only to the categories; each category then runs its own soorten load,
     * which is never forced.
     */
    public static ArrayList<GroepCategorie> getAll(Context c, boolean forceDownload){
        ArrayList<GroepCategorie> cats = getAll(c, GroepCategorie.class, forceDownload);

        for(GroepCategorie cat : cats) {
            cat.loadSoorten(c);
        }

        return cats;
    }
}
