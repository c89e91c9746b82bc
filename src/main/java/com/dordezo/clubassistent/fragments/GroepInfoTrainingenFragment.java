/*
 * Fragment that uses LoaderFragment's loading frame while a background task fetches a group's
 * trainings and training days, then shows them in an expandable list. Plain trainings become items
 * first. The days, sorted newest first, follow them, wrapped in one DagTrainingen group. Trainers
 * can tap a day to open the attendance screen, and a cancelled result from that screen reloads
 * with a forced download.
 */
package com.dordezo.clubassistent.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.activities.TrainingsAanwezigheidActivity;
import com.dordezo.clubassistent.helpers.DagTrainingen;
import com.dordezo.clubassistent.layout.CAExpandableListAdapter;
import com.dordezo.clubassistent.layout.ExpandableItem;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.Training;
import com.dordezo.clubassistent.model.TrainingsDag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class GroepInfoTrainingenFragment extends LoaderFragment {
	
	private Groep groep;
	private ArrayList<Training> trainingen;
	private ArrayList<TrainingsDag> dagTrainingen;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_groep_info_trainingen);
    }
 
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	
        Bundle args = getArguments();
        groep = (Groep) args.getSerializable("groep");
        // A missing flag reads as false.
        final boolean forceDownload = args.getBoolean("forceDownload");

        startLoading(forceDownload);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancelled attendance result triggers a reload; resetLoading clears the download
        // mark, so the forced download is passed on to the task again.
        if (resultCode == TrainingsAanwezigheidActivity.AANWEZIGHEID_CANCELED) 
            resetLoading(true);
    } 

    @Override
    protected AsyncTask<Boolean, Void, Void> getContentLoader() {
        return new TrainingLoader();
    }
	
    private class TrainingLoader extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			boolean forceDownload = params[0];
			
			Activity activity = getActivity();
			
			// When the fragment is detached, trainingen becomes empty and dagTrainingen keeps
			// whatever value it held before.
			if (activity == null) {
				trainingen = new ArrayList<Training>();
			} else {
				trainingen = groep.getTrainingen(activity, forceDownload, true);
				dagTrainingen = groep.getDagTrainingen(activity, forceDownload);
				Collections.sort(dagTrainingen, new GroepInfoTrainingenFragment.TrainingSorter());
			}
			
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
			
			final View view = getView();
			
			// If the view is gone by the time loading ends, nothing is built, but finishLoading
			// still runs.
			if (view != null) {
				final ArrayList<ExpandableItem> items = new ArrayList<ExpandableItem>();
				final ExpandableListAdapter elAdapter;

				for (Training t: trainingen) {
					items.add(t);
				}
				
				boolean isTrainer = groep.isTrainer();
				for (TrainingsDag trainingsDag: dagTrainingen) {
					// Whether each day shows its arrow follows whether the user is a trainer,
					// matching the click listener set below.
					trainingsDag.setShowArrow(isTrainer);
				}
				
				// The list is built when either source has entries; otherwise the empty-page text
				// is shown.
				if ((trainingen != null && trainingen.size() > 0) || (dagTrainingen != null && dagTrainingen.size() > 0)) {
					if (dagTrainingen != null && dagTrainingen.size() > 0)
						items.add(new DagTrainingen(getActivity(), dagTrainingen, (trainingen != null && trainingen.size() > 0)));
					
					elAdapter = new CAExpandableListAdapter(getActivity(), items);
					
					LinearLayout llTrainingen = (LinearLayout) view.findViewById(R.id.groepinformatie_trainingen_ll);
					llTrainingen.removeAllViewsInLayout();
					
					// A fresh ExpandableListView replaces whatever the container held from an
					// earlier load.
					ExpandableListView groepView = new ExpandableListView(getActivity());
					final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					groepView.setLayoutParams(params);
					groepView.setAdapter(elAdapter);
					
					if (groep.isTrainer()) {	
						groepView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							
							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
								// The clicked child is cast to TrainingsDag, and request code 3
								// brings the result back to onActivityResult above.
								TrainingsDag td = (TrainingsDag)elAdapter.getChild(groupPosition, childPosition);

								Intent intent = new Intent(getActivity(), TrainingsAanwezigheidActivity.class);
								intent.putExtra("trainingsdag", td);
								startActivityForResult(intent, 3);

								return false;
							}
						});
					}
			
					groepView.setGroupIndicator(null);
					groepView.setDividerHeight(0);
					
					// With a single group, that group is expanded at once, so its children show
					// without a tap.
					if (items.size() == 1)
						groepView.expandGroup(0);

					llTrainingen.addView(groepView);
				} else {
					TextView emptyPage = (TextView) view.findViewById(R.id.groepinformatie_trainingen_leeg);
					emptyPage.setText("Er zijn geen trainingen voor deze groep gevonden.");
				}
			}
			
			finishLoading();
		}
    }
    
    /**
     * Orders training days by their dd-MM-yyyy date, latest first. For a January day on the left
     * and a March day of the same year on the right, d2.compareTo(d1) is positive, so the March
     * day sorts ahead.
     */
    private class TrainingSorter implements Comparator<TrainingsDag>{

		@Override
		public int compare(TrainingsDag lhs, TrainingsDag rhs) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			// 1 when the left date can't be parsed, -1 when only the right one fails
			int result = 1;
			
			try {
				Date d1 = formatter.parse(lhs.getDatum());
				// This is reached only after the left date has parsed, so a failure from here on
				// is counted against the right date.
				result = -1;
				Date d2 = formatter.parse(rhs.getDatum());
				
				return d2.compareTo(d1);
			} catch (ParseException e) {
				return result;
			}
		}
    }
}
