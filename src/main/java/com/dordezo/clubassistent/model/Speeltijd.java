/*
 * Describes a match's playing time as an ordered list of periods and turns elapsed milliseconds
 * into a running minute and second on that timeline. Period numbers are 1-based. getPeriodeStart
 * and getPeriodeEnd sum period durations to place each period on the overall clock. The live-clock
 * methods cap time inside a period at its duration plus MAX_EXTRA_TIME minutes.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;
import android.util.Log;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.SpeeltijdSQLiteHelper;
import com.dordezo.clubassistent.storage.web.SpeeltijdWebHelper;

import java.util.ArrayList;

public class Speeltijd extends StoredModel {

	private static final long serialVersionUID = 460798265873397968L;

	/**
	 * Minutes allowed past a period's own duration before the clock stops advancing; used as the
	 * cap by the live-clock methods and optionally added by getPeriodeEnd.
	 */
	private static final int MAX_EXTRA_TIME = 15;

	private int id;

	private String omschrijving;

	private ArrayList<Periode> periodes;

	public Speeltijd() {
	}

	public Speeltijd(int id) {
		this.id = id;
	}

	public int getMaximumSpeeltijd() {
		int totaal = 0;
		if(periodes == null) return totaal;

		for(Periode p : periodes) {
			totaal += p.getSpeeltijd();
		}
		return totaal;
	}

	/**
	 * Like getMaximumSpeeltijd but skips periods flagged optional, so 45, 45 and an optional 15
	 * give 90 instead of 105.
	 */
	public int getReguliereSpeeltijd() {
		int totaal = 0;
		if(periodes == null) return totaal;

		for(Periode p : periodes) {
			if(!p.isOptioneel()) totaal += p.getSpeeltijd();
		}
		return totaal;
	}

	public int getNumberOfPeriodes()
	{
		// Reports 1 rather than 0 when no periods are set, so loops counting down from this value
		// still run once.
		return periodes == null ? 1 : periodes.size();
	}

	public ArrayList<Periode> getPeriodes() {
		return periodes;
	}

	public void setPeriodes(ArrayList<Periode> periodes) {
		this.periodes = periodes;
	}

	public void addPeriode(Periode periode) {
		if(periodes == null) periodes = new ArrayList<Periode>();
		periodes.add(periode);
	}

	/**
	 * Takes a 1-based number; out-of-range values are logged and clamped to the first or last
	 * period, so 5 with three periods returns the third. Returns null only when no periods exist.
	 */
	public Periode getPeriode(int period) {
		if(periodes == null || periodes.size() <= 0) { // Geen periodes ingevuld
			Log.e("Speeltijd.getPeriode", "periodes == null");
			return null;
		} else if(period < 1) {
			Log.e("Speeltijd.getPeriode", "FOUT: periode " + period + " niet geldig");
			period = 1; // Geen geldige periode aangegeven, duid eerste periode aan
		} else if(period > periodes.size()) {
			Log.e("Speeltijd.getPeriode", "FOUT: periode " + period + " niet geldig");
			period = periodes.size(); // Geen geldige periode aangegeven, duid laatste periode aan
		}
		return periodes.get(period - 1);
	}

	/**
	 * The start minute is the sum of all earlier durations, so with 45 and 45, period 2 starts at
	 * 45; numbers past the list stop at its size.
	 */
	public int getPeriodeStart(int period) {
		if(periodes == null) return 0; // Geen periodes ingevuld
		
		int totaal = 0;
		for(int i = 0; i < (period - 1) && i < periodes.size(); i++) {
			totaal += periodes.get(i).getSpeeltijd();
		}

		return totaal;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOmschrijving() {
		return omschrijving;
	}

	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}
	
	/**
	 * Converts milliseconds since the period began into whole minutes, capped at duration plus
	 * extra time; negative input gives 0. With a 45-minute period, 3,000,000 ms is 50 minutes,
	 * under the cap of 60.
	 */
	private int getMinutesFromStartPeriod(long timeDiff, int period)
	{
		int minutes = 0;
		if(timeDiff >= 0) {
			minutes = (int) (timeDiff / 60000);
			int maxPeriodeTijd = getPeriode(period).getSpeeltijd() + MAX_EXTRA_TIME;
			if(minutes >= maxPeriodeTijd) minutes = maxPeriodeTijd; 
		}
		return minutes;
	}
	
	/**
	 * Because the helper caps minutes at the maximum, this turns false once that maximum is
	 * reached, and also for negative differences.
	 */
	public boolean isInsidePeriodTime(long timeDiff, int period)
	{
		int maxPeriodeTijd = getPeriode(period).getSpeeltijd() + MAX_EXTRA_TIME;
		int minutes = getMinutesFromStartPeriod(timeDiff, period);
		return minutes < maxPeriodeTijd && timeDiff >= 0;
	}

	/**
	 * Adds the durations of all earlier periods to the minute within the current one: period 2 of
	 * 45 and 45 with 10 minutes elapsed gives 55.
	 */
	public int getHuidigeMinuut(long timeDiff, int period) {
		int minutes = getMinutesFromStartPeriod(timeDiff, period);

		for(int i = 2; i <= period; i++) {
			minutes += getPeriode(i-1).getSpeeltijd();
		}

		return minutes;
	}

	public int getHuidigeSeconde(long timeDiff, int period) {
		int maxPeriodeTijd = getPeriode(period).getSpeeltijd() + MAX_EXTRA_TIME;

		if(timeDiff >= 0) {
			int seconds = (int) (timeDiff / 1000);

			// Past the cap the seconds value is held at 0 instead of cycling.
			if(seconds / 60 > maxPeriodeTijd) return 0;

			return seconds % 60;
		}

		return 0;
	}

	/**
	 * Walks from the last period down and returns the first one whose start and end strictly
	 * enclose the minute; with 45 and 45, minute 50 gives 2, while minute 45 matches neither and
	 * gives 0.
	 */
	public int getPeriodeOfMinuut(int minute) {
		for(int i = getNumberOfPeriodes(); i >= 1; i--) {
			if(minute > getPeriodeStart(i) && minute < getPeriodeEnd(i, false)) return i;
		}
		return 0;
	}

	/**
	 * Sums the first period durations, so without extra time it equals getPeriodeStart of the next
	 * period; addExtraTime adds the 15 minutes once.
	 */
	public int getPeriodeEnd(int period, boolean addExtraTime) {
		int minuut = 0;
		for(int i = 0; periodes != null && i < period && i < periodes.size(); i++) {
			minuut += periodes.get(i).getSpeeltijd();
		}
		if(addExtraTime) minuut += MAX_EXTRA_TIME;
		return minuut;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new SpeeltijdSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new SpeeltijdWebHelper(c);
	}

}
