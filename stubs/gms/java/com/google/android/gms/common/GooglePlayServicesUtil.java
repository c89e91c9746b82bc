/*
 * A plain stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil,
 * not the real library. The stand-in push services are always part of the app, so they are
 * always reported as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Always {@link ConnectionResult#SUCCESS}.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
