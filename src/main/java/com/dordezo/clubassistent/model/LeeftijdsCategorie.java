/*
 * An age category with a sex, a number, a name, an age value and flags for indoor and outdoor
 * play, usable as a child row of an expandable list. getName builds the display label and adds a
 * localized sex word in front only when a Context was given through setContext. Equality and
 * hashing both use id together with leeftijdCat.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.ExpandListChild;

import java.io.Serializable;

public class LeeftijdsCategorie
implements Serializable, ExpandListChild {
	
	private static final long serialVersionUID = 8486272088015063552L;
	
	public enum Geslacht {
		MAN,
		VROUW
	}
	
	private int id;
	private Geslacht geslacht;
	private int leeftijd;
	private String nummer;
	private String naam;
	private int leeftijdCat;
	private boolean indoor;
	private boolean outdoor;
	/**
	 * Transient, so it is null after deserialization, and getName then leaves out the sex word
	 * until setContext is called again.
	 */
	private transient Context ctx;
	
	public LeeftijdsCategorie(final int id, final Geslacht geslacht, final int leeftijd, final String nummer, final String naam, final int leeftijdCat, final boolean indoor, final boolean outdoor) {
		this.id = id;
		this.geslacht = geslacht;
		this.leeftijd = leeftijd;
		this.nummer = nummer;
		this.naam = naam;
		this.leeftijdCat = leeftijdCat;
		this.indoor = indoor;
		this.outdoor = outdoor;
	}
	
	public void setContext(Context ctx) {
		this.ctx = ctx;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Geslacht getGeslacht() {
		return geslacht;
	}
	public void setGeslacht(Geslacht geslacht) {
		this.geslacht = geslacht;
	}
	public int getLeeftijd() {
		return leeftijd;
	}
	public void setLeeftijd(int leeftijd) {
		this.leeftijd = leeftijd;
	}
	public String getNummer() {
		return nummer;
	}
	public void setNummer(String nummer) {
		this.nummer = nummer;
	}
	public String getNaam() {
		return naam;
	}
	@Override
	public int getStyle() {
		return 0;
	}
	@Override
	public boolean showArrow() {
		return true;
	}
	public void setNaam(String naam) {
		this.naam = naam;
	}
	public int getLeeftijdCat() {
		return leeftijdCat;
	}
	public void setLeeftijdCat(int leeftijdCat) {
		this.leeftijdCat = leeftijdCat;
	}
	public boolean hasIndoor() {
		return indoor;
	}
	public void setIndoor(boolean indoor) {
		this.indoor = indoor;
	}
	public boolean hasOutdoor() {
		return outdoor;
	}
	public void setOutdoor(boolean outdoor) {
		this.outdoor = outdoor;
	}
	@Override
	public String getName() {
		String naam2 = "";
		if(ctx != null) {
			// Numbers 17, 18, 21 and 22 pick the heren or dames string, and any other number picks
			// jongens or meisjes. nummer must not be null, because equals is called on it here and
			// again below.
			if(nummer.equals("17") || nummer.equals("18") || 
					nummer.equals("21") || nummer.equals("22")) {
				// Any geslacht other than MAN, including null, takes the female string.
				if(geslacht == Geslacht.MAN) {
					naam2 += ctx.getResources().getString(R.string.leeftijds_categorie_heren);
				} else {
					naam2 += ctx.getResources().getString(R.string.leeftijds_categorie_dames);
				}
			} else {
				if(geslacht == Geslacht.MAN) {
					naam2 += ctx.getResources().getString(R.string.leeftijds_categorie_jongens);
				} else {
					naam2 += ctx.getResources().getString(R.string.leeftijds_categorie_meisjes);
				}
			}
			// The space separating the sex word from the name is added only when a prefix was
			// written.
			naam2 += " ";
		}
		naam2 += naam;
		if(nummer.equals("21") || nummer.equals("22")) {
			// For numbers 21 and 22, the age value and a plus sign are appended. For example, name
			// "Senioren" with leeftijdCat 50 ends in "Senioren 50+".
			naam2 += " " + leeftijdCat + "+";
		}
		return naam2;
	}
	
	@Override
	public boolean equals(Object o)
	{ 
		if(o != null && o instanceof LeeftijdsCategorie) {
			LeeftijdsCategorie cat = (LeeftijdsCategorie)o;
			// Two categories with the same id but different leeftijdCat are not equal.
			return getId() == cat.getId() && getLeeftijdCat() == cat.getLeeftijdCat();
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Uses the same two fields as equals. For example, id 3 and leeftijdCat 50 give (3 + 13) *
		// 17 + 50 = 322.
		return (getId() + 13) * 17 + getLeeftijdCat();
	}
	
}
