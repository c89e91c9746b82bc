/*
 * LinearLayout painted with the club's content color after its XML attributes load; without a club
 * app nothing changes.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ContentLinearLayout extends LinearLayout {

    public ContentLinearLayout(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }
}
