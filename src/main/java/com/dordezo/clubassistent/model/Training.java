/*
 * Represents a recurring training slot of a group, with day, time and field, and acts as an
 * expandable list item whose children are its training days. Days are loaded through TrainingsDag
 * and cached in trainingsDagen. getChildren only reads that cache, so getTrainingsDagen must run
 * first for children to appear.
 */
package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.layout.ExpandListChild;
import com.dordezo.clubassistent.layout.ExpandableItem;
import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.SimpleStorageFilter;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.TrainingSQLiteHelper;
import com.dordezo.clubassistent.storage.web.TrainingWebHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class Training extends StoredModel implements Serializable, ExpandableItem {

	private static final long serialVersionUID = -9138454176889488068L;

	private int id;

	private int groep;

	private String dag;

	private String tijd;

	private String veld;

	/**
	 * Cache filled by getTrainingsDagen; null until that method runs.
	 */
	private ArrayList<TrainingsDag> trainingsDagen;

	public Training() {
	}

	public Training(int id) {
		this.id = id;
	}

	public Training(String dag, String tijd, String veld) {
		super();
		this.dag = dag;
		this.tijd = tijd;
		this.veld = veld;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDag() {
		return dag;
	}

	public void setDag(String dag) {
		this.dag = dag;
	}

	public String getTijd() {
		return tijd;
	}

	public void setTijd(String tijd) {
		this.tijd = tijd;
	}

	public String getVeld() {
		return veld;
	}

	public void setVeld(String veld) {
		this.veld = veld;
	}

	public int getGroep() {
		return groep;
	}

	public void setGroep(int groep) {
		this.groep = groep;
	}

	public ArrayList<TrainingsDag> getTrainingsDagen(Context c, boolean forceDownload) {
		// Days are loaded once and cached; a forced download loads them again.
		if(trainingsDagen == null || forceDownload) trainingsDagen = TrainingsDag.getTrainingsDagenPerTraining(c, forceDownload, this);
		return trainingsDagen;
	}

	@Override
	public SQLiteHelper<Training> getSQLiteHelper(Context c) {
		return new TrainingSQLiteHelper(c);
	}

	@Override
	public WebHelper<Training> getWebHelper(Context c) {
		return new TrainingWebHelper(c);
	}

	/**
	 * Loads every training whose groep column equals the group's id, from storage or by a forced
	 * download.
	 */
	public static ArrayList<Training> getTrainingenPerGroep(Context c, boolean forceDownload, Groep groep) {
		SimpleStorageFilter filter = new SimpleStorageFilter("groep", groep.getId());
		return getAll(c, Training.class, forceDownload, filter);
	}

	@Override
	public ArrayList<ExpandListChild> getChildren() {
		ArrayList<ExpandListChild> children = new ArrayList<ExpandListChild>();
		if(trainingsDagen != null) {
			for(TrainingsDag trainingsDag : trainingsDagen) {
				children.add(trainingsDag);
			}
		}

		return children;
	}

	@Override
	public String getName() {
		return getDag() + " " + getTijd();
	}

}
