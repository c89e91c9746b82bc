/*
 * Gives callers static hooks for reporting a screen view or a category, action and label event,
 * each given a Context.
 */
package com.dordezo.clubassistent;

import android.content.Context;

public class CustomGoogleAnalytics {

    public static void sendView(Context context, String screen_name){
    }

    public static void trackEvent(Context context, String category, String action, String label){
    }

    private static Void getTracker(Context context) {
        return null;
    }


}
