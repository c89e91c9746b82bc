/*
 * LinearLayout painted with the club's sub-header color once its XML attributes have been applied.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SubHeaderLinearLayout extends LinearLayout {

    public SubHeaderLinearLayout(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setSubHeaderColor(this, context);
    }
}
