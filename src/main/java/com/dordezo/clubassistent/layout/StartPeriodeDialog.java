/*
 * Dialog content for starting a match period: the club logo, a 24-hour time picker set to the
 * current hour, and one radio button per period of the match's playing-time scheme. Buttons
 * alternate between two radio groups, odd periods in the first and even in the second, and two
 * listeners keep at most one button checked across both groups. `selectPeriode` and
 * `getSelectedPeriode` map a 1-based period number to a group and child index and back. Only the
 * three-argument constructor loads the match and its Speeltijd; the two-argument one adds no
 * buttons.
 */
package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;
import com.dordezo.clubassistent.layout.styles.ContentLinearLayout;
import com.dordezo.clubassistent.model.Speeltijd;
import com.dordezo.clubassistent.model.Wedstrijd;

import java.util.Calendar;

public class StartPeriodeDialog extends ContentLinearLayout 
{
	private Wedstrijd w;
	private Speeltijd s;
	private TimePicker timePicker;
	private RadioGroup rgPeriods1;
	private RadioGroup rgPeriods2;

	public StartPeriodeDialog(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context, attrs);
	}

	public StartPeriodeDialog(Context context, AttributeSet attrs, Wedstrijd wedstrijd) 
	{
		super(context, attrs);
		w = wedstrijd;
		// The match's playing-time scheme is fetched by id before init, since init reads its
		// periods and abbreviations.
		s = new Speeltijd();
		s.setId(wedstrijd.getSpeeltijdId());
		s.fetch(context, false);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) 
	{
        LayoutInflater i = (LayoutInflater)context.
        			getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View v = i.inflate(R.layout.start_periode_dialog, this);
        if (UserData.getClubApp(context) != null)
        {
        	ImageView ivClublogo = (ImageView) v.findViewById(R.id.clublogo);
        	if (ivClublogo != null)
        		ivClublogo.setImageBitmap(UserData.getClubApp(context).getIconBitmap(context));
        }
        // Time picker layout
        timePicker = (TimePicker) v.findViewById(R.id.startperiodedailog_timepicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        
        // RadioGroup
		rgPeriods1 = (RadioGroup) v.findViewById(R.id.wedstrijdevent_rbgHalfs1);
		rgPeriods2 = (RadioGroup) v.findViewById(R.id.wedstrijdevent_rbgHalfs2);
		CustomLog.w(String.valueOf(w));
		CustomLog.w(String.valueOf(s));
		
		// Fill radiogroup based on periods in wedstrijd/spel
		if (w != null)
		{
			for (int p = 1; p <= s.getNumberOfPeriodes(); p++) {
				RadioButton btn = new RadioButton(context);
				btn.setButtonDrawable(R.drawable.checkbox);
				btn.setText(s.getPeriode(p).getAfkorting());
				btn.setTextSize(12);
				// True for odd p, so periods 1, 3 and 5 go to the first group and 2 and 4 to the
				// second.
				if ((p+1)%2 == 0)
					rgPeriods1.addView(btn);
				else 
					rgPeriods2.addView(btn);
			}
		}
		rgPeriods1.clearCheck();
		rgPeriods2.clearCheck();
		rgPeriods1.setOnCheckedChangeListener(OnCheckedChangeListener1);
		rgPeriods2.setOnCheckedChangeListener(OnCheckedChangeListener2);
		if (w != null)
			selectPeriode(w.getPeriod()+1);
	}
	/**
	 * A check in group 1 clears group 2. Group 2's listener is detached during the clear, so the
	 * clear cannot call back into this pair, then it is reattached.
	 */
	private RadioGroup.OnCheckedChangeListener OnCheckedChangeListener1 = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != -1)
			{
				rgPeriods2.setOnCheckedChangeListener(null);
				rgPeriods2.clearCheck();
				rgPeriods2.setOnCheckedChangeListener(OnCheckedChangeListener2);				
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener OnCheckedChangeListener2 = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != -1)
			{
				rgPeriods1.setOnCheckedChangeListener(null);
				rgPeriods1.clearCheck();
				rgPeriods1.setOnCheckedChangeListener(OnCheckedChangeListener1);				
			}
		}
	};
	
	public void selectPeriode(int index) {
		// Select button with index on the radiogroups
		if (index >= 0 && rgPeriods1 != null && rgPeriods2 != null &&
			index-1 < (rgPeriods1.getChildCount()+rgPeriods2.getChildCount()))
		{
			// Index 1 checks group 1 child 0, index 2 checks group 2 child 0, and index 5 checks
			// group 1 child 2.
			if ((index-1)%2 == 0)
				rgPeriods1.check(rgPeriods1.getChildAt((index-1)/2).getId());
			else
				rgPeriods2.check(rgPeriods2.getChildAt((index-1)/2).getId());
		}
	}
	
	public int getSelectedPeriode() 
	{
		int result = 0;
		int chkId1 = rgPeriods1.getCheckedRadioButtonId();
		int chkId2 = rgPeriods2.getCheckedRadioButtonId();
		// Bepaal welke rgb geselecteerd is
		int chkId = (chkId1 == -1 ? chkId2 : chkId1);
		RadioGroup rbg = (chkId1 == -1 ? rgPeriods2 : rgPeriods1);
		// Zoek de index van de ingevulde checkbox 
		for (int i=0; i < rbg.getChildCount(); i++)
		{
			if (rbg.getChildAt(i).getId() == chkId)
			{
				// Child i of group 1 gives period 2i+1, and child i of group 2 gives period 2i+2.
				// The result stays 0 when no button in either group is checked.
				result = i*2 + (chkId1 == -1 ? 1 : 0);
				result += 1;
				break;
			}
		}
		return result;
	}

	/**
	 * Left-pads with zeros to n characters, and a longer string is cut to its first n characters;
	 * ("7", 2) gives "07".
	 */
	private String padZeros(String v, int n) {
		String result;
		if (v.length() >= n)
			result = v.substring(0,n);
		else
		{
			String val = "";
			for (int i=0; i < (n-v.length()) ; i++)
				val += "0";
			result = val + v;
		}
		return result;
	}
	
	public String getTime()
	{
		java.util.Calendar c = java.util.Calendar.getInstance();
		// The seconds come from the current clock because the picker only holds hour and minute.
		int seconds = c.get(java.util.Calendar.SECOND);
		// Builds an HH:MM:SS string, for example 9:05 with 3 seconds gives "09:05:03".
		return padZeros(""+timePicker.getCurrentHour(), 2) + ":" +
			   padZeros(""+timePicker.getCurrentMinute(), 2) +  ":" +
			   padZeros(""+seconds, 2);
	}
}
