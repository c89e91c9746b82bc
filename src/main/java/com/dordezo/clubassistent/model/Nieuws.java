/*
 * A news item whose id, title, message and type are set only through the constructor and read back
 * through getters.
 */
package com.dordezo.clubassistent.model;

import java.io.Serializable;

public class Nieuws 
implements Serializable {
	
	private static final long serialVersionUID = 3224580155957258645L;
	
	private int nieuws_id;
	private String titel, bericht, type;
	
	public Nieuws(final int nieuws_id, final String titel, final String bericht, final String type) {
		this.nieuws_id = nieuws_id;
		this.titel = titel;
		this.bericht = bericht;
		this.type = type;
	}
	
	public int getNieuwId() {
		return nieuws_id;
	}
	
	public String getTitel() {
		return titel;
	}
	
	public String getBericht() {
		return bericht;
	}
	
	public String getType() {
		return type;
	}

}
