package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.UserData;

/**
 * Static helpers that color views from the stored club app. Each setter skips styling when no club
 * app is stored, so the view keeps its XML or theme values.
 */
public class LayoutStyle {

    /** Sets the header title to the name of the club. */
    public static void setHeaderTitle(TextView header, Context context) {
        // With no club app, the header keeps whatever text it already has.
        if (UserData.getClubApp(context) != null){
            header.setText(UserData.getClubApp(context).getName());
        }
    }

    /** Style a layout with the content-color of the club. */
    public static void setContentColor(View layout, Context context){
        if (UserData.getClubApp(context) != null){
            layout.setBackgroundColor(UserData.getClubApp(context).getContentColor());
        }
    }

    /** Style a header-layout with the header-color of the club. */
    public static void setHeaderColor(View layout, Context context){
        if (UserData.getClubApp(context) != null){
            layout.setBackgroundColor(UserData.getClubApp(context).getHeaderColor());
        }
    }
    /** Style a title-text with the header-title-color of the club. */
    public static void setHeaderTextColor(View textView, Context context){
        // textView must be a TextView, or the cast throws ClassCastException.
        if (UserData.getClubApp(context) != null){
            ((TextView)textView).setTextColor(UserData.getClubApp(context).getHeaderTextColor());
        }

    }

    /** Style a sub-header layout with the sub-header-color of the club. */
    public static void setSubHeaderColor(View layout, Context context){
        if (UserData.getClubApp(context) != null){
            layout.setBackgroundColor(UserData.getClubApp(context).getSubHeaderColor());
        }
    }
    /** Style a sub-header text with the sub-header-text-color of the club. */
    public static void setSubHeaderTextColor(View textView, Context context){
        // The same cast rule as in setHeaderTextColor applies here.
        if (UserData.getClubApp(context) != null){
            ((TextView)textView).setTextColor(UserData.getClubApp(context).getSubHeaderTextColor());
        }

    }

    /** Style a row layout with the row-color of the club. */
    public static void setRowColor(View layout, Context context){
        if (UserData.getClubApp(context) != null){
            layout.setBackgroundColor(UserData.getClubApp(context).getRowColor());
        }
    }
    /** Style a row text in black. */
    public static void setRowTextColor(View textView, Context context){
        ((TextView)textView).setTextColor(Color.BLACK);
    }

    /** Style a button layout with the button-color of the club. */
    public static void setButtonColor(View layout, Context context){
        if (UserData.getClubApp(context) != null){
            layout.setBackgroundColor(UserData.getClubApp(context).getButtonColor());
        }
    }
    /** Style a button title with the button-title-color of the club. */
    public static void setButtonTextColor(View textView, Context context){
        // The cast also works for Button, because Button extends TextView.
        if (UserData.getClubApp(context) != null){
            ((TextView)textView).setTextColor(UserData.getClubApp(context).getButtonTextColor());
        }

    }

    /** Return the sub-header-color. */
    public static int getSubHeaderColor(Context context){
        // Falls back to black when no club app is stored, unlike getRowColor, which uses a
        // resource.
        return (UserData.getClubApp(context) != null?UserData.getClubApp(context).getSubHeaderColor():Color.BLACK);
    }

    /** Return the row-color. */
    public static int getRowColor(Context context){
        // With no club app, returns the row_color resource.
        return (UserData.getClubApp(context) != null?UserData.getClubApp(context).getRowColor():context.getResources().getColor(R.color.row_color));
    }

    /** Return the row-text-color. */
    public static int getRowTextColor(Context context){
        // A stored club app gives black, matching setRowTextColor. Otherwise this returns the
        // text_color resource, while setRowTextColor uses black regardless.
        return (UserData.getClubApp(context) != null?Color.BLACK:context.getResources().getColor(R.color.text_color));
    }

}
