package com.dordezo.clubassistent.model;

import java.io.Serializable;

/**
 * A type of competition (e.g. outdoor or indoor), as listed by getWedstrijdTypes.php. Prestaties
 * refer to it by naam. Has no setters, so its values stay as given to the constructor.
 */
public class WedstrijdType 
implements Serializable {

	private static final long serialVersionUID = 5216497328401559203L;
	
	private int id;
	private String naam, afkorting;
	
	public WedstrijdType(final int id, final String naam, final String afkorting) {
		this.id = id;
		this.naam = naam;
		this.afkorting = afkorting;
	}
	
	public int getId() {
		return id;
	}
	
	public String getNaam() {
		return naam;
	}
	
	public String getAfkorting() {
		return afkorting;
	}
	
	/**
	 * The type spinner of PrestatieActivity shows this text and reads it back as the type name.
	 */
	@Override
	public String toString() {
		return naam;
	}

}
