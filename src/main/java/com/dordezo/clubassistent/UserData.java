/*
 * Keeps the app's data in static fields and writes each store to its own private file with Java
 * serialization, so it survives restarts and can be read offline. Most download getters share one
 * path: return the memory copy when fresh, else read the file, else download through Webservice
 * when Functions.Connection reports a connection, then save the file and stamp a dd-MM-yyyy date
 * into the settings map. downloadNewData compares that date with a freshness period. Prestatie
 * edits change the cached onderdelen at once and queue a JSON string that commitQueries sends,
 * after which returned server ids replace temporary ids. init has to run before the prestatie and
 * query methods.
 */
package com.dordezo.clubassistent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dordezo.clubassistent.model.Activiteit;
import com.dordezo.clubassistent.model.Club;
import com.dordezo.clubassistent.model.ClubApp;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepCategorie;
import com.dordezo.clubassistent.model.IndoorOutdoor;
import com.dordezo.clubassistent.model.LeeftijdsCategorie;
import com.dordezo.clubassistent.model.LeeftijdsCategorieType;
import com.dordezo.clubassistent.model.Nieuws;
import com.dordezo.clubassistent.model.Prestatie;
import com.dordezo.clubassistent.model.PrestatieCategorie;
import com.dordezo.clubassistent.model.PrestatieOnderdeel;
import com.dordezo.clubassistent.model.WedstrijdType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint hint to replace Integer-keyed HashMaps, such as expandedGroepen, with
 * SparseArray; these maps are written with Java serialization, which HashMap supports.
 */
@SuppressLint("UseSparseArrays")
public class UserData implements Serializable {

	/**
	 * Fixed id for Java serialization of the class; all stores below are static, so each is
	 * written to its own file by saveObject rather than through an instance.
	 */
	private static final long serialVersionUID = 8429160205686449197L;

	/**
	 * Shared string map that also holds the download dates under the date keys below; it is
	 * changed in place and persisted with saveSettings.
	 */
	private static HashMap<String, String> settings;

	/**
	 * True only while settings is unloaded in this process; after init, getSettings or clearData
	 * it stays false, even when no settings file existed.
	 */
	public static boolean getFirstTime() {
		return settings == null;
	}

	/**
	 * Loads the map once and hands out the same instance afterwards; a missing or unreadable file
	 * gives an empty map, so the result is never null.
	 */
	public static HashMap<String, String> getSettings(Context context) {
		if (settings == null) {
			settings = (HashMap<String, String>) readObject(context,
					keySettings, HashMap.class);
			if (settings == null) {
				settings = new HashMap<String, String>();
			}
		}
		return settings;
	}

	/**
	 * queries is assigned only here and in commitQueries, and addPrestatie, updatePrestatie,
	 * removePrestatie and commitQueries dereference it. Loading settings here also lets getClub
	 * and the onderdeel getters use the settings field directly.
	 */
	public static void init(Context context) {
		getSettings(context);
		queries = (ArrayList<String>) readObject(context, keyQueries,
				ArrayList.class);
	}

	/**
	 * Only the stores listed here are reset. Berichten, clubs, wedstrijd types, expanded groups,
	 * leeftijdscategorieen, queries and the askedForAccount flag keep their memory and disk
	 * values. The club app is only dropped from memory: saveObject skips null, so the chosen club
	 * stays on disk, as login and logout, which call this, need.
	 */
	public static void clearData(Context context) {
		// A new map drops every stored download date, so the next connected call to each dated
		// getter finds no date and downloads again.
		settings = new HashMap<String, String>();
		onderdeelCategorieen = new ArrayList<PrestatieCategorie>();
		onderdelen = new ArrayList<PrestatieOnderdeel>();
		groepCategorieen = new ArrayList<GroepCategorie>();
		groepen = new ArrayList<Groep>();
		records = new HashMap<LeeftijdsCategorieType, ArrayList<Prestatie>>();
		activiteiten = new ArrayList<Activiteit>();
		clubApp = null;

		saveObject(context, keyOnderdeelCat, onderdeelCategorieen);
		saveObject(context, keyOnderdelen, onderdelen);
		saveObject(context, keyGroepSoorten, groepCategorieen);
		saveObject(context, keyGroepen, groepen);
		saveObject(context, keyRecords, records);
		saveObject(context, keyClubApp, clubApp);
		saveObject(context, keyActiviteiten, activiteiten);

		// Writes the emptied map, so the dropped dates stay dropped after a restart.
		saveSettings(context);
	}

	private static void saveSettings(Context context) {
		saveObject(context, keySettings, settings);
	}

	/*
	 * 
	 * KEYs
	 */
	private static String keyBerichten = "berichten";
	/**
	 * These names, keyBerichten included, are file names in the app's private storage, one per
	 * store, passed to saveObject and readObject.
	 */
	private static String keyBerichtenSeen = "berichtenSeen";
	private static String keyClubs = "clubs";
	private static String keySettings = "settings";
	private static String keyGroepSoorten = "groepSoorten";
	private static String keyGroepen = "groepen";
	private static String keyExpandedGroepen = "expGroepen";
	private static String keyOnderdeelCat = "onderdeelCat";
	private static String keyOnderdelen = "onderdelen";
	private static String keyWedstrijdTypes = "wedstrijdTypes";
	private static String keyQueries = "queries";
	private static String keyRecords = "records";
	private static String keyClubApp = "clubApp";
	private static String keyAskedForAccount = "askedForAccount";
	private static String keyActiviteiten = "activiteiten";
	private static String keyLeeftijdsCategorieen = "leeftijdsCategorieen";

	/**
	 * These are keys inside the settings map, not files; each holds the day of the last download
	 * as dd-MM-yyyy text.
	 */
	private static String dateBerichten = "berichtenDate";
	private static String dateClubs = "clubsDate";
	private static String dateOnderdeelCat = "onderdeelCatDate";
	private static String dateOnderdelen = "onderdelenDate";
	private static String dateRecords = "recordsDate";
	private static String dateLeeftijdsCategorieen = "leeftijdsCategorieenDate";

	/*
	 * 
	 * STORAGE
	 */
	private static ArrayList<Nieuws> berichten;
	/**
	 * Ids passed to addBerichtSeen, duplicates included.
	 */
	private static ArrayList<Integer> berichten_seen;
	/**
	 * Each store is null until its getter first loads it; an empty list can instead come from a
	 * missing file.
	 */
	private static ArrayList<Club> clubs;
	private static ArrayList<WedstrijdType> wedstrijd_types;
	private static ArrayList<PrestatieCategorie> onderdeelCategorieen;
	private static ArrayList<PrestatieOnderdeel> onderdelen;
	private static ArrayList<GroepCategorie> groepCategorieen;
	private static ArrayList<Groep> groepen;
	/**
	 * Maps a groep categorie to the ids of groepen marked expanded in it.
	 */
	private static HashMap<Integer, ArrayList<Integer>> expandedGroepen;

	/**
	 * Records per indoor/outdoor and leeftijdscategorie combination; all combinations share the
	 * single date dateRecords.
	 */
	private static HashMap<LeeftijdsCategorieType, ArrayList<Prestatie>> records;
	/**
	 * Pending changes as JSON strings, kept in order so commitQueries can pair them by index with
	 * the ids the server returns.
	 */
	private static ArrayList<String> queries;
	private static ArrayList<Activiteit> activiteiten;
	private static ClubApp clubApp = null;
	/**
	 * null means the file has not been read yet or held nothing usable.
	 */
	private static Boolean askedForAccount = null;
	private static ArrayList<LeeftijdsCategorie> leeftijdsCategorieen;

	/**
	 * While clubApp is null the file is read again on each call; readObject returns null for
	 * ClubApp on failure, so with no saved file this returns null.
	 */
	public static ClubApp getClubApp(Context context) {
		if (clubApp == null) {
			clubApp = (ClubApp) readObject(context, keyClubApp, ClubApp.class);
		}
		return clubApp;
	}

	/**
	 * Passing null clears only memory; saveObject skips null, so the file keeps the previous club
	 * app.
	 */
	public static void saveClubApp(Context context, ClubApp clubApp) {
		UserData.clubApp = clubApp;
		saveObject(context, keyClubApp, clubApp);
	}

	/**
	 * Boolean has no no-argument constructor, so a missing file makes readObject return null,
	 * which counts as false here.
	 */
	public static boolean hasAskedForAccount(Context context) {
		if (askedForAccount == null) {
			askedForAccount = (Boolean) readObject(context, keyAskedForAccount,
					Boolean.class);
		}
		return askedForAccount == null ? false : askedForAccount.booleanValue();
	}

	/**
	 * Only ever stores true; no method here writes false.
	 */
	public static void setAskedForAccount(Context context) {
		askedForAccount = true;
		saveObject(context, keyAskedForAccount, true);
	}

	/*
	 * READ AND WRITE TO FILESYSTEM
	 */
	public static void saveObject(Context context, String file, Object object) {
		// A null object is skipped and the existing file is left untouched.
		if (object != null) {
			try {
				if (object.getClass() == ArrayList.class) {
					Log.d("UserData.saveObject", "Saving arrylist object: "
							+ file + " of size: "
							+ ((ArrayList<Object>) object).size());
				} else {
					Log.d("UserData.saveObject", "Saving object: " + file
							+ " of class " + object.getClass().getName());
				}

				// MODE_PRIVATE replaces any existing file of that name and keeps it readable only
				// by this app.
				FileOutputStream fos = context.openFileOutput(file,
						Context.MODE_PRIVATE);
				Log.d("UserData.saveObject",
						context.getFileStreamPath(file).getAbsolutePath());
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(object);
				os.close();
			} catch (Exception e) {
				// Any failure, including a store that is not Serializable, is only logged; callers
				// get no sign that the write failed.
				Log.e("UserData.saveObject", "Error saving object: " + file);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The object read is returned without checking it against objClass, so callers' casts can
	 * throw ClassCastException; getWedstrijdTypes and getExpandedGroepen catch it.
	 */
	public static Object readObject(Context context, String file,
			Class<?> objClass) {
		Object o = null;
		try (FileInputStream fis = context.openFileInput(file)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			o = is.readObject();
			is.close();
		} catch (Exception e) {
			// Any read error, a missing file on first run included, falls back to a fresh instance
			// of objClass, so ArrayList and HashMap stores get an empty container instead of null.
			Log.e("UserData.readObject", "Error reading object: " + file);
			try {
				if ("ClubApp".equals(objClass.getSimpleName())) { // Don't make
					// new objects
					// for clubApp.
					return null;
				} else {
					Log.d("UserData.readObject", "Trying to get a new instance");
					// If newInstance fails, as for a class without a no-argument constructor, the
					// catches below are empty and null is returned.
					return objClass.newInstance();
				}
			} catch (IllegalAccessException e2) {
			} catch (InstantiationException e2) {
			}
		}
		if (objClass == ArrayList.class) {
		}
		return o;
	}

	/*
	 * WedstrijdTypes
	 */
	public static int getWedstrijdTypeId(String type) {
		// Gives the id of the first type whose naam equals type exactly, or 0 when nothing matches
		// or getWedstrijdTypes has not filled the list yet.
		int result = 0;
		if (wedstrijd_types != null) {
			for (WedstrijdType t : wedstrijd_types) {
				if (t.getNaam().equals(type)) {
					result = t.getId();
					break;
				}
			}
		} else {
			Log.e("", "WedstrijdTypes == null");
		}
		;
		return result;
	}

	/**
	 * Gives the position of the first type with that naam; no match or an unloaded list also gives
	 * 0, the same as a match at the first position. Example: for A, B, C, asking for C returns 2
	 * and asking for D returns 0.
	 */
	public static int getWedstrijdTypeIndex(String type) {
		int counter = 0;
		if (wedstrijd_types != null) {
			for (WedstrijdType t : wedstrijd_types) {
				if (t.getNaam().equals(type)) {
					Log.d("", "index of " + type + " = " + counter);
					return counter;
				}
				counter++;
			}
		} else {
			Log.e("", "WedstrijdTypes == null");
			return 0;
		}
		;
		return 0;
	}

	/**
	 * Empty string when no type has that naam or the list is unloaded.
	 */
	public static String getWedstrijdTypeAfkorting(String omschrijving) {
		String result = "";
		if (wedstrijd_types != null) {
			for (WedstrijdType t : wedstrijd_types) {
				if (t.getNaam().equals(omschrijving)) {
					result = t.getAfkorting();
					break;
				}
			}
		} else {
			Log.e("WedstrijdTypes", "WedstrijdTypes == null");
		}
		return result;
	}

	/**
	 * 0 both for an unloaded list and for an empty one.
	 */
	public static int getNumberOfWedstrijdTypes() {
		if (wedstrijd_types == null) {
			Log.e("", "WedstrijdTypes == null");
			return 0;
		} else {
			return wedstrijd_types.size();
		}
	}

	/*
	 * Getters and setters for temporary storage and the saved filesystem
	 * storage.
	 */

	/*
	 * CLUB STUFF
	 */
	private static Club getClubById(int id) {
		// Searches only the memory list and never reads the file, so getClub treats an unloaded
		// list as a missing club.
		if (clubs != null) {
			for (int i = 0; i < clubs.size(); i++) {
				Club club = clubs.get(i);
				if (club.getId() == id) {
					return club;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/*
	 * PRESTATIES
	 */
	public static ArrayList<PrestatieOnderdeel> getAllOnderdelen(
			ArrayList<PrestatieCategorie> categorieen) {
		// Flattens the categories into one new list, category by category, keeping the same
		// onderdeel objects; null categories give an empty list.
		ArrayList<PrestatieOnderdeel> onderdelen = new ArrayList<PrestatieOnderdeel>();
		if (categorieen != null) {
			for (PrestatieCategorie cat : categorieen) {
				for (PrestatieOnderdeel onderdeel : cat.getOnderdelen()) {
					onderdelen.add(onderdeel);
				}
			}
		}
		return onderdelen;
	}

	/**
	 * Builds the flat list from onderdeelCategorieen on first use; when neither is loaded the list
	 * is empty and the result is null.
	 */
	public static PrestatieOnderdeel getOnderdeelById(int onderdeelId) {
		if (onderdelen == null) {
			onderdelen = getAllOnderdelen(onderdeelCategorieen);
		}
		for (int i = 0; i < onderdelen.size(); i++) {
			PrestatieOnderdeel onderdeel = onderdelen.get(i);
			if (onderdeel.getId() == onderdeelId) {
				return onderdeel;
			}
		}
		return null;
	}

	/**
	 * Returns the first onderdeel whose naam equals name exactly, or null.
	 */
	public static PrestatieOnderdeel getOnderdeelByName(String name) {
		if (onderdelen == null) {
			onderdelen = getAllOnderdelen(onderdeelCategorieen);
		}
		for (PrestatieOnderdeel onderdeel : onderdelen) {
			if (onderdeel.getNaam().equals(name)) {
				return onderdeel;
			}
		}
		return null;
	}

	/**
	 * Offline this is always false, so callers fall back to memory or the file. Connected, it is
	 * true when the date is absent, empty or unparsable, or when the minute difference exceeds the
	 * period. Example: 7, 0, 0 gives (7*24+0)*60+0 = 10080 minutes and 28 days gives 40320. A
	 * difference exactly at the limit, or a negative one, keeps the data.
	 */
	private static boolean downloadNewData(Context context, String settingDate,
			int daysOfFreshness, int hoursOfFreshness, int minutesOfFreshness) {
		boolean needsDownload = false;
		if (Functions.Connection(context, false)) {
			// Download new data if the last download is older than the given
			// freshness period.
			Date newDate = new Date(System.currentTimeMillis());
			Date latestDate = null;
			if (getSettings(context).containsKey(settingDate)
					&& !getSettings(context).get(settingDate).equals("")) {
				try {
					// The stored text carries the day only, so the parsed date has no time of the
					// download.
					latestDate = Functions.strToDate(
							getSettings(context).get(settingDate), "dd-MM-yyyy");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (latestDate == null) {
				needsDownload = true;
			} else {
				long mins = Functions.timeDifferenceInMinutes(newDate,
						latestDate);
				if (mins < 0) {
					needsDownload = false;
				} else if (mins > ((daysOfFreshness * 24 + hoursOfFreshness) * 60 + minutesOfFreshness)) {
					needsDownload = true;
				}
			}
		}
		return needsDownload;
	}

	/*
	 * BERICHTEN
	 */
	public static ArrayList<Nieuws> getBerichten(Context context,
			boolean forceNewData) {
		if (!forceNewData && !downloadNewData(context, dateBerichten, 7, 0, 0)
				&& berichten != null) {
			return berichten;
		} else {
			// Fresh data not in memory is taken from the file; a missing file yields an empty
			// list, which is returned as is.
			if (!forceNewData
					&& !downloadNewData(context, dateBerichten, 7, 0, 0)) {
				berichten = (ArrayList<Nieuws>) readObject(context,
						keyBerichten, ArrayList.class);
				if (berichten != null) {
					return berichten;
				}
			}
			// Reached when forced, stale, or when the file gave null; stamping today's date after
			// the download restarts the 7-day period.
			if (Functions.Connection(context, false)) {
				berichten = Webservice.getBerichten(Functions
						.getClubWebserviceUrl(context));
				saveObject(context, keyBerichten, berichten);
				if (getSettings(context) != null) {
					getSettings(context).remove(dateBerichten);
					getSettings(context).put(dateBerichten,
							Functions.dateToString(new Date(), "dd-MM-yyyy"));
					saveSettings(context);
				}

			} else {
				// Offline fallback, also taken when forceNewData is set without a connection.
				berichten = (ArrayList<Nieuws>) readObject(context,
						keyBerichten, ArrayList.class);
				if (berichten != null) {
					return berichten;
				}
				;
			}
			if (berichten == null) {
				berichten = new ArrayList<Nieuws>();
			}
			return berichten;
		}
	}

	/**
	 * Loads the list once and never returns null.
	 */
	public static ArrayList<Integer> getBerichtenSeen(Context context) {
		if (berichten_seen == null) {
			berichten_seen = (ArrayList<Integer>) readObject(context,
					keyBerichtenSeen, ArrayList.class);
		}
		if (berichten_seen == null) {
			berichten_seen = new ArrayList<Integer>();
		}

		return berichten_seen;
	}

	/**
	 * Appends without checking for duplicates and rewrites the whole list on each call.
	 */
	public static void addBerichtSeen(Context context, Integer berichtId) {
		getBerichtenSeen(context);
		berichten_seen.add(berichtId);
		saveObject(context, keyBerichtenSeen, berichten_seen);
	}

	/*
	 * WEDSTRIJDTYPES
	 */
	public static ArrayList<WedstrijdType> getWedstrijdTypes(Context context,
			boolean forceNewData) {
		// No freshness date here: once loaded, the list is refreshed only when forced. A load
		// reads the file first, but a connected device then downloads and overwrites memory and
		// file, so the file copy matters only offline.
		if (forceNewData || wedstrijd_types == null) {
			if (!forceNewData) {
				try {
					wedstrijd_types = (ArrayList<WedstrijdType>) readObject(
							context, keyWedstrijdTypes, ArrayList.class);
				} catch (ClassCastException e) {
					// A file holding another type ends up as an empty list.
					wedstrijd_types = new ArrayList<WedstrijdType>();
				}
			}
			if (Functions.Connection(context, false)) {
				wedstrijd_types = Webservice.getWedstrijdTypes(Functions
						.getClubWebserviceUrl(context));
				saveObject(context, keyWedstrijdTypes, wedstrijd_types);
			}
			if (wedstrijd_types == null) {
				wedstrijd_types = new ArrayList<WedstrijdType>();
			}
		}
		return wedstrijd_types;
	}

	/*
	 * Expanded GROUPS
	 */
	public static HashMap<Integer, ArrayList<Integer>> getExpandedGroepen(
			Context context) {
		// Loaded once; a missing or wrong-typed file gives an empty map.
		if (expandedGroepen == null) {
			try {
				expandedGroepen = (HashMap<Integer, ArrayList<Integer>>) readObject(
						context, keyExpandedGroepen, HashMap.class);
			} catch (ClassCastException e) {
				expandedGroepen = new HashMap<Integer, ArrayList<Integer>>();
			}
		}
		if (expandedGroepen == null)
			expandedGroepen = new HashMap<Integer, ArrayList<Integer>>();

		return expandedGroepen;
	}

	/**
	 * Creates the categorie's list on first use; adding the same id twice stores it twice.
	 */
	public static void addExpandedGroep(Context context, Integer categorie,
			Integer groepId) {
		expandedGroepen = getExpandedGroepen(context);
		if (expandedGroepen.containsKey(categorie)) {
			expandedGroepen.get(categorie).add(groepId);
		} else {
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(groepId);
			expandedGroepen.put(categorie, list);
		}
		saveObject(context, keyExpandedGroepen, expandedGroepen);
	}

	/**
	 * groepId is an Integer, so remove(Object) is chosen and the first equal id is deleted, not
	 * the element at that index. A list left empty stays in the map.
	 */
	public static void removeExpandedGroep(Context context, Integer categorie,
			Integer groepId) {
		expandedGroepen = getExpandedGroepen(context);
		if (expandedGroepen.containsKey(categorie)) {
			expandedGroepen.get(categorie).remove(groepId);
		}
		saveObject(context, keyExpandedGroepen, expandedGroepen);
	}

	/*
	 * CLUBS
	 */
	public static Club getClub(Activity activity, int clubId, boolean forceNewData) {
		Club club = getClubById(clubId);
		if (forceNewData || downloadNewData(activity, dateClubs, 7, 0, 0)
				|| club == null) { // Download new clubdata?
			if (!forceNewData
					&& !downloadNewData(activity, dateClubs, 7, 0, 0)) { // read the saved datastorage
				clubs = (ArrayList<Club>) readObject(activity, keyClubs,
						ArrayList.class);
				club = getClubById(clubId);
				if (club != null) {
					return club;
				}
			}
			if (Functions.Connection(activity, false)) {
				if (clubs == null) {
					clubs = (ArrayList<Club>) readObject(activity, keyClubs,
							ArrayList.class);
				}
				// Removes the copy found earlier, so a successful download leaves one entry for
				// this id; with club null nothing is removed.
				if (clubs.contains(club)) {
					clubs.remove(club);
				}
				club = Webservice.getClubInfo(clubId, Functions
						.getClubWebserviceUrl(activity));
				// A failed download gives null, which is returned but not stored.
				if (club != null) {
					clubs.add(club);
				}
				saveObject(activity, keyClubs, clubs);
				// Update club download settings
				settings.remove(dateClubs);
				// settings is used directly, and with forceNewData true no call in this method
				// loads it, so init or getSettings must have run first.
				settings.put(dateClubs,
						Functions.dateToString(new Date(), "dd-MM-yyyy"));
				saveSettings(activity);
			}
		}
		return club;
	}

	/*
	 * PRESTATIE CATEGORIEEN / ONDERDELEN
	 */
	public static ArrayList<PrestatieCategorie> getOnderdeelCategorieen(
			Context context, boolean forceNewData) {
		// A 28-day period; an empty list counts as missing, so the empty list readObject gives for
		// a missing file leads to a download when connected.
		if (!forceNewData
				&& !downloadNewData(context, dateOnderdeelCat, 28, 0, 0)
				&& onderdeelCategorieen != null
				&& onderdeelCategorieen.size() > 0) {
			return onderdeelCategorieen;
		} else {
			if (!forceNewData
					&& !downloadNewData(context, dateOnderdeelCat, 28, 0, 0)) { // read the saved datastorage
				onderdeelCategorieen = (ArrayList<PrestatieCategorie>) readObject(
						context, keyOnderdeelCat, ArrayList.class);
				// Rebuilds the flat onderdelen list from the categories just read, replacing
				// whatever it held.
				onderdelen = getAllOnderdelen(onderdeelCategorieen);
				if (onderdeelCategorieen != null
						&& onderdeelCategorieen.size() > 0) {
					return onderdeelCategorieen;
				}
			}
			if (Functions.Connection(context, false)) {
				onderdeelCategorieen = Webservice
						.getPrestatieCategorieen(Functions
								.getClubWebserviceUrl(context));
				onderdelen = getAllOnderdelen(onderdeelCategorieen);
				// Save for offline access
				saveObject(context, keyOnderdeelCat, onderdeelCategorieen);
				saveObject(context, keyOnderdelen, onderdelen);
				// Update download dates
				settings.remove(dateOnderdeelCat);
				settings.put(dateOnderdeelCat,
						Functions.dateToString(new Date(), "dd-MM-yyyy"));
				// Stamping the onderdelen date as well restarts getOnderdeelInfo's 7-day period
				// from this download.
				settings.put(dateOnderdelen,
						Functions.dateToString(new Date(), "dd-MM-yyyy"));
				saveSettings(context);
			}
		}
		return onderdeelCategorieen;
	}

	/*
	 * PRESTATIE ONDERDELEN
	 */
	public static PrestatieOnderdeel getOnderdeelInfo(Context context,
			int onderdeelId, boolean forceNewData) {
		PrestatieOnderdeel onderdeel = getOnderdeelById(onderdeelId);
		// A cached onderdeel without prestaties counts as missing and triggers a reload.
		if (forceNewData
				|| downloadNewData(context, dateOnderdelen, 7, 0, 0)
				|| onderdeel == null || onderdeel.getPrestaties() == null) { // Download new Prestatie onderdeel data?
			if (!forceNewData
					&& !downloadNewData(context, dateOnderdelen, 7, 0, 0)) { // read the saved datastorage
				// Replaces the flat list with the separately saved onderdelen file, which holds
				// the objects this method stored, prestaties included.
				onderdelen = (ArrayList<PrestatieOnderdeel>) readObject(context,
						keyOnderdelen, ArrayList.class);
				onderdeel = getOnderdeelById(onderdeelId);
				if (onderdeel != null && onderdeel.getPrestaties() != null) {
					return onderdeel;
				}
			}
			if (Functions.Connection(context, false)) {
				onderdeel = Webservice.getPrestatieOnderdeel(onderdeelId,
						Functions.getClubWebserviceUrl(context));
				// Looking up by the downloaded id also ensures onderdelen is non-null before the
				// remove and add below.
				PrestatieOnderdeel oldOnderdeel = getOnderdeelById(onderdeel
						.getId());
				if (oldOnderdeel != null) {
					if (onderdelen.contains(oldOnderdeel)) {
						onderdelen.remove(oldOnderdeel);
					}
				}
				if (SessionManager.getCurrentSession(context).isLoggedIn()) { // Gebruik lid_id van de ingelogde gebruiker
					// The lid_id text from the session details is parsed as an int; without a
					// login the onderdeel keeps whatever prestaties the download gave it.
					ArrayList<Prestatie> prestaties = Webservice.getPrestaties(Integer.parseInt(SessionManager.getCurrentSession(context).getUserDetails().get("lid_id")), onderdeel.getId(), Functions.getClubWebserviceUrl(context));
					onderdeel.setPrestaties(prestaties);
				}
				// The new object goes to the end of the flat list, so positions change on each
				// refresh.
				onderdelen.add(onderdeel);
				saveObject(context, keyOnderdelen, onderdelen);
				// Update Prestatie onderdelen download settings
				settings.remove(dateOnderdelen);
				settings.put(dateOnderdelen,
						Functions.dateToString(new Date(), "dd-MM-yyyy"));
				saveSettings(context);
			}
		}
		return onderdeel;
	}

	/**
	 * Same flow as getBerichten with a 7-day period: memory, then the file when fresh, then a
	 * download when connected, then the file again offline, and an empty list last.
	 */
	public static ArrayList<LeeftijdsCategorie> getLeeftijdsCategorieen(
			Activity activity, boolean forceNewData) {
		if (!forceNewData
				&& !downloadNewData(activity, dateLeeftijdsCategorieen, 7, 0, 0)
				&& leeftijdsCategorieen != null) {
			return leeftijdsCategorieen;
		} else {
			if (!forceNewData
					&& !downloadNewData(activity, dateLeeftijdsCategorieen, 7,
							0, 0)) {
				leeftijdsCategorieen = (ArrayList<LeeftijdsCategorie>) readObject(
						activity, keyLeeftijdsCategorieen, ArrayList.class);
				if (leeftijdsCategorieen != null) {
					return leeftijdsCategorieen;
				}
			}
			if (Functions.Connection(activity, false)) {
				leeftijdsCategorieen = Webservice
						.getLeeftijdsCategorieen(Functions
								.getClubWebserviceUrl(activity));
				saveObject(activity, keyLeeftijdsCategorieen,
						leeftijdsCategorieen);
				if (getSettings(activity) != null) {
					getSettings(activity).remove(dateLeeftijdsCategorieen);
					getSettings(activity)
							.put(dateLeeftijdsCategorieen,
									Functions.dateToString(new Date(),
											"dd-MM-yyyy"));
					saveSettings(activity);
				}

			} else {
				leeftijdsCategorieen = (ArrayList<LeeftijdsCategorie>) readObject(
						activity, keyLeeftijdsCategorieen, ArrayList.class);
				if (leeftijdsCategorieen != null) {
					return leeftijdsCategorieen;
				}
				;
			}
			if (leeftijdsCategorieen == null) {
				leeftijdsCategorieen = new ArrayList<LeeftijdsCategorie>();
			}
			return leeftijdsCategorieen;
		}
	}

	/*
	 * RECORDS
	 */
	public static ArrayList<Prestatie> getRecords(Activity activity,
			IndoorOutdoor indoorOutdoor,
			LeeftijdsCategorie leeftijdsCategorie, boolean forceNewData) {
		// records.get finds an earlier list only if LeeftijdsCategorieType's equals and hashCode
		// treat a new key with the same two parts as equal.
		LeeftijdsCategorieType key = new LeeftijdsCategorieType(indoorOutdoor,
				leeftijdsCategorie);
		if (records == null) {
			records = (HashMap<LeeftijdsCategorieType, ArrayList<Prestatie>>) readObject(
					activity, keyRecords, HashMap.class);
		}
		if (records == null) {
			records = new HashMap<LeeftijdsCategorieType, ArrayList<Prestatie>>();
		}
		ArrayList<Prestatie> result = records.get(key);
		// One download marks every combination fresh, but a combination never fetched still
		// downloads because its result is null. Example: after indoor records for one category are
		// fetched, an outdoor request the same day finds no entry, reads the file, and downloads
		// when the file lacks it too.
		if (forceNewData
				|| downloadNewData(activity, dateRecords, 7, 0, 0)
				|| result == null) { // Download new data
			if (!forceNewData
					&& !downloadNewData(activity, dateRecords, 7, 0, 0)) { // read the saved datastorage
				records = (HashMap<LeeftijdsCategorieType, ArrayList<Prestatie>>) readObject(
						activity, keyRecords, HashMap.class);
				if (records == null) {
					records = new HashMap<LeeftijdsCategorieType, ArrayList<Prestatie>>();
				}
				result = records.get(key);
				if (result != null) {
					return result;
				}
			}
			if (Functions.Connection(activity, false)) {
				result = Webservice.getRecords(
						Functions.getClubWebserviceUrl(activity),
						indoorOutdoor, leeftijdsCategorie);
				// The whole map is written, so every combination fetched so far stays in one file.
				records.put(key, result);
				saveObject(activity, keyRecords, records);
				// Update records download date
				if (getSettings(activity) != null) {
					getSettings(activity).remove(dateRecords);
					getSettings(activity).put(dateRecords,
							Functions.dateToString(new Date(), "dd-MM-yyyy"));
					saveSettings(activity);
				}
			} else {
				// Offline fallback that replaces the memory map with the file copy.
				records = (HashMap<LeeftijdsCategorieType, ArrayList<Prestatie>>) readObject(
						activity, keyRecords, HashMap.class);
				if (records == null) {
					records = new HashMap<LeeftijdsCategorieType, ArrayList<Prestatie>>();
				}
				result = records.get(key);
			}
			if (result == null) {
				// This empty fallback is returned but not put into records, so the next call looks
				// again.
				result = new ArrayList<Prestatie>();
			}
		}
		return result;
	}

	/*
	 * Queries
	 */
	private static String hasUpdateQueryOfPrestatie(Prestatie prestatie) {
		// Matches only a queued UPDATE string identical to the prestatie's current JSON; if its
		// fields changed after queuing, nothing matches and null is returned.
		if (queries.contains(prestatie
				.toJSON(Webservice.DBActions.UPDATE).toString())) {
			return prestatie.toJSON(Webservice.DBActions.UPDATE).toString();
		} else {
			return null;
		}
	}

	/**
	 * Does nothing and queues nothing when the prestatie's onderdeel is not in the flat list.
	 * Otherwise it removes the prestatie locally, saves, drops an identical pending UPDATE, queues
	 * a DELETE and commits at once.
	 */
	public static void removePrestatie(Context context, Prestatie prestatie) {
		PrestatieOnderdeel onderdeel = getOnderdeelById(prestatie
				.getOnderdeel());
		if (onderdeel != null) {
			onderdeel.removePrestatie(prestatie);
			saveObject(context, keyOnderdelen, onderdelen);
			saveObject(context, keyRecords, records);

			String query = hasUpdateQueryOfPrestatie(prestatie);
			if (query != null) { // Remove an 'insert' query
				queries.remove(query);
			}
			// Add a 'delete' query

			queries.add(prestatie.toJSON(Webservice.DBActions.DELETE)
					.toString());
			commitQueries(context, true);
		}
	}

	/**
	 * New prestaties are queued as UPDATE too; commitQueries later uses the temp_id in that JSON
	 * to give the local object the id the server returns.
	 */
	public static void addPrestatie(Context context, Prestatie prestatie) {
		PrestatieOnderdeel onderdeel = getOnderdeelById(prestatie
				.getOnderdeel());
		if (onderdeel != null) {
			onderdeel.addPrestatie(prestatie);
			saveObject(context, keyOnderdelen, onderdelen);

			queries.add(prestatie.toJSON(Webservice.DBActions.UPDATE)
					.toString());

			commitQueries(context, true);
		}
	}

	/**
	 * Each update queues another UPDATE string; earlier ones for the same prestatie stay queued.
	 */
	public static void updatePrestatie(Context context, Prestatie prestatie) {
		PrestatieOnderdeel onderdeel = getOnderdeelById(prestatie
				.getOnderdeel());
		if (onderdeel != null) {
			onderdeel.updatePrestatie(prestatie);
			saveObject(context, keyOnderdelen, onderdelen);

			queries.add(prestatie.toJSON(Webservice.DBActions.UPDATE)
					.toString());

			commitQueries(context, true);
		}
	}

	/**
	 * An empty queue sends and writes nothing, and an unforced call waits for at least two queued
	 * queries. When connected, Webservice.commit's result is read as one id per query, by index.
	 */
	public static void commitQueries(Context context, boolean forceCommit) {
		if (queries.size() != 0) {
			if (forceCommit || queries.size() >= 2) {
				if (Functions.Connection(context, false)) {
					// Commit the array
					JSONArray array = new JSONArray();
					for (String object : queries) {
						array.put(object);
					}
					ArrayList<Integer> ids = Webservice.commit(queries,
							Functions.getClubWebserviceUrl(context));
					if (ids != null) {
						// A zero id leaves that query's object as is. Example: for three queries
						// and ids 0, 57, 0, only the prestatie named by the second query's temp_id
						// gets id 57.
						for (int i = 0; i < ids.size(); i++) {
							if (ids.get(i) != 0) {
								// Prestatie via de JSON query opzoeken en het
								// nieuwe id zetten
								try {
									// Each query must carry temp_id and type, and a Prestatie one
									// also onderdeel; a missing field throws JSONException, which
									// skips only that entry.
									JSONObject obj = new JSONObject(
											queries.get(i));
									int obj_id = obj.getInt("temp_id");
									if ("Prestatie".equals(obj
											.getString("type"))) {
										int ond_id = obj.getInt("onderdeel");
										PrestatieOnderdeel onderdeel = UserData
												.getOnderdeelById(ond_id);
										if (onderdeel != null
												&& onderdeel
														.getPrestatie(obj_id) != null) {
											onderdeel.getPrestatie(obj_id)
													.setId(ids.get(i));
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// The new ids live in the onderdelen, so they are saved again to outlast a restart.
						saveObject(context, keyOnderdelen, onderdelen);
						// The queue is cleared only when commit returned ids; offline or after a
						// null result it is kept.
						queries = new ArrayList<String>();
					}
				}
			}
			// Runs for every non-empty queue, so kept queries survive a restart and a cleared
			// queue overwrites the old file.
			saveObject(context, keyQueries, queries);
		}
	}
}
