/*
 * Shared accessors for a member's attendance record in a match.
 */
package com.dordezo.clubassistent.model;

public interface WedstrijdAanAfwezige {
	public int getId();
	public int getLidId();
	public String getLidNaam();
	public int getWedstrijdId();
	public GroepLid getGroepLid();
}
