/*
 * A plain stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, not
 * the real library. It holds only the status code the app compares against.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    /**
     * The services are present and usable.
     */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
