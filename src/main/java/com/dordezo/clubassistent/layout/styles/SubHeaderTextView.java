/*
 * TextView with the club's sub-header background and text colors, applied identically by both
 * constructors.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SubHeaderTextView extends TextView {

    /**
     * For text views created in code; when no club app is stored both colors are skipped and the
     * platform defaults remain.
     */
    public SubHeaderTextView(Context context) {
        super(context);
        LayoutStyle.setSubHeaderColor(this, context);
        LayoutStyle.setSubHeaderTextColor(this, context);
    }

    public SubHeaderTextView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setSubHeaderColor(this, context);
        LayoutStyle.setSubHeaderTextColor(this, context);
    }
}
