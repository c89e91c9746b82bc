/*
 * Shows toasts from any thread. Every public overload fixes the duration: show is short and
 * showLong is long. Overloads without a position pass 0. Int messages are resolved as string
 * resources before showToast hands the toast's creation and display to the activity's UI thread.
 */
package com.dordezo.clubassistent;

import android.app.Activity;
import android.widget.Toast;

public class CustomToast {

    public static void show(final Activity activity, String message, int position){
        show(activity, message, false, position);
    }

    public static void show(final Activity activity, int message, int position){
        show(activity, message, false, position);
    }

    public static void show(final Activity activity, String message){
        show(activity, message, false, 0);
    }

    public static void show(final Activity activity, int message){
        show(activity, message, false, 0);
    }

    public static void showLong(final Activity activity, String message, int position){
        show(activity, message, true, position);
    }

    public static void showLong(final Activity activity, int message, int position){
        show(activity, message, true, position);
    }

    public static void showLong(final Activity activity, String message){
        show(activity, message, true, 0);
    }

    public static void showLong(final Activity activity, int message){
        show(activity, message, true, 0);
    }

    private static void show(final Activity activity, int message, boolean longDuration, final int position){
        // The int is a string resource id, resolved against the activity on the calling thread, so
        // an unknown id throws Resources.NotFoundException here, before anything reaches the UI
        // thread.
        String msg = activity.getString(message);
        showToast(activity, msg, longDuration, position);
    }

    private static void show(final Activity activity, String message, boolean longDuration, int position){
        showToast(activity, message, longDuration, position);
    }

    private static void showToast(final Activity activity, final String message, final boolean longDuration, final int position){
        // runOnUiThread runs the block at once when already on the UI thread and otherwise queues
        // it, so background threads may call every public method.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity.getApplicationContext(), message,
                        longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                // Position 0, the default of the overloads without a position, and negative values
                // keep the system's placement. A positive value is passed to setGravity as a
                // gravity such as Gravity.TOP, with x and y offsets of 0.
                if(position > 0){
                    toast.setGravity(position, 0, 0);
                }
                toast.show();
            }
        });
    }

}
