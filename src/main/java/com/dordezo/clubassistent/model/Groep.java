/*
 * Represents one team or group as a StoredModel, stored through the Groep SQLite and web helpers,
 * with its favourite state kept by a separate GroepFavorietSQLiteHelper that fetch and save call
 * as well. The soort, trainings, day trainings and members are loaded lazily by the Context-taking
 * methods and cached in fields. The no-argument getters and has-checks only read those caches, so
 * they give null or false until a loader has run. The static methods pick groups by soort, by the
 * eigen flag or by favourite.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.layout.ExpandListChild;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.sql.GroepFavorietSQLiteHelper;
import com.dordezo.clubassistent.storage.sql.GroepSQLiteHelper;
import com.dordezo.clubassistent.storage.web.GroepWebHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Groep extends StoredModel implements ExpandListChild{

	private static final long serialVersionUID = 303653798039996875L;

    private int id;
	private int soort_id;
    private String naam;
    private GroepSoort soort;

    private ArrayList<GroepLid> groepLeden;
    /**
     * Both counts are derived from groepLeden and stay 0 until getGroepLeden(c, ...) first loads
     * the list.
     */
    private int aantalSpelers;
    private int aantalOverigeLeden;
    private ArrayList<Training> trainingen;
    private ArrayList<TrainingsDag> dagTrainingen;
    private String selectieTeams;
	private boolean eigen;
	private boolean trainer;
	private boolean favoriet;
	private String teamBericht;
	private String teamBerichtTot;
	private int volgorde;

	/**
	 * Transient, so it is not serialized; after deserialization it is null and getFavSQLite
	 * creates a new one.
	 */
	private transient GroepFavorietSQLiteHelper favSqlite;

	// Empty constructor
	public Groep(){}

    public Groep(int id) {
        this.id = id;
    }

    @Override
    public void fetch(Context c, boolean forceDownload) {
        super.fetch(c, forceDownload);

        new GroepFavorietSQLiteHelper(c).fetch(this);
    }

    @Override
    public void save(Context c) {
        // Every save also writes the favourite state, through the cached helper.
        super.save(c);
        saveFavouriet(c);
    }

    public void saveFavouriet(Context c) {
        getFavSQLite(c).update(this);
    }

    private GroepFavorietSQLiteHelper getFavSQLite(Context c) {
        if(favSqlite == null) {
            favSqlite = new GroepFavorietSQLiteHelper(c);
        }
        return favSqlite;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }
    @Override
    public int getId(){
        return id;
    }

    /**
     * Clears the cached soort so that the next getSoort builds one for the new id.
     */
    public void setSoortId(int soort_id) {
        this.soort_id = soort_id;
        this.soort = null;
    }
    public int getSoortId() {
        return this.soort_id;
    }

    /**
     * The soort is created lazily through the inherited create; an id of 0 or less gives null.
     */
    public GroepSoort getSoort() {
        if(soort == null && soort_id > 0) {
            soort = create(GroepSoort.class, soort_id);
        }
        return soort;
    }

    public String getNaam() {
        return naam;
    }

    @Override
    public int getStyle() {
        return NORMAL;
    }

    @Override
    public boolean showArrow() {
        return true;
    }

    public void setNaam(String naam) {
        this.naam = naam;
    }

	/**
	 * The list is reloaded only when nothing is cached or forceDownload is true. When
	 * getDagTrainingen is true, every training loads its days on each call, even if the list
	 * itself came from the cache.
	 */
	public ArrayList<Training> getTrainingen(Context c, boolean forceDownload, boolean getDagTrainingen) {
        if(trainingen==null || forceDownload){
            trainingen = Training.getTrainingenPerGroep(c, forceDownload, this);
        }

        if(getDagTrainingen){
            for (Training training : trainingen) {
                training.getTrainingsDagen(c, forceDownload);
            }
        }

		return trainingen;
	}

    public ArrayList<TrainingsDag> getDagTrainingen(Context c, boolean forceDownload) {
        if(dagTrainingen==null || forceDownload){
            dagTrainingen = TrainingsDag.getTrainingsDagenPerGroep(c, forceDownload, this);
        }

        return dagTrainingen;
    }

    public ArrayList<TrainingsDag> getDagTrainingen() {
        return dagTrainingen;
    }

    public boolean hasDagTrainingen() {
        return (dagTrainingen != null && dagTrainingen.size() > 0);
    }

	public ArrayList<Training> getTrainingen(){
		return trainingen;
	}

	public boolean hasTrainingen() {
		return (trainingen != null && trainingen.size() > 0);
	}

	public int getAantalSpelers(){
		return aantalSpelers;
	}

	public int getAantalOverigeLeden(){
		return aantalOverigeLeden;
	}

	public String getSelectieTeams(){
		return selectieTeams;
	}

	public void setSelectieTeams(String selectieTeams){
		this.selectieTeams = selectieTeams;
	}

	public boolean hasSelectieTeams(){
		return selectieTeams!= null && !selectieTeams.equals("");
	}

	/**
	 * Only the first call loads the list; after that forceDownload is ignored and the cached list
	 * is returned. The counts are therefore added up once: five members of whom three are players
	 * give aantalSpelers 3 and aantalOverigeLeden 2.
	 */
	public ArrayList<GroepLid> getGroepLeden(Context c, boolean forceDownload) {
        if(groepLeden==null){
            groepLeden = GroepLid.getLedenPerGroep(c, forceDownload, this);

            for(GroepLid groepLid : groepLeden){
                if(groepLid.isSpeler()){
                    aantalSpelers++;
                }else{
                    aantalOverigeLeden++;
                }
            }
        }

		return groepLeden;
	}

    public ArrayList<GroepLid> getGroepLeden() {
        return groepLeden;
    }

	public boolean hasGroepLeden() {
		return (groepLeden != null && groepLeden.size() > 0);
	}

	@Override
	public String getName() {
		return getNaam();
	}

	@Override
	public GroepSQLiteHelper getSQLiteHelper(Context c) {
		return new GroepSQLiteHelper(c);
	}

	@Override
	public GroepWebHelper getWebHelper(Context c) {
		return new GroepWebHelper(c);
	}

	public boolean isEigen() {
		return eigen;
	}

	public void setEigen(boolean eigen) {
		this.eigen = eigen;
	}

	public boolean isTrainer() {
		return trainer;
	}

	public void setTrainer(boolean trainer) {
		this.trainer = trainer;
	}

	public boolean isFavoriet() {
		return favoriet;
	}

	public void setFavoriet(boolean favoriet) {
		this.favoriet = favoriet;
	}

	public String getTeamBericht() {
		return teamBericht;
	}

	/**
	 * No message or an empty one gives false. An empty end date or "0000-00-00" means the message
	 * has no end date. A parsed yyyy-MM-dd date is midnight at the start of that day, so the
	 * message stops showing once its end day begins. An end date that cannot be parsed prints a
	 * trace and leaves the message visible.
	 */
	public boolean hasTeamBericht() {
		if(teamBericht == null || teamBericht.equals("")){
			return false;
		}

        // Controleer of het bericht verlopen is
        if(teamBerichtTot != null && !teamBerichtTot.equals("") && !teamBerichtTot.equals("0000-00-00")){
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date tot = formatter.parse(teamBerichtTot);
                Date now = new Date();
                if(now.compareTo(tot) > 0){
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return true;
	}

	public void setTeamBericht(String teamBericht) {
		this.teamBericht = teamBericht;
	}

	public String getTeamBerichtTot() {
		return teamBerichtTot;
	}

	public void setTeamBerichtTot(String teamBerichtTot) {
		this.teamBerichtTot = teamBerichtTot;
	}

	public void setVolgorde(int volgorde) {
		this.volgorde = volgorde;
	}

	public int getVolgorde() {
		return this.volgorde;
	}

    public static ArrayList<Groep> getAll(Context c, boolean forceDownload) {
        return getAll(c, Groep.class, forceDownload);
    }

	/**
	 * soort must not be null; the filter matches on its id in the "soort" field.
	 */
	public static ArrayList<Groep> getAllBySoort(Context c, boolean forceDownload, GroepSoort soort) {
        return getAll(c, Groep.class, forceDownload, new SimpleStorageFilter("soort", soort.getId()));
    }

	public static ArrayList<Groep> getAllEigen(Context c, boolean forceDownload) {
        return getAll(c, Groep.class, forceDownload, new SimpleStorageFilter("eigen", "1"));
	}

	/**
	 * Loads all groups and keeps only those whose favourite flag is set, in a new list.
	 */
	public static ArrayList<Groep> getSelected(Context c, boolean forceDownload){
		ArrayList<Groep> result = new ArrayList<Groep>();
		ArrayList<Groep> groepen = getAll(c, Groep.class, forceDownload);
		for(Groep groep : groepen){
			if(groep.isFavoriet()){
				result.add(groep);
			}	
		}
		
		return result;
	}

	@Override
	public String toString() {
		return getNaam();
	}
}
