package com.dordezo.clubassistent.activities;

import android.os.Bundle;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.fragments.OpstellingenFragment;

public class OpstellingActivity extends GlobalMenuActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_opstelling, R.string.title_activity_opstelling);
		
		OpstellingenFragment fragment = new OpstellingenFragment();

		Bundle extras = getIntent().getExtras();
		// The intent's extras go unchanged to the fragment as its arguments, and may be null.
		fragment.setArguments(extras);
		
		// A recreated activity, e.g. after a rotation, gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.activity_opstelling_frame, fragment).commit();
		}
	}
}
