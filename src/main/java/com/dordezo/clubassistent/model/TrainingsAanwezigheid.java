/*
 * Records whether one member attended one training day, with an optional absence reason given as
 * an id, as text and as a resolved TrainingsAfwezigheidReden object. Fetching a record also
 * resolves that reason object. getAanwezighedenPerTrainingsDag loads all records of a day through
 * the inherited getAll.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.TrainingsAanwezigheidSQLiteHelper;
import com.dordezo.clubassistent.storage.web.TrainingsAanwezigheidWebHelper;

import java.util.ArrayList;

public class TrainingsAanwezigheid extends StoredModel {

	private static final long serialVersionUID = 7846616399651592171L;

	private int id;

	private int trainingsdag;

	private int lid;

	private String lidNaam;

	private boolean aanwezig;

	private int redenAfwezig;

	private String redenAfwezigAnders;

	/**
	 * Resolved form of redenAfwezig. Only fetchReden sets it, so it stays null until fetch or
	 * fetchReden runs.
	 */
	private TrainingsAfwezigheidReden redenAfwezigObject;

	public TrainingsAanwezigheid() {
	}

	/**
	 * Runs fetchReden after the base fetch, so the reason lookup uses the redenAfwezig value this
	 * record holds once loaded.
	 */
	public void fetch(Context c, boolean forceDownload) {
		super.fetch(c, forceDownload);
		fetchReden(c, forceDownload);
	}

	/**
	 * An id above 0 creates a reason object with that id and fetches it with the same
	 * forceDownload flag. An id of 0 or below clears the object.
	 */
	public void fetchReden(Context c, boolean forceDownload) {
		if(redenAfwezig > 0) {
			redenAfwezigObject = new TrainingsAfwezigheidReden();
			redenAfwezigObject.setId(redenAfwezig);
			redenAfwezigObject.fetch(c, forceDownload);
		} else {
			redenAfwezigObject = null;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTrainingsdag() {
		return trainingsdag;
	}

	public void setTrainingsdag(int trainingsdag) {
		this.trainingsdag = trainingsdag;
	}

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public String getLidNaam() {
		return lidNaam;
	}

	public void setLidNaam(String lidNaam) {
		this.lidNaam = lidNaam;
	}

	public boolean isAanwezig() {
		return aanwezig;
	}

	public void setAanwezig(boolean aanwezig) {
		this.aanwezig = aanwezig;
	}

	public int getRedenAfwezig() {
		return redenAfwezig;
	}

	public void setRedenAfwezig(int redenAfwezig) {
		this.redenAfwezig = redenAfwezig;
	}

	public String getRedenAfwezigAnders() {
		return redenAfwezigAnders;
	}

	public void setRedenAfwezigAnders(String redenAfwezigAnders) {
		this.redenAfwezigAnders = redenAfwezigAnders;
	}

	public TrainingsAfwezigheidReden getRedenAfwezigObject() {
		return redenAfwezigObject;
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new TrainingsAanwezigheidSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new TrainingsAanwezigheidWebHelper(c);
	}

	public static ArrayList<TrainingsAanwezigheid> getAanwezighedenPerTrainingsDag(Context c, boolean forceDownload, TrainingsDag trainingsDag) {
		// Selects records whose trainingsdag column equals the day's id.
		SimpleStorageFilter filter = new SimpleStorageFilter("trainingsdag", trainingsDag.getId());
		return getAll(c, TrainingsAanwezigheid.class, forceDownload, filter);
	}
}
