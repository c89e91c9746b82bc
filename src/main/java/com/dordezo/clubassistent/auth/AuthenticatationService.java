/*
 * Android service that, on each bind, builds a new AccountAuthenticator for itself and returns
 * that authenticator's binder.
 */
package com.dordezo.clubassistent.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		AccountAuthenticator authenticator = new AccountAuthenticator(this);
		return authenticator.getIBinder();
	}

}
