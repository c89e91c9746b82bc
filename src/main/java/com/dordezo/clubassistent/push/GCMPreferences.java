/*
 * Defines two public string constants that other code reads statically.
 */
package com.dordezo.clubassistent.push;

public class GCMPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String LID_ID = "lid_id";
}
