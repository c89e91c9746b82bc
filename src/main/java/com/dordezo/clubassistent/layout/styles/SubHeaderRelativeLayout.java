/*
 * RelativeLayout painted with the club's sub-header color after super, so it overrides any
 * background set in XML.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SubHeaderRelativeLayout extends RelativeLayout {

    public SubHeaderRelativeLayout(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setSubHeaderColor(this, context);
    }
}
