/*
 * Holds one recorded match event: the match it belongs to, its type, the side it concerns, when it
 * happened (period, minute, second and a clock-time string) and who was involved. Club players are
 * stored as member ids, while opponents are stored as free-text names. Events for a match are
 * loaded through StoredModel.getAll with a match filter, backed by the SQLite and web helpers
 * returned here, and sort chronologically through compareTo. Type checks go through the linked
 * WedstrijdEventType's name, so the type must be set before any is... call.
 */
package com.dordezo.clubassistent.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.WedstrijdEventSQLiteHelper;
import com.dordezo.clubassistent.storage.web.WedstrijdEventWebHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WedstrijdEvent extends StoredModel implements Comparable<WedstrijdEvent> {

	
	/**
	 * Side an event applies to; its ordinal is the stored numeric form used by getKantId and
	 * setKantId, so reordering the constants changes what stored numbers mean.
	 */
	public static enum KANT { GEEN, CLUBTEAM, TEGENSTANDER, BEIDE }
	
	private static final long serialVersionUID = 8693213906394474751L;
	private int id;
	private int wedstrijd;
	private WedstrijdEventType type;
	private KANT kant;
	private String tijd;
	private int periode;
	private int minuut;
	private int seconde;
	/**
	 * Member ids of the club's own players involved; created lazily, so it may be null until it is
	 * read or added to.
	 */
	private ArrayList<Integer> spelers;
	/**
	 * Opponent player names as plain text; unlike spelers it is not created on read, so
	 * getTegenstanders can return null.
	 */
	private ArrayList<String> tegenstanders;
	private int siteId;
	
	public WedstrijdEvent(){};
	
	public WedstrijdEvent(int id){
		this.id = id;
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public int getWedstrijd() {
		return wedstrijd;
	}

	public void setWedstrijd(int wedstrijd) {
		this.wedstrijd = wedstrijd;
	}
	
	public WedstrijdEventType getType(){
		return this.type;
	}

	public void setType(WedstrijdEventType type) {
		this.type = type;
	}
	
	public KANT getKant(){
		return kant;
	}

	public void setKant(KANT kant) {
		this.kant = kant;
	}
	
	public int getKantId(){
		// Requires kant to be set; a null kant throws NullPointerException here.
		return kant.ordinal();
	}

	public void setKantId(int kant) {
		// The int must be a valid ordinal from 0 to 3: for example 2 gives TEGENSTANDER, while 4
		// throws ArrayIndexOutOfBoundsException.
		this.kant = KANT.values()[kant];
	}

	public String getTijdString() {
		return tijd;
	}
	
	public Date getTijd() {
		Date date = null;
		// A null or empty string, or one that fails to parse as H:m:s, yields null rather than an
		// exception.
		if (tijd != null && !"".equals(tijd)){
			try {
				date = Functions.strToDate(tijd, "H:m:s");
			} catch (ParseException e) {}
		}
		return date;
	}

	public void setTijd(String tijd) {
		this.tijd = tijd;
	}
	
	public int getPeriode() {
		return periode;
	}

	public void setPeriode(int periode) {
		this.periode = periode;
	}

	public int getMinuut() {
		return minuut;
	}

	public void setMinuut(int minuut) {
		this.minuut = minuut;
	}
	
	public int getSeconde() {
		return seconde;
	}

	public void setSeconde(int seconde) {
		this.seconde = seconde;
	}

	public void setSpelers(ArrayList<Integer> spelers){
		this.spelers = spelers;
	}
	
	public List<String> getSpelerNamen(Context c){
		ArrayList<String> spelers = new ArrayList<String>();
		for (int spelerId: getSpelers()){
			GroepLid groepLid = new GroepLid(spelerId);
			// Each id triggers its own fetch, so the cost grows with the number of players; unlike
			// getSpelernamen this ignores kant.
			groepLid.fetch(c, false);
			spelers.add(groepLid.getNaam());
		}
		
		return spelers;
	}
	
	public ArrayList<Integer> getSpelers(){
		if (spelers == null){
			spelers = new ArrayList<Integer>();
		}
		return spelers;
	}
	
	public void addSpeler(int id){
		if (spelers == null){
			spelers = new ArrayList<Integer>();
		}
		spelers.add(id);
	}
	
	public void removeSpeler(int id){
		if (spelers != null){
			// Boxing makes this remove by value, since remove(int) would remove by index;
			// removeSpeler(3) on [7, 3] must drop the 3, not whatever sits at index 3.
			spelers.remove(Integer.valueOf(id));
		}
	}
	
	public boolean isDoelpunt(){
		return ofType(WedstrijdEventType.T_DOELPUNT);
	}
	
	public boolean isTeamDoelpunt(){
		return isDoelpunt() && kant == KANT.CLUBTEAM;
	}
	
	public boolean isTegenstanderDoelpunt(){
		return isDoelpunt() && kant == KANT.TEGENSTANDER;
	}
	
	@SuppressLint("DefaultLocale")
	public boolean ofType(String typeNaam){
		// Case-insensitive name match using a fixed English locale; type must not be null.
		return type.getNaam().toLowerCase(Locale.ENGLISH).equals(typeNaam.toLowerCase(Locale.ENGLISH)); 
	}
	
	public ArrayList<String> getSpelernamen(Context c){
		// Stays null for GEEN and BEIDE, so callers get null rather than an empty list for those
		// sides.
		ArrayList<String> spelers = null;
		if (getKant() == KANT.CLUBTEAM){
			spelers = new ArrayList<String>();
			for (int spelerId: getSpelers()){
				GroepLid lid = GroepLid.get(c, GroepLid.class, spelerId);
				spelers.add(lid.getNaam());
			}
		}else if (getKant() == KANT.TEGENSTANDER){
			// Hands back the same opponent list the event holds, so changes to it affect this
			// event.
			spelers = getTegenstanders();
		}
		
		return spelers;
	}

	public ArrayList<String> getTegenstanders() {
		return tegenstanders;
	}

	public void setTegenstanders(ArrayList<String> tegenstanders) {
		this.tegenstanders = tegenstanders;
	}
	
	public void addTegenstander(String tegenstander){
		if (tegenstanders == null){
			tegenstanders = new ArrayList<String>();
		}
		tegenstanders.add(tegenstander);
	}

	public void removeTegenstander(String tegenstander) {
		if (tegenstanders != null){
			tegenstanders.remove(tegenstander);
		}
	}

	@Override
	public int compareTo(WedstrijdEvent another) {
		// Orders by period, then minute, then second, using differences: period 1 at 10:05 against
		// period 1 at 10:20 gives 5 - 20 = -15, so the first sorts earlier; a differing period
		// decides on its own.
		return (getPeriode() == another.getPeriode()) ? ((getMinuut() == another.getMinuut()) ? (getSeconde() - another.getSeconde()) : (getMinuut() - another.getMinuut())) : (getPeriode() - another.getPeriode());	
	}

	public static ArrayList<WedstrijdEvent> getByWedstrijd(Context c, boolean forceDownload, Wedstrijd wedstrijd) {
		// Selects events whose wedstrijd column equals this match's id; the match object is used
		// only for its id.
		SimpleStorageFilter filter = new SimpleStorageFilter("wedstrijd", wedstrijd.getId());
		ArrayList<WedstrijdEvent> result = getAll(c, WedstrijdEvent.class, forceDownload, filter);
		for (WedstrijdEvent event : result){
			CustomLog.i("Found event #" + event.getId() + ", siteID: " + event.getSiteId());
		}
		return result;
	}

	@Override
	protected boolean isCachable() {
		return false;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new WedstrijdEventSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new WedstrijdEventWebHelper(c);
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

}
