package com.dordezo.clubassistent.helpers;

import android.content.Context;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.ExpandListChild;
import com.dordezo.clubassistent.layout.ExpandableItem;
import com.dordezo.clubassistent.model.TrainingsDag;

import java.util.ArrayList;

/**
 * Root-level item in een uitklapbare lijst. De children van dit item zijn TrainingsDag objecten.
 */
public class DagTrainingen implements ExpandableItem {

	private ArrayList<TrainingsDag> dagTrainingen; // Trainingsdagen die als children worden getoond
	private Context context; // Context die gebruikt wordt om het juiste text op te halen
	private boolean others;

	/**
	 * "others" selects the heading: remaining training days or training days. dagTrainingen may be
	 * null.
	 */
	public DagTrainingen(Context c, ArrayList<TrainingsDag> dagTrainingen, boolean others) {
		this.context = c;
		this.dagTrainingen = dagTrainingen;
		this.others = others;
	}

	/**
	 * Returns a new list on every call. A null source yields an empty list, never null.
	 */
	@Override
	public ArrayList<ExpandListChild> getChildren() {
		// Ophalen van children
		ArrayList<ExpandListChild> children = new ArrayList<ExpandListChild>();

		// Als er trainingsdagen zijn, worden die als children toegevoegd
		if (this.dagTrainingen != null) {
			for (TrainingsDag trainingsDag : this.dagTrainingen) {
				children.add(trainingsDag);
			}
		}

		return children;
	}

	@Override
	public String getName() {
		// De naam hangt af van of dit de overige trainingsdagen zijn
		return others ? context.getString(R.string.overige_trainingsdagen) : context.getString(R.string.trainingsdagen);
	}
}
