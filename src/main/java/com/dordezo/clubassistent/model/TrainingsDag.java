/*
 * Represents a single dated training session, optionally linked to a recurring training, that can
 * be called off and shown as a child row in an expandable list. Static lookups load days per
 * training or per group, and getAanwezigheid loads the attendance records of this day. Its display
 * name is the date, and its style depends on whether the session was called off.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.layout.ExpandListChild;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.TrainingsDagSQLiteHelper;
import com.dordezo.clubassistent.storage.web.TrainingsDagWebHelper;

import java.util.ArrayList;

public class TrainingsDag extends StoredModel implements ExpandListChild {

	private static final long serialVersionUID = 1736043369087637508L;

	private int id;

	/**
	 * Id of the linked training; getTrainingsDagenPerGroep looks for the value 0 to find days with
	 * no linked training.
	 */
	private int training;

	private int groep;

	private String datum;

	private boolean afgezegd;

	/**
	 * Set by the caller through setShowArrow and read back by showArrow when the row is drawn.
	 */
	private boolean showArrow;

	private boolean regenlesInzetten;

	public TrainingsDag() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTraining() {
		return training;
	}

	public void setTraining(int training) {
		this.training = training;
	}

	public int getGroep() {
		return groep;
	}

	public void setGroep(int groep) {
		this.groep = groep;
	}

	public String getDatum() {
		return datum;
	}

	public boolean isAfgezegd() {
		return afgezegd;
	}

	public void setAfgezegd(boolean afgezegd) {
		this.afgezegd = afgezegd;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	public void setRegenlesInzetten(boolean regenlesInzetten) {
		this.regenlesInzetten = regenlesInzetten;
	}

	public boolean getRegenlesInzetten() {
		return regenlesInzetten;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new TrainingsDagSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new TrainingsDagWebHelper(c);
	}

	/**
	 * Selects days whose training column equals the training's id; Training.getTrainingsDagen
	 * caches this result.
	 */
	public static ArrayList<TrainingsDag> getTrainingsDagenPerTraining(Context c, boolean forceDownload, Training training) {
		SimpleStorageFilter filter = new SimpleStorageFilter("training", training.getId());
		return getAll(c, TrainingsDag.class, forceDownload, filter);
	}

	public static ArrayList<TrainingsDag> getTrainingsDagenPerGroep(Context c, boolean forceDownload, Groep groep) {
		// Filters on groep equal to the group's id and on training equal to 0, so only the group's
		// days with no linked training are returned.
		StorageFilter filter = new StorageFilter();
		filter.add("groep", "groep = ?", groep.getId());
		filter.add("training", "training = ?", 0);
		return getAll(c, TrainingsDag.class, forceDownload, filter);
	}

	@Override
	public String getName() {
		// The date string is the row label, so a null date gives a null name.
		return getDatum();
	}

	public int getStyle() {
		// 1: afgezegde trainingsdag, 0: normaal
		return afgezegd ? ALERT : NORMAL;
	}

	public boolean showArrow() {
		return showArrow;
	}

	/**
	 * Loads the attendance on every call without caching, unlike the days in Training, and passes
	 * forceDownload through.
	 */
	public ArrayList<TrainingsAanwezigheid> getAanwezigheid(Context c, boolean forceDownload) {
		return TrainingsAanwezigheid.getAanwezighedenPerTrainingsDag(c, forceDownload, this);
	}

}
