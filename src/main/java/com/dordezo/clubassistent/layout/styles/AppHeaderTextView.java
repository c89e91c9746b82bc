/*
 * Header TextView whose background, text color and text come from the stored club app; the club
 * name replaces any XML text.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppHeaderTextView extends TextView {

    public AppHeaderTextView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setHeaderColor(this, context);
        LayoutStyle.setHeaderTextColor(this, context);
        LayoutStyle.setHeaderTitle(this, context);
    }
}
