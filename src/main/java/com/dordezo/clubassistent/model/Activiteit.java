/*
 * Holds one club activity as a StoredModel, with every text field except type starting as an empty
 * string. Storage goes through the ActiviteitSQLiteHelper and ActiviteitWebHelper that the two
 * factory methods return, and getAll hands this class to the inherited loader. getUrlForWebview
 * builds a browser URL by adding an encrypted token of the current time and the member id to the
 * stored activity URL. compareTo orders activities by their day-first date string.
 */
package com.dordezo.clubassistent.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Encryption;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.SessionManager;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.ActiviteitSQLiteHelper;
import com.dordezo.clubassistent.storage.web.ActiviteitWebHelper;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Activiteit extends StoredModel implements Comparable<Activiteit>{

	private static final long serialVersionUID = 3933101958637664984L;

	/**
	 * type has no initial value, so it stays null until the long constructor or setType sets it;
	 * the other text fields are never null unless a setter passes null.
	 */
	private String type;
	private int id;
	private String categorie = "";
	private String naam = "";
	private String locatie = "";
	private String adres = "";
	private String website = "";
	private String datum = "";
	private String omschrijving_kort = "";
	private String afbeelding = "";
	private int aantal_inschrijvingen = 0;
	private int aantal_inschrijvingen_personen = 0;
    private String url = "";

    // Empty constructor
    public Activiteit() {}

    public Activiteit(int id) {
        this.id = id;
    }
	
	/**
	 * Integer.parseInt throws NumberFormatException when id or either count is null or not a whole
	 * number, so no object is created from such input.
	 */
	public Activiteit (String type, String id, String categorie, String naam, String locatie, String adres, String website, 
			String datum, String omschrijving_kort, String afbeelding, String aantal_inschrijvingen, String aantal_inschrijvingen_personen, String url){
		this.type = type;
		this.id = Integer.parseInt(id);
		this.categorie = categorie;
		this.naam = naam;
		this.locatie = locatie;
		this.adres = adres;
		this.website = website;
		this.datum = datum;
		this.omschrijving_kort = omschrijving_kort;
		this.afbeelding = afbeelding;
		this.aantal_inschrijvingen = Integer.parseInt(aantal_inschrijvingen);
		this.aantal_inschrijvingen_personen = Integer.parseInt(aantal_inschrijvingen_personen);
        this.url = url;
	}

    public String getUrl() {
        return url;
    }

    /**
     * Geef de activiteit url mee en een versleutelde hash van het lid_id en de huidige tijd
     */
    @SuppressLint("SimpleDateFormat")
    public String getUrlForWebview(Context c){
        // The local variable shadows the field, so the stored url is left unchanged and repeated
        // calls do not stack several apphash parameters.
        String url = getUrl();

        //mee verzenden dat de gebruiker ingelogd is
        url += "&apphash=";
        try{
            SessionManager sessionmanager = SessionManager.getCurrentSession(c);

            // The plaintext is "time=<yyyy-MM-dd HH:mm:ss in the device time zone>&userid=<lid
            // id>". It is encrypted and then URL-encoded as UTF-8, so any characters that are
            // reserved in a query string are escaped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());

            url += URLEncoder.encode(Encryption.encryptString("time=" + currentDateandTime + "&userid=" + sessionmanager.getLidId()), "UTF-8");
        }catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

	//Getters
    public int getId(){
        return id;
    }
	public String getCategorie(){
		return categorie;
	}
	public String getNaam(){
		return naam;
	}
	public String getLocatie(){
		return locatie;
	}
	public String getAdres(){
		return adres;
	}
	public String getWebsite(){
		return website;
	}
	public String getDatum(){
		return datum;
	}
	public String getOmschrijvingKort(){
		return omschrijving_kort;
	}
	public String getAfbeelding(){
		return afbeelding;
	}
	public int getAantalInschrijvingen(){
		return aantal_inschrijvingen;
	}
	public int getAantalInschrijvingenPersonen(){
		return aantal_inschrijvingen_personen;
	}

    public void setId(int id) {
        this.id = id;
    }
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void setOmschrijvingKort(String omschrijving_kort) {
		this.omschrijving_kort = omschrijving_kort;
	}

	public void setAantalInschrijvingen(int aantal_inschrijvingen) {
		this.aantal_inschrijvingen = aantal_inschrijvingen;
	}

	public void setAantalInschrijvingenPersonen(int aantal_inschrijvingen_personen) {
		this.aantal_inschrijvingen_personen = aantal_inschrijvingen_personen;
	}
	
	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public void setNaam(String naam) {
		this.naam = naam;
	}

	public void setLocatie(String locatie) {
		this.locatie = locatie;
	}

	public void setAdres(String adres) {
		this.adres = adres;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public void setAfbeelding(String afbeelding) {
		this.afbeelding = afbeelding;
	}

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
        return new ActiviteitSQLiteHelper(c);
    }

    @Override
    public WebHelper<? extends StoredModel> getWebHelper(Context c) {
        return new ActiviteitWebHelper(c);
    }

    /**
     * Passes this class to the inherited StoredModel getAll, with forceDownload unchanged.
     */
    public static ArrayList<Activiteit> getAll(Context c, boolean forceDownload) {
        return getAll(c, Activiteit.class, forceDownload);
    }

    //Sorteren van activiteiten op datum
	@Override
	public int compareTo(Activiteit another) {

		// Both dates are parsed as dd-MM-yyyy and compared as Date objects, so sorting follows the
		// calendar rather than the text, where "31-01" would sort after "01-02". If either string
		// cannot be parsed, an error is logged and 0 is returned, so the pair counts as equal.
		Date date1;
		Date date2;
		try {
			date1 = Functions.strToDate(getDatum(), "dd-MM-yyyy");
			date2 = Functions.strToDate(another.getDatum(), "dd-MM-yyyy");
		} catch (ParseException e) {
			CustomLog.e("Fout bij het sorteren van activiteiten aan de hand van datum; Date ParseException");
			return 0;
		}
        return date1.compareTo(date2);
	}
}
