/*
 * Shows the about screen. Tapping the image opens the club website in a browser, and a version
 * line from the app_version string is put in front of the help text.
 */
package com.dordezo.clubassistent.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordezo.clubassistent.R;

public class InfoActivity extends GlobalLayoutActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		ImageView ivDordeZo = (ImageView)findViewById(R.id.img_Dordezo);
		ivDordeZo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri http = Uri.parse("http://www.club-assistent.nl");
				startActivity(new Intent(Intent.ACTION_VIEW, http));
			}
		});

		TextView tv = (TextView)findViewById(R.id.infoactivity_help);
		// The new text starts with a line break, then the version, then the layout's own help
		// text.
		tv.setText("\nVersie " + getResources().getString(R.string.app_version) + tv.getText());
	}


}
