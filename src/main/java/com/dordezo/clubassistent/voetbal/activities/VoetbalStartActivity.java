/*
 * Sets up the start screen's buttons. getStartActivityButtonCreator returns a creator whose
 * createButton gives buttons 1 to 4 a background and an activity to open on click, each with an
 * empty Bundle. Any other number is left to the base creator.
 */
package com.dordezo.clubassistent.voetbal.activities;

import android.os.Bundle;
import android.widget.Button;

import com.dordezo.clubassistent.activities.GroepCategorieActivity;
import com.dordezo.clubassistent.activities.StandenActivity;
import com.dordezo.clubassistent.activities.StartActivity;
import com.dordezo.clubassistent.activities.UitslagenActivity;
import com.dordezo.clubassistent.activities.WedstrijdenActivity;
import com.dordezo.clubassistent.voetbal.R;

public class VoetbalStartActivity extends StartActivity {

	@Override
	protected StartActivityButtonCreator getStartActivityButtonCreator() {
		return new VoetbalStartActivityButtonCreator();
	}

	/**
	 * Inner, not static, so it can reach the outer activity's setOnClickListener through
	 * VoetbalStartActivity.this.
	 */
	private class VoetbalStartActivityButtonCreator extends StartActivityButtonCreator {

		@Override
		protected void createButton(Button button, int nummer) {
			switch (nummer) {
			case 1:
				button.setBackgroundResource(R.drawable.teams_button);
				VoetbalStartActivity.this.setOnClickListener(button, GroepCategorieActivity.class, new Bundle());
				
				break;
				
			case 2:
				button.setBackgroundResource(R.drawable.wedstrijden_button);
				VoetbalStartActivity.this.setOnClickListener(button, WedstrijdenActivity.class, new Bundle());
				
				break;
			case 3:
				button.setBackgroundResource(R.drawable.standen_button);
				VoetbalStartActivity.this.setOnClickListener(button, StandenActivity.class, new Bundle());
				
				break;
			case 4:
				button.setBackgroundResource(R.drawable.uitslagen_button);
				VoetbalStartActivity.this.setOnClickListener(button, UitslagenActivity.class, new Bundle());
				
				break;
			// Any number outside 1 to 4, such as 0 or 5, is handled by the base creator's
			// createButton.
			default:
				super.createButton(button, nummer);
				
				break;
			}
		}
	}
}
