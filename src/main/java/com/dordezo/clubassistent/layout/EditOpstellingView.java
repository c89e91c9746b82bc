/*
 * A compound view: a spinner listing line-ups by name, above an OpstellingView that shows or edits
 * the chosen one. setOpstellingen fills the spinner. Choosing a name finds the line-up with that
 * name and hands it to the inner view. Edit mode disables the spinner so the line-up can't be
 * switched mid-edit, and view mode enables it again; both notify the mode listener. saveOpstelling
 * writes the edited places and the line-up on a background thread.
 */
package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.OpstellingsPlaats;
import com.dordezo.clubassistent.model.OpstellingsType;

import java.util.ArrayList;

public class EditOpstellingView extends RelativeLayout{
	private SparseArray<Opstelling> opstellingen;
	private SparseArray<OpstellingsType> opstellingsTypes;
	private ArrayAdapter<String> opstAdapter;
	private OpstellingView opstellingView;
	private Spinner spinnerOpstelling;
	private Opstelling opstelling;
	private ModeChangedListener modeChangedListener;
	
	public EditOpstellingView(Context context) {
		super(context);
		init(context);
	}

	public EditOpstellingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditOpstellingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as root attaches the inflated layout straight into this RelativeLayout.
		View v = inflater.inflate(R.layout.edit_opstelling_view, this);
		
		spinnerOpstelling = (Spinner)v.findViewById(R.id.editopstelling_typeSpinner);
		spinnerOpstelling.setOnItemSelectedListener(onOpstellingSelected);
		opstellingView = (OpstellingView) v.findViewById(R.id.editopstelling_opstellingview);
	}
	
	private void fillOpstellingSpinner(){
		// With no line-ups, the spinner is disabled. An empty adapter is still kept, so name
		// lookups return -1 instead of failing.
		if (opstellingen != null && opstellingen.size() > 0){
			spinnerOpstelling.setEnabled(true);
			String[] opstellingNamen = new String[opstellingen.size()];
			// SparseArray keeps its keys sorted, so the spinner lists the names in ascending id
			// order.
			for (int i=0;i<opstellingen.size();i++){
				opstellingNamen[i] = opstellingen.valueAt(i).getNaam();
			}
			
			opstAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, opstellingNamen);		
			opstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerOpstelling.setAdapter(opstAdapter);
		} else {
			spinnerOpstelling.setEnabled(false);
			opstAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[0]);
		}
		spinnerOpstelling.setPrompt("Kies een opstelling");
	}
	
	public void setOpstellingsTypes(ArrayList<OpstellingsType> opstellingsTypes){
		// Each call builds a new map. On duplicate ids, the last type in the list wins.
		this.opstellingsTypes = new SparseArray<OpstellingsType>();
		for (OpstellingsType type : opstellingsTypes)
			this.opstellingsTypes.put(type.getId(), type);
		
	}
	
	public void setOpstellingen(ArrayList<Opstelling> opstellingen){
		// The spinner is rebuilt from the new map. Duplicate ids keep only the last line-up.
		this.opstellingen = new SparseArray<Opstelling>();
		for (Opstelling opstelling : opstellingen)
			this.opstellingen.put(opstelling.getId(), opstelling);
		
		fillOpstellingSpinner();
	}
	
	public void setAanwezigeTeamleden(ArrayList<GroepLid> aanwezigen){
		opstellingView.setTeamLeden(aanwezigen);
	}
	
	public void setOpstellingEditMode(){
		spinnerOpstelling.setEnabled(false);
		// 1 = bewerkmodus
		opstellingView.setMode(OpstellingView.EDIT_MODE);
		// The listener is optional and is called after the mode has been switched.
		if (modeChangedListener != null) modeChangedListener.modeChanged();
	}
	
	public void setOpstellingViewMode(){
		spinnerOpstelling.setEnabled(true);
		// 0 = weergavemodus
		opstellingView.setMode(OpstellingView.VIEW_MODE);
		if (modeChangedListener != null) modeChangedListener.modeChanged();
	}
	
	public void saveOpstelling(){
		if (opstellingView.isEdited()) {
			// The saved line-up is the one a later resetOpstelling returns to.
			opstellingView.setOpstelling(opstelling);
			// The save runs off the UI thread, and each place is saved before the line-up itself.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Context context = getContext();
					for (OpstellingsPlaats plaats : opstelling.getPlaatsen()){
						plaats.save(context);
					}
					opstelling.save(context);
				}
			}).start();
		}
	}
	
	public boolean isEditing(){
		return opstellingView.getMode() == OpstellingView.EDIT_MODE;
	}

	public boolean isEdited() {
		// False until the inner view exists.
		return opstellingView == null ? false : opstellingView.isEdited();
	}
	
	public void resetOpstelling(){
		opstellingView.reset();
	}
	
	public void setInitListener(OpstellingView.InitListener listener){
		// The listener is dropped when the inner view is absent.
		if (opstellingView != null){
			opstellingView.setInitListener(listener);
		}
	}

	public void selectOpstelling(Opstelling opstelling) {
		CustomLog.i("Selectie naam: "+ opstelling.getNaam());
		CustomLog.i("Selectie pos: "+ opstAdapter.getPosition(opstelling.getNaam()));
		// The spinner is selected by name. A name that isn't listed gives position -1.
		spinnerOpstelling.setSelection(opstAdapter.getPosition(opstelling.getNaam()));
		// Only the first line-up is stored and shown directly; later changes reach the view
		// through the spinner's selection listener.
		if(this.opstelling == null) {
			this.opstelling = opstelling;
			opstellingView.setOpstelling(opstelling);
		}
	}

	private AdapterView.OnItemSelectedListener onOpstellingSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View parent, int position, long id) {
			Opstelling old = opstelling;
	        String opstellingNaam = opstAdapter.getItem(position);
	        // The first line-up with the selected name, in id order, is taken, so duplicate names
	        // always resolve to the lowest id.
	        for (int i=0;i<opstellingen.size();i++){
	        	Opstelling selected = opstellingen.valueAt(i);
	        	if (opstellingNaam.equals(selected.getNaam())){
	        		opstelling = selected;
	        		break;
	        	}
	        }
	        
	        // A reference comparison, so the inner view is reset only when a different line-up
	        // object is chosen.
	        if (old != opstelling)
	        	opstellingView.setOpstelling(opstelling);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	public Opstelling getOpstelling() {
		return opstelling;
	}

	public void setModeChangedListener(ModeChangedListener modeChangedListener) {
		this.modeChangedListener = modeChangedListener;
	}
	
	public interface ModeChangedListener {
		public void modeChanged();
	}
}
