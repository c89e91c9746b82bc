package com.dordezo.clubassistent.model;

import android.content.Context;

import com.dordezo.clubassistent.storage.SQLiteHelper;
import com.dordezo.clubassistent.storage.StoredModel;
import com.dordezo.clubassistent.storage.WebHelper;
import com.dordezo.clubassistent.storage.sql.TrainingsAfwezigheidRedenSQLiteHelper;
import com.dordezo.clubassistent.storage.web.TrainingsAfwezigheidRedenWebHelper;

import java.util.ArrayList;

/**
 * A reason for missing a training, chosen in the reason spinner of TrainingsAanwezigheidActivity.
 * Equality comes from StoredModel (class and id), so an unsaved reason has id 0 and equals any
 * other reason with id 0, such as the "Anders:" entry.
 */
public class TrainingsAfwezigheidReden extends StoredModel {

	private static final long serialVersionUID = -2457013820416915672L;

	private int id;

	private String text;

	public TrainingsAfwezigheidReden() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * No filter, so every reason is returned.
	 */
	public static ArrayList<TrainingsAfwezigheidReden> getAll(Context c, boolean forceDownload) {
		return getAll(c, TrainingsAfwezigheidReden.class, forceDownload);
	}

	@Override
	public SQLiteHelper<? extends StoredModel> getSQLiteHelper(Context c) {
		return new TrainingsAfwezigheidRedenSQLiteHelper(c);
	}

	@Override
	public WebHelper<? extends StoredModel> getWebHelper(Context c) {
		return new TrainingsAfwezigheidRedenWebHelper(c);
	}

	/**
	 * The spinner shows this text.
	 */
	@Override
	public String toString() {
		return text;
	}

}
