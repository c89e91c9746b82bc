/*
 * Button with the club's sub-header background and text colors, both skipped when no club app is
 * stored.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SubHeaderButton extends Button {

    public SubHeaderButton(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setSubHeaderColor(this, context);
        LayoutStyle.setSubHeaderTextColor(this, context);
    }
}
