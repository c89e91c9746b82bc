/*
 * Asks whether the user is a member. The member button starts the Android AccountManager flow to
 * add an account whose type is this app's package name. The non-member button records that the
 * question was asked, opens StartActivity and closes this screen. The title shows the club app's
 * name when one is stored.
 */
package com.dordezo.clubassistent.activities;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;

public class AskForAccountActivity extends GlobalLayoutActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_for_account);
		
		if(UserData.getClubApp(AskForAccountActivity.this) != null)
		{
			setActionBarTitle(UserData.getClubApp(AskForAccountActivity.this).getName());
		}
		
		CustomLog.d(getPackageName());
		
		Button lidBtn = (Button)findViewById(R.id.buttonLid);
		lidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AccountManager accountManager = AccountManager.get(AskForAccountActivity.this);
            	// Passing this activity lets the account manager launch its own add-account
            	// screen. No callback is given, so the result is not read here.
            	accountManager.addAccount(getPackageName(), null, null, null, AskForAccountActivity.this, null, null);
            }
        });
		
		Button geenLidBtn = (Button)findViewById(R.id.buttonGeenLid);
		geenLidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	UserData.setAskedForAccount(AskForAccountActivity.this);
            	Intent intent = new Intent(AskForAccountActivity.this, StartActivity.class);
           		startActivity(intent);
           		finish();
            }
		});
	}

}
