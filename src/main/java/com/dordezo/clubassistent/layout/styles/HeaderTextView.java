/*
 * TextView with the club's header background and text colors; unlike AppHeaderTextView it keeps
 * its own text instead of showing the club name.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HeaderTextView extends TextView {

    public HeaderTextView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setHeaderColor(this, context);
        LayoutStyle.setHeaderTextColor(this, context);
    }
}
