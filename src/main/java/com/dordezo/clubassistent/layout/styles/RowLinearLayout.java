/*
 * LinearLayout painted with the club's row color at construction, when a club app is stored.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RowLinearLayout extends LinearLayout {

    public RowLinearLayout(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
    }
}
