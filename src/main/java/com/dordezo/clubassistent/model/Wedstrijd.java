/*
 * Represents one match of a team: schedule text, home/away and result flags, lazily loaded lineup
 * and playing-time references, and lists of events, absentees, guest players and members. The
 * score, current period, running and finished state and elapsed time are derived on demand by
 * scanning the events list, so events must be loaded with loadEvents before these give meaningful
 * answers. Static finders build storage filters on date, team and result flag and pass them to
 * getAll, which stores and fetches through the SQLite and web helpers this class returns.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.WedstrijdSQLiteHelper;
import com.dordezo.clubassistent.storage.web.WedstrijdWebHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Wedstrijd extends StoredModel implements Comparable<Wedstrijd> {
	private static final long serialVersionUID = -7456133482920723977L;
	private int id;
	private int teamId;
	private String datum;
	private String tijd;
	private String team;
	private int opstellingId;
	private Opstelling opstelling;
	private String tegenstander;
	private int tegenstander_club;
	private String vertrektijd;
	private boolean uit;
	private boolean isAfgelast;
	private boolean isUitslag;
	private String uitslag;
	private String type;
	private int speeltijdId;
	private Speeltijd speeltijd;

	/**
	 * Events drive the derived state below; several methods treat a null list as no events, and
	 * getEvents() replaces null with an empty list.
	 */
	private ArrayList<WedstrijdEvent> events = new ArrayList<WedstrijdEvent>();

	private ArrayList<WedstrijdAfwezige> afwezigen = new ArrayList<WedstrijdAfwezige>();
	private ArrayList<WedstrijdGastspeler> gastspelers = new ArrayList<WedstrijdGastspeler>();
	/**
	 * All team members; the absentees are subtracted from this list and guest players added to it
	 * when working out who is present.
	 */
	private ArrayList<GroepLid> leden = new ArrayList<GroepLid>();
	
	public String getNaam() {
		return getDatum();
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public String getDatum() {
		return datum;
	}
	
	/**
	 * Joins datum and tijd, with tijd in hours and minutes so 14:30 becomes 14:30:00, and parses
	 * the result in the default locale; returns null when the text does not parse.
	 */
	public Date getDatumAsDate(){
		Date date = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			date = formatter.parse( this.datum+" "+this.tijd+":00");
		}catch(ParseException ex){
		}
		return date;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public String getTijd() {
		return tijd;
	}

	public void setTijd(String tijd) {
		this.tijd = tijd;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getTegenstander() {
		return tegenstander;
	}

	public void setTegenstander(String tegenstander) {
		this.tegenstander = tegenstander;
	}

	public int getTegenstanderClub() {
		return tegenstander_club;
	}

	public void setTegenstanderClub(int tegenstander_club) {
		this.tegenstander_club = tegenstander_club;
	}

	/**
	 * The club's team is home unless uit is set, in which case the opponent is home; getUitteam is
	 * the mirror image.
	 */
	public String getThuisteam() {
		if (uit) {
			return tegenstander;
		} else {
			return team;
		}
	}

	public String getUitteam() {
		if (uit) {
			return team;
		} else {
			return tegenstander;
		}
	}

	public String getUitslag() {
		return uitslag;
	}

	public void setUitslag(String uitslag) {
		this.uitslag = uitslag;
	}

	public String getVertrektijd() {
		return vertrektijd;
	}

	public void setVertrektijd(String vertrektijd) {
		this.vertrektijd = vertrektijd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isUit() {
		return uit;
	}

	public void setUit(boolean uit) {
		this.uit = uit;
	}

	public boolean isAfgelast() {
		return isAfgelast;
	}

	public void setAfgelast(boolean isAfgelast) {
		this.isAfgelast = isAfgelast;
	}

	public int getSpeeltijdId() {
		return speeltijdId;
	}

	public void setSpeeltijdId(int speeltijdId) {
		this.speeltijdId = speeltijdId;
	}

	public boolean isUitslag() {
		return isUitslag;
	}

	public void setIsUitslag(boolean isUitslag) {
		this.isUitslag = isUitslag;
	}

	public int getOpstellingId() {
		return opstellingId;
	}

	public void setOpstellingId(int opstellingId) {
		this.opstellingId = opstellingId;
	}

	/**
	 * Counts goals for whichever side played at home; getDoelpunten maps club and opponent goals
	 * to home or away using uit.
	 */
	public int getThuisdoelpunten() {
		return getDoelpunten(THUIS);
	}

	public int getUitdoelpunten() {
		return getDoelpunten(UIT);
	}

	public Speeltijd getSpeeltijd() {
		return speeltijd;
	}

	public void setSpeeltijd(Speeltijd speeltijd) {
		this.speeltijd = speeltijd;
	}

	/**
	 * Loads the lineup by opstellingId on the first call and keeps it, so later calls return the
	 * cached object even if setOpstellingId changes the id afterwards.
	 */
	public Opstelling getOpstelling(Context c) {
		if (opstelling == null) {
			opstelling = Opstelling.get(c, Opstelling.class, getOpstellingId(), false);
		}
		return opstelling;
	}

	/**
	 * Copies the lineup's id along with the object, so the argument must be non-null.
	 */
	public void setOpstelling(Opstelling opstelling) {
		this.opstelling = opstelling;
		opstellingId = opstelling.getId();
	}
	
	/**
	 * Selectors passed to getDoelpunten; THUIS and UIT pick the home or the away side.
	 */
	private final int ALLE = 0;
	private final int THUIS = 1;
	private final int UIT = 2;

	/**
	 * Counts goal events credited to the requested side: a club goal belongs to the home side
	 * unless uit is set, and an opponent goal the other way round. Example: playing away (uit
	 * true) with two club goals and one opponent goal gives THUIS 1 and UIT 2.
	 */
	private int getDoelpunten(int which) {
		int doelpunten;
		if (events == null) {
			doelpunten = 0;
		} else {
			doelpunten = 0;
			for (WedstrijdEvent e : events) {
				if (e.isDoelpunt()) {
					switch (which) {
					case ALLE:
						doelpunten++;
					case THUIS:
						if (e.isTeamDoelpunt() && !uit || e.isTegenstanderDoelpunt() && uit) {
							doelpunten++;
						}
						break;
					case UIT:
						if (e.isTeamDoelpunt() && uit || e.isTegenstanderDoelpunt() && !uit) {
							doelpunten++;
						}
						break;
					}
				}
			}
		}
		return doelpunten;
	}

	/**
	 * Builds the computed score as home-away from the goal events; the away example with two club
	 * goals and one opponent goal yields 1-2, and with no event list the result is 0-0.
	 */
	public String getBerekendeUitslag() {
		String s;
		if (events == null) {
			s = "0-0";
		} else {
			int thuisdoelpunten = getThuisdoelpunten(); 
			int uitdoelpunten = getUitdoelpunten(); 
			s = thuisdoelpunten + "-" + uitdoelpunten;
		}
		return s;
	}
	
	public boolean hasStarted() {
		boolean out = false;
		if (events != null) {
			for (WedstrijdEvent e : events) {
				if (e.ofType("start periode")) {
					out = true;
					break;
				}
			}
		}
		return out;
	}

	public void loadEvents(Context c, boolean forceDownload) {
		events = WedstrijdEvent.getByWedstrijd(c, forceDownload, this);
	}

	public ArrayList<WedstrijdEvent> getEvents() {
		if (events == null) {
			events = new ArrayList<WedstrijdEvent>();
		}
		return events;
	}

	/**
	 * Returns only events of the given type; unlike getEvents() this gives null, not an empty
	 * list, when no events were loaded.
	 */
	public ArrayList<WedstrijdEvent> getEvents(String f) {
		ArrayList<WedstrijdEvent> typedEvents;
		if (events == null) {
			typedEvents = null;
		} else {
			typedEvents = new ArrayList<WedstrijdEvent>();
			for (WedstrijdEvent e : events) {
				if (e.ofType(f)) {
					typedEvents.add(e);
				}
			}
		}
		return typedEvents;
	}

	/**
	 * Returns the current period of the match, counted by the number of period starts.
	 */
	public int getPeriod() {
		// With no event list the first period is assumed, but an empty list yields 0 because no
		// start has been recorded.
		int period;
		if (events == null) {
			period = 1;
		} else {
			period = 0;
			for (WedstrijdEvent event : events) {
				if (event.ofType("start periode")) {
					period++;
				}
			}
		}
		return period;
	}
	
	/**
	 * A period is in progress while starts outnumber ends; two starts and one end means the second
	 * period is running.
	 */
	public boolean isRunning() {
		int nrStart = getNrEventTypes("start periode");
		int nrEnd = getNrEventTypes("einde periode");
		return nrStart > nrEnd;
	}

	/**
	 * Counts events whose type matches f through ofType; zero when none are loaded.
	 */
	public int getNrEventTypes(String f) {
		int nrEvents;
		if (events == null) {
			nrEvents = 0;
		} else {
			nrEvents = 0;
			for (WedstrijdEvent e : events) {
				if (e.ofType(f)) {
					nrEvents++;
				}
			}
		}
		return nrEvents;
	}

	/**
	 * Returns time that has past since the latest match start (or the intended match start if that hasn't happened).
	 */
	public long getTimeDiffSinceStart() {
		// Both now and the start are reduced to milliseconds since midnight, so only the time of
		// day counts and the date of either moment is ignored.
		Calendar now = Calendar.getInstance();
		long nowTime = (((now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000;
		
		// The scheduled kickoff is the default; when start events exist, the first event's time is
		// used, falling back to the scheduled time if it has none, and then any later non-null
		// start time replaces it, so the latest period start wins.
		Date start = getDatumAsDate();
		ArrayList<WedstrijdEvent> startEvents = getEvents("start periode");
		if (startEvents != null && startEvents.size() >= 1) {
			start = startEvents.get(0).getTijd();
			if (start == null) {
				try {
					start = Functions.strToDate(datum + " " + tijd + ":00", Functions.dateTimeFormat);
				} catch (ParseException e) {}
			}
			for (WedstrijdEvent e : startEvents) {
				if (e.getTijd() != null && start.compareTo(e.getTijd()) < 0) {
					start = e.getTijd();
				}
			}
		}

		Calendar match = Calendar.getInstance();
		match.setTime(start);
		long matchTime = (((match.get(Calendar.HOUR_OF_DAY) * 60) + match.get(Calendar.MINUTE)) * 60 + match.get(Calendar.SECOND)) * 1000;
		// Example: now 15:10:00 and latest start 14:30:00 give 54600000 - 52200000 = 2400000 ms,
		// which is 40 minutes.
		return nowTime - matchTime;
	}
	
	/**
	 * Finished once the number of period ends reaches the period count of the Speeltijd looked up
	 * by speeltijdId, not the cached speeltijd field; when no Speeltijd is found the match is
	 * never reported finished.
	 */
	public boolean isFinished(Context c) {
		boolean out = false;
		Speeltijd s = Speeltijd.get(c, Speeltijd.class, speeltijdId);
		if (s == null) CustomLog.i("s null");
		int nrEnd = getNrEventTypes("einde periode");
		if (s != null) {
			CustomLog.i("s.getNumberOfPeriodes: " + s.getNumberOfPeriodes());
			if (nrEnd >= s.getNumberOfPeriodes()) {
				out = true;
			}
		}
		return out;
	}

	public ArrayList<WedstrijdAfwezige> getAfwezigen() {
		return this.afwezigen;
	}

	public void setAfwezigen(ArrayList<WedstrijdAfwezige> afwezigen) {
		this.afwezigen = afwezigen;
	}

	public void addAfwezige(WedstrijdAfwezige a) {
		this.afwezigen.add(a);
	}

	public void removeAfwezige(WedstrijdAfwezige a) {
		this.afwezigen.remove(a);
	}

	public void addGastspeler(WedstrijdGastspeler gastspeler) {
		this.gastspelers.add(gastspeler);
	}

	public void removeGastspeler(WedstrijdGastspeler gastspeler) {
		this.gastspelers.remove(gastspeler);
	}

	public ArrayList<WedstrijdGastspeler> getGastspelers() {
		return this.gastspelers;
	}

	public void setGastspelers(ArrayList<WedstrijdGastspeler> gastspelers) {
		this.gastspelers = gastspelers;
	}

	public ArrayList<GroepLid> getLeden() {
		return this.leden;
	}
	
	public void setLeden(ArrayList<GroepLid> leden) {
		this.leden = leden;
	}

	/**
	 * Works on a copy, so leden itself is unchanged; each member that afwezigen.contains reports
	 * is dropped.
	 */
	public ArrayList<GroepLid> getAanwezigeLeden() {
		ArrayList<GroepLid> result = new ArrayList<GroepLid>(leden);
		result.removeAll(afwezigen);
		return result;
	}

	/**
	 * Same subtraction as getAanwezigeLeden, then appends the GroepLid of every guest player
	 * without checking for duplicates.
	 */
	public ArrayList<GroepLid> getAlleAanwezigen() {
		ArrayList<GroepLid> result = new ArrayList<GroepLid>(leden);
		result.removeAll(afwezigen);
		for (WedstrijdGastspeler gast : gastspelers) {
			result.add(gast.getGroepLid());
		}
		return result;
	}

	/**
	 * Only yellow card events on the club team's side count, and the player must be listed in that
	 * event's spelers.
	 */
	public boolean hasGeleKaart(int spelerId) {
		boolean out = false;
		if (events != null) {
			for (WedstrijdEvent e : events) {
				if (e.getKant() == WedstrijdEvent.KANT.CLUBTEAM && e.ofType("gele kaart") && e.getSpelers().contains(spelerId)) {
					out = true;
					break;
				}
			}
		}
		return out;
	}

	/**
	 * Formats today plus seven days as yyyy-MM-dd and asks for unplayed matches dated on or before
	 * it; there is no lower bound, so earlier matches not yet marked as result are included. The
	 * yyyy-MM-dd form makes the text comparison follow calendar order.
	 */
	public static ArrayList<Wedstrijd> getWedstrijdenKomendeWeek(Context c, boolean forceDownload) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 7);
        Date nextWeek = calendar.getTime();
		String date = formatter.format(nextWeek);
		StorageFilter filter = new StorageFilter();
		filter.add("datum", "datum <= ?", date);
		filter.add("is_uitslag", "is_uitslag = ?", false);
		return getAll(c, Wedstrijd.class, forceDownload, filter);
	}
	
	/**
	 * Unplayed matches of one team, matched on the team's id.
	 */
	public static ArrayList<Wedstrijd> getWedstrijdenByTeam(Context c, boolean forceDownload, Groep team) {
		SimpleStorageFilter filter = new SimpleStorageFilter();
		filter.add("teamId", team.getId());
		filter.add("is_uitslag", false);
		return getAll(c, Wedstrijd.class, forceDownload, filter);
	}

	/**
	 * Results dated from seven days ago onward, using the same yyyy-MM-dd text comparison as
	 * getWedstrijdenKomendeWeek.
	 */
	public static ArrayList<Wedstrijd> getUitslagenAfgelopenWeek(Context c, boolean forceDownload) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        Date lastWeek = calendar.getTime();
		String date = formatter.format(lastWeek);
		StorageFilter filter = new StorageFilter();
		filter.add("datum", "datum >= ?", date);
		filter.add("is_uitslag", "is_uitslag = ?", true);
		return getAll(c, Wedstrijd.class, forceDownload, filter);
	}
	
	public static ArrayList<Wedstrijd> getUitslagenByTeam(Context c, boolean forceDownload, Groep team) {
		SimpleStorageFilter filter = new SimpleStorageFilter();
		filter.add("teamId", team.getId());
		filter.add("is_uitslag", true);
		return getAll(c, Wedstrijd.class, forceDownload, filter);
	}

	@Override
	protected boolean isCachable() {
		return false;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new WedstrijdSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new WedstrijdWebHelper(c);
	}

	@Override
	/**
	 * Compares this object to another object (Wedstrijd)
	 * @param another The other wedstrijd to compare to
	 */
	public int compareTo(Wedstrijd another) {
		// Orders by date only, ignoring tijd; when this match is a result the order is reversed,
		// so a list of results sorts newest first. A null argument or an unparsable date counts as
		// equal.
		int i;
		if (another == null) {
			i = 0;
		} else {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date date = formatter.parse(datum);
				Date anotherDate = formatter.parse(another.getDatum());
				i = date.compareTo(anotherDate);
				if (isUitslag) {
					i *= -1;
				}
			} catch (ParseException ex) {
				i = 0;
			}
		}
		return i;
	}

	/**
	 * Removes every loaded event from the cache and then starts over with an empty list, so
	 * derived state reads as no events.
	 */
	public void deleteAllEvents(Context c) {
		if (events != null) {
			for (WedstrijdEvent e : events) {
				e.deleteFromCache(c);
			}
		}
		events = new ArrayList<WedstrijdEvent>();
	}
}
