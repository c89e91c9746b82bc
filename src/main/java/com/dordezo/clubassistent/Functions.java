/*
 * Gathers stateless helpers used across the app: date parsing and formatting, webservice URL
 * lookup from resources and the stored ClubApp, network and login checks that can warn the user,
 * dp and px conversion, asset reading, string padding and joining, and drawable-to-bitmap
 * rendering. getAcceptedFormats, preAppendAll and getClosingBracketIndex work together recursively
 * to expand a format pattern that has optional parts in brackets into every accepted variant. The
 * other helpers are independent of one another.
 */
package com.dordezo.clubassistent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordezo.clubassistent.activities.ClubActivity;
import com.dordezo.clubassistent.activities.LogInActivity;
import com.dordezo.clubassistent.activities.StartActivity;
import com.dordezo.clubassistent.model.Club;
import com.dordezo.clubassistent.model.ClubApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Functions {

    /**
     * Shared formatters built once with the device's default locale. strToCalendar(String) parses
     * with dateFormat.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

    public static String getMainWebserviceUrl(Activity activity) {
        return activity.getResources().getString(R.string.webservice_main_url);
    }

    /**
     * Builds the club endpoint by appending the webservice_url string resource to the stored
     * ClubApp's domain, with no separator added between them. Throws a RuntimeException when
     * UserData holds no ClubApp.
     */
    public static String getClubWebserviceUrl(Context context){
        ClubApp clubApp = UserData.getClubApp(context);
        if(clubApp == null){
            throw new RuntimeException("Geen ClubApp gevonden");
        }
        if(context == null){
            CustomLog.e("Context is null");
        }
        if(context.getResources() == null){
            CustomLog.e("Resources is null");
        }

        String url = clubApp.getDomain() + context.getResources().getString(R.string.webservice_url);
        return url;
    }

    public static Date strToDate(String string, String format) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
        return Functions.strToDate(string, f);
    }

    public static Date strToDate(String string, SimpleDateFormat f) throws ParseException {
        return f.parse(string);
    }

    public static String dateToString(Date date, String format)
    {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
        return f.format(date);
    }

    public static String dateToString(Calendar cal, String format)
    {
        return Functions.dateToString(cal.getTime(), format);
    }

    /**
     * Parses the date and time joined by a single space, so format must describe both parts, for
     * example "dd-MM-yyyy HH:mm". A null date returns the current time. A null or empty time falls
     * back to strToCalendar(string), which ignores format and uses dateFormat. A parse failure
     * prints the stack trace and returns the current time.
     */
    public static Calendar strToCalendar(String string, String time, String format){
        Calendar cal = Calendar.getInstance();
        if(string != null){
            if(time != null && !time.equals("")) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
                    Date d = f.parse(string + " " + time);
                    cal.setTime(d);
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            } else {
                cal = Functions.strToCalendar(string);
            }
        }
        return cal;
    }

    /**
     * Null or unparsable input gives a Calendar set to the current time instead of an exception,
     * so callers can't tell a failure from a real date of today.
     */
    public static Calendar strToCalendar(String string)
	{
		Calendar cal = Calendar.getInstance();
		if(string != null) {
			try {
				Date d = Functions.dateFormat.parse(string);
				cal.setTime(d);
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}
		return cal;
	}

    /**
     * Same fallback to the current time as the single-argument version, but parses with the
     * caller's pattern.
     */
    public static Calendar strToCalendar(String string, String format)
    {
        Calendar cal = Calendar.getInstance();
        if(string != null) {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
            try {
                Date d = f.parse(string);
                cal.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return cal;
    }

    public static String dateToPrettyString(Date date){
        // The pattern gives the abbreviated weekday, the day without padding, the short month name
        // and a two-digit year, in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("E d MMM yy", Locale.getDefault());
        String date_string = df.format(date);
        return date_string;
    }

    public static long timeDifferenceInMinutes(Date date1, Date date2){
        // The result is signed and positive when date1 is later. Integer division truncates toward
        // zero, so a 90-second gap gives 1 and a gap of minus 90 seconds gives -1.
        return (date1.getTime() - date2.getTime()) / (60 * 1000);
    }

	/**
	 * Returns true only when a context is given and the active network is connected or connecting.
	 * A null context returns false and shows no toast.
	 */
	public static boolean Connection(Context context, boolean message)
	{
		boolean success = false;
		if(context != null)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting())
			{
				success = true;
			}
			else
			{
				if(message)Toast.makeText(context.getApplicationContext(), "Geen internet verbinding!", Toast.LENGTH_SHORT).show();
			}
		}
		return success;
	}

	/**
	 * When the user is logged out and message is true, the method shows a dialog but returns false
	 * at once. The button the user later taps never changes this return value.
	 */
	public static boolean LoggedIn(final Activity context, boolean message)
	{
		boolean loggedIn = false;
		if(context != null)
		{
			SessionManager session = SessionManager.getCurrentSession(context);
			if(session.isLoggedIn())
			{
				loggedIn = true;
			}
			else
			{
				if(message)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setMessage("Log in om dit onderdeel te bekijken")
					.setCancelable(true)
					.setPositiveButton("Naar inlogscherm",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Leaving for the login screen needs a connection. Without one, Connection
						// shows its own toast and the user stays on this activity.
						if(Functions.Connection(context, true))
						{
							Intent logInIntent = new Intent(context, LogInActivity.class);
							// Hands LogInActivity the current extras, StartActivity as toPage and
							// this activity's class as fromPage. This activity is then finished
							// and leaves the back stack.
							logInIntent.putExtra("passedParams", context.getIntent().getExtras());
							logInIntent.putExtra("toPage", StartActivity.class);
							logInIntent.putExtra("fromPage", context.getClass());
							context.startActivity(logInIntent);
							context.finish();
						}
					}
					})
					.setNegativeButton("Annuleren",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		}
		return loggedIn;
	}

	/**
	 * Returns 0 when logged out. When logged in, it parses the session's lid_id, and
	 * Integer.parseInt throws NumberFormatException if that value is null or not numeric.
	 */
	public static int getLidId(Context context){
    	SessionManager session = SessionManager.getCurrentSession(context);
		int lid_id = 0;
		if(session.isLoggedIn()) {
			lid_id = Integer.parseInt(session.getUserDetails().get("lid_id"));
		}
		return lid_id;
	}

    /**
     * Only attaches a click listener. On click, a null club shows a toast instead of opening
     * ClubActivity, and the club's name is sent as both the naam and the club extra.
     */
    public static void showClubInfo(TextView textveld, Club club, final Context context) {
        final Club c = club;
        textveld.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (c != null) {
                    Intent tegenstanderIntent = new Intent(context, ClubActivity.class);
                    tegenstanderIntent.putExtra("naam", c.getNaam());
                    tegenstanderIntent.putExtra("club", c.getNaam());
                    context.startActivity(tegenstanderIntent);
                } else {
                    Toast.makeText(context.getApplicationContext(), "Geen club informatie gevonden.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Truncates or right-pads with spaces to exactly n characters: ("abc", 5) gives "abc  " and
     * ("abcdef", 3) gives "abc". A negative n reaches substring and throws.
     */
    public static String makeStringOfLengthN(String string, int n){
        String trimmedString = string;
        if (trimmedString.length() >= n) {
            trimmedString = trimmedString.substring(0, n);
        } else {
            int padding = n - trimmedString.length();
            for (int i = 0; i < padding; i++) {
                trimmedString = trimmedString.concat(" ");
            }
        }
        return trimmedString;
    }

	public static int GetDipsFromPixel(Context context,float pixels)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds half up, the inverse of GetPixelsFromDip. Example: 100 px
		// at density 2.0 gives 50 + 0.5, so 50 dp.
		float dps = pixels / scale + 0.5f;
		return (int)dps;
	}

	public static int GetPixelsFromDip(Context context, float dps)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds half up for positive values. Example: 25 dp at density 1.5 gives 37.5
		// + 0.5 = 38.0, so 38 px.
		float pixels = dps * scale + 0.5f;
		return (int)pixels;
	}

    /**
     * Reads the asset line by line and joins the lines without separators, so a file holding "a"
     * and "b" on two lines yields "ab". try-with-resources closes the stream. The method returns
     * null if the asset can't be opened or read.
     */
    public static String readFileFromAssets(Context context, String filename){
        String ret = null;
        try (InputStream inputStream = context.getAssets().open(filename)) {
            InputStreamReader inputreader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            StringBuilder text = new StringBuilder();
            String line;
            while (( line = buffreader.readLine()) != null) {
                text.append(line);
            }
            ret = text.toString();
        } catch (IOException e) {
        } return ret;
    }

    public static String insertBefore(String file, String after, String insertion){
        StringBuilder sb = new StringBuilder(file);
        // The after text must occur in file. The insertion goes right before its first occurrence,
        // and a missing match gives indexOf -1, which makes insert throw.
        return sb.insert(sb.indexOf(after), insertion).toString();
    }

    /**
     * Expands a pattern whose bracketed parts are optional into all variants. Example:
     * "dd-MM(-yyyy)" with an empty list splits off "dd-MM", expands "(-yyyy)" to ["", "-yyyy"],
     * then prefixes both parts to give ["dd-MM", "dd-MM-yyyy"]. The passed list receives the base
     * case's entry and may be returned itself, so callers should pass a new list.
     */
    public static ArrayList<String> getAcceptedFormats(String format, ArrayList<String> accepted)
    {
        ArrayList<String> list;
        format = format.trim();
        if (format.equals("") || !format.contains("("))
        {
            list = accepted;
            list.add(format);
        }
        // there is a '(' in the format string; recursively find possible formats
        else
        {
            if (format.charAt(0) != '(')
            {
                // Text before the first bracket is fixed. Every variant of the remainder gets it
                // as a prefix.
                String formatPart = format.substring(0, format.indexOf("("));
                String rest = format.substring(format.indexOf("("));
                ArrayList<String> restAccepted = getAcceptedFormats(rest, accepted);
                list = preAppendAll(restAccepted, formatPart);
            }
            else
            {
                // find the next closing bracket in the string (and take care of nested brackets)
                int closingIndex = getClosingBracketIndex(format.substring(format.indexOf("(") + 1));
                // In this branch the format starts with '(', so the substring begins at index 1
                // and the returned index, one past ')' in that substring, is exactly the index of
                // the matching ')' in format.
                String optionalformat = format.substring(format.indexOf("(") + 1, closingIndex);
                String rest = format.substring(closingIndex + 1);
                // add the accepted formats without the optional format within brackets
                ArrayList<String> restAccepted = getAcceptedFormats(rest, accepted);
                list = restAccepted;
                // list and restAccepted are the same object, but preAppendAll builds its new list
                // before addAll runs. The result holds the variants without the optional part,
                // followed by those with it.
                list.addAll(preAppendAll(restAccepted, optionalformat));
            }
        }
        return list;
    }

    /**
     * Returns a new list with format put in front of each entry, in the same order, and leaves the
     * input unchanged.
     */
    public static ArrayList<String> preAppendAll(ArrayList<String> accepted, String format)
    {
        ArrayList<String> appended = new ArrayList<String>();
        for (String pattern : accepted)
        {
            appended.add(format + pattern);
        }
        return appended;
    }

    /**
     * Expects the text just after an opening bracket, so the depth starts at 1. Returns the index
     * one past the matching ')'. Example: "a(b)c)d" reaches depth 2 at index 1, 1 at index 3 and 0
     * at index 5, and returns 6. Unbalanced input logs an error and returns the string's length.
     */
    public static int getClosingBracketIndex(String format)
    {
        int openingBrackets = 1;
        int i = 0;
        for (; i < format.length() && openingBrackets != 0; i++) {
            if (format.charAt(i) == '(') {
                openingBrackets++;
            } else if (format.charAt(i) == ')') {
                openingBrackets--;
            }
        }
        if (openingBrackets != 0)
        {
            Log.e("GetClosingBracketIndex", "Error, unbalanced brackets in " + format);
        }
        return i;
    }

    /**
     * Places joiner between the items' string forms: [1, 2, 3] with ", " gives "1, 2, 3". An empty
     * array gives "", and a null item appends "null". The check looks at the text built so far, so
     * leading items that print as empty get no joiner: ["", "a"] gives "a".
     */
    public static String join(Object[] things, String joiner) {
        String result = "";
        for (Object thing : things) {
            if (!result.equals("")) {
                result += joiner;
            }
            result += thing;
        }
        return result;
    }

    public static String join(List<? extends Object> things, String joiner) {
        return join(things.toArray(), joiner);
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn at its intrinsic
     * size into a new ARGB_8888 bitmap. Drawables without an intrinsic size report -1, which
     * createBitmap rejects.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
