/*
 * Describes a kind of match event, such as a goal, card, substitution or period boundary, with its
 * display name, abbreviation, icon URL, allowed player counts, sort order and input field names.
 * Instances are loaded through StoredModel with the SQLite and web helpers returned at the end.
 * WedstrijdEvent relies on the name constants here when it calls ofType. The icon is fetched
 * lazily over HTTP by loadIcon and kept only in memory, and getIcon returns null until that call
 * succeeds.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.WedstrijdEventTypeSQLiteHelper;
import com.dordezo.clubassistent.storage.web.WedstrijdEventTypeWebHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class WedstrijdEventType extends StoredModel {
	
	/**
	 * Canonical type names, matched case-insensitively against naam by ofType both here and in
	 * WedstrijdEvent.
	 */
	public static final String T_DOELPUNT = "doelpunt";
	public static final String T_GELE_KAART = "gele kaart";
	public static final String T_RODE_KAART = "rode kaart";
	public static final String T_WISSEL = "wissel";
	public static final String T_INTERNE_WISSEL = "interne wissel";
	public static final String T_START_PERIODE = "start periode";
	public static final String T_EINDE_PERIODE = "einde periode";

	private static final long serialVersionUID = -464918850388311601L;
	private int id;
	/**
	 * Initialised to empty strings so ofType and display code have a non-null name before one is
	 * stored.
	 */
	private String naam = "";
	private String afkorting = "";
	private String afbeelding;
	private int minAantalSpelers;
	private int maxAantalSpelers;
	private boolean isGeneriekEvent;
	private int volgorde;
	private String[] invoerVeldnamen;
	/**
	 * Transient, so it is left out of Java serialization and must be loaded again with loadIcon
	 * after deserialization.
	 */
	transient private Bitmap icon;

	public WedstrijdEventType(){
    	
    }
    
    public WedstrijdEventType(int id){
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
	
	public String getNaam() {
		return naam;
	}

	public void setNaam(String naam) {
		this.naam = naam;
	}

	public String getAfkorting() {
		return afkorting;
	}

	public void setAfkorting(String afkorting) {
		this.afkorting = afkorting;
	}

	public String getAfbeelding() {
		return afbeelding;
	}

	public void setAfbeelding(String afbeelding) {
		this.afbeelding = afbeelding;
	}

	public int getMinAantalSpelers() {
		return minAantalSpelers;
	}

	public void setMinAantalSpelers(int minAantalSpelers) {
		this.minAantalSpelers = minAantalSpelers;
	}

	public int getMaxAantalSpelers() {
		return maxAantalSpelers;
	}

	public void setMaxAantalSpelers(int maxAantalSpelers) {
		this.maxAantalSpelers = maxAantalSpelers;
	}
	
	public boolean isGeneriekEvent() {
		return isGeneriekEvent;
	}

	public void setIsGeneriekEvent(boolean isGeneriekEvent) {
		this.isGeneriekEvent = isGeneriekEvent;
	}

	public int getVolgorde() {
		return volgorde;
	}

	public void setVolgorde(int volgorde) {
		this.volgorde = volgorde;
	}

	public String[] getInvoerVeldnamen() {
		return invoerVeldnamen;
	}

	public void setInvoerVeldnamen(String[] invoerVeldnamen) {
		this.invoerVeldnamen = invoerVeldnamen;
	}

	public boolean ofType(String naam) {
		// Lowercases both sides with the device's default locale; the argument must not be null.
		return this.naam.toLowerCase(Locale.getDefault()).equals(naam.toLowerCase(Locale.getDefault())); 
	}
	
	public void loadIcon(Context c){
		// Skips the download when an icon is already held, when there is no URL, or when the
		// stored value is the literal text false.
		if (icon == null && afbeelding != null && !afbeelding.equals("false")){
			try {
				CustomLog.i("Loading icon for WedstrijdEventType #" + getId() + ": " + afbeelding);
				URL bitmapUrl = new URL(this.afbeelding);
				// Runs a blocking HTTP GET on the calling thread; converting the URL to a URI
				// throws URISyntaxException for characters that URL accepts but URI rejects.
				HttpGet httpRequest = new HttpGet(bitmapUrl.toURI());
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// Buffers the whole response body so BitmapFactory decodes from memory.
				BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
				InputStream input = b_entity.getContent();
				// decodeStream returns null for data it cannot decode, so icon can stay null even
				// without an exception.
				icon = BitmapFactory.decodeStream(input);
			} catch (URISyntaxException e) {
				// Failures are only printed; icon stays null, so a later call tries again.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	public static WedstrijdEventType getByName(Context c, boolean forceDownload, String name){
		// Matches naam with an SQL LIKE clause, so percent and underscore characters in the name
		// act as wildcards.
		StorageFilter filter = new StorageFilter("naam", "naam LIKE ?", name);
		ArrayList<WedstrijdEventType> eventTypes = getAll(c, WedstrijdEventType.class, forceDownload, filter);
		WedstrijdEventType result = null;
		if (eventTypes.size() > 0){
			result = eventTypes.get(0);
		} else {
			// If nothing is found, retry with a forced download so a type missing locally can
			// still be fetched; when forceDownload was already true, the same forced query simply
			// runs again. Returns null when neither query finds a match.
			eventTypes = getAll(c, WedstrijdEventType.class, true, filter);
			if (eventTypes.size() > 0){
				result = eventTypes.get(0);
			}
		}
		return result;
	}

	public static ArrayList<WedstrijdEventType> getAll(Context c, boolean forceDownload){
		return getAll(c, WedstrijdEventType.class, forceDownload);
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new WedstrijdEventTypeSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new WedstrijdEventTypeWebHelper(c);
	}

}
