/*
 * Serializable record of one club: its name and colours, plus the address and phone number of its
 * accommodation and of its correspondence address. All fields are set once through the full
 * constructor and can only be read back, since there are no setters.
 */
package com.dordezo.clubassistent.model;

import java.io.Serializable;

public class Club implements Serializable{

	//Nodig voor Serializable
	private static final long serialVersionUID = -6051741434796492906L;

	private int id;
	private String naam;
	private String kleuren;
	private String accomodatie;
	private String accomodatie_adres;
	private String accomodatie_telefoon;
	private String correspondentie_adres;
	private String correspondentie_telefoon;
	
	public Club(){}
	
	public Club(int id, String naam, String kleuren, String accomodatie, String accomodatie_adres, String accomodatie_telefoon, String correspondentie_adres, String correspondentie_telefoon){
		this.id = id;
		this.naam = naam;
		this.kleuren = kleuren;
		this.accomodatie = accomodatie;
		this.accomodatie_adres = accomodatie_adres;
		this.accomodatie_telefoon = accomodatie_telefoon;
		this.correspondentie_adres = correspondentie_adres;
		this.correspondentie_telefoon = correspondentie_telefoon;
	}

	public int getId(){
		return id;
	}
	
	/**
	 * Only this getter turns null into an empty string. The other getters return null for any
	 * field left unset, for example after the empty constructor.
	 */
	public String getNaam() {
		return naam == null?"":naam;	
	}

	public String getKleuren() {
		return kleuren;
	}

	public String getAccomodatie() {
		return accomodatie;
	}

	public String getAccomodatieAdres() {
		return accomodatie_adres;
	}	
	
	public String getAccomodatieTelefoon(){
		return accomodatie_telefoon;
	}
	
	public String getCorrespondentieAdres(){
		return correspondentie_adres;
	}
	
	public String getCorrespondentieTelefoon(){
		return correspondentie_telefoon;
	}	

	
}
