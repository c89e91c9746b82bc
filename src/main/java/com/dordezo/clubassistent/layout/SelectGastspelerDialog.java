/*
 * Lets the user pick a guest player in two steps. Choosing a team in the first spinner starts a
 * background load of its members, drops those already in the guest list, and fills the second
 * spinner. Callers supply teams through `setTeams`; `setGastspelers` must be called before a team
 * is chosen for the exclusion to apply. The player spinner stays disabled until a non-empty member
 * list arrives.
 */
package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.Groep;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.WedstrijdGastspeler;

import java.util.ArrayList;

public class SelectGastspelerDialog extends LinearLayout 
{
	private ArrayList<WedstrijdGastspeler> gastspelers;
	private Spinner spelerSpinner;
	private Spinner teamSpinner;
	private ArrayAdapter<GroepLid> spelerAdapter;
	private ArrayAdapter<Groep> teamAdapter;

	/**
	 * Loads a team's members off the UI thread; onPostExecute then fills the player spinner back
	 * on the UI thread.
	 */
	private class LedenLoader extends AsyncTask<Groep, Void, Void> 
	{
		private ArrayList<GroepLid> leden;

		@Override
		protected Void doInBackground(Groep... params) 
		{
			Groep t = params[0];
			leden = GroepLid.getLedenPerGroep(getContext(), false, t);
			if (gastspelers != null)
				leden.removeAll(gastspelers);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			fillSpelerSpinner(leden);
		}
	}
	
	public SelectGastspelerDialog(Context context) {
		super(context);
		init(context, null);
	}

	public SelectGastspelerDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) 
	{
        LayoutInflater i = (LayoutInflater)context.
        			getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View v = i.inflate(R.layout.select_gastspeler_fragment, this);
        
        teamSpinner = (Spinner) v.findViewById(R.id.gastspelerdialog_teamSpinner);
        teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) 
            {
            	Groep t = (Groep) adapterView.getSelectedItem();
            	if (t != null) {
            		LedenLoader lenloader = new LedenLoader();
                	lenloader.execute(t);
            	}
            }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				// With no team chosen, the player list is emptied and its spinner disabled.
				spelerAdapter.clear();
				spelerSpinner.setEnabled(false);
			}
        });

        spelerSpinner = (Spinner) v.findViewById(R.id.gastspelerdialog_spelerSpinner);
    	// Stays disabled until a loader delivers at least one member.
    	spelerSpinner.setEnabled(false);
	}

	private void fillTeamSpinner(ArrayList<Groep> teams) 
	{
		// A new team list empties the old player list, so players of a team from an earlier list
		// cannot still be picked.
		if (spelerAdapter != null)
			spelerAdapter.clear();
		spelerSpinner.setEnabled(false);

		teamAdapter = new ArrayAdapter<Groep>(this.getContext(),
			    android.R.layout.simple_spinner_item, 
			    teams != null ? teams : new ArrayList<Groep>());
		teamSpinner.setAdapter(teamAdapter);
		teamSpinner.setEnabled(teams != null && teams.size() > 0);
	}

	private void fillSpelerSpinner(ArrayList<GroepLid> spelers) 
	{
		Log.d("SelectGastspeler", "Filling speler spinner met "+(spelers == null ? "Null" : spelers.size())+" spelers");
		spelerAdapter = new ArrayAdapter<GroepLid>(this.getContext(),
			    android.R.layout.simple_spinner_item, 
			    spelers);
		spelerSpinner.setAdapter(spelerAdapter);
		spelerSpinner.setEnabled(spelers != null && spelers.size() > 0);
	}
	
	public GroepLid getSelectedLid()
	{
		// Returns null when the spinner has no selection, for example before any member list has
		// loaded.
		return (GroepLid) spelerSpinner.getSelectedItem();
	}

	public Groep getSelectedTeam()
	{
		return (Groep) teamSpinner.getSelectedItem();
	}
	
	public void setTeams(ArrayList<Groep> teams) {
		this.fillTeamSpinner(teams);
	}
	
	public void setGastspelers(ArrayList<WedstrijdGastspeler> gastspelers) {
		this.gastspelers = gastspelers;
	}
	
}
