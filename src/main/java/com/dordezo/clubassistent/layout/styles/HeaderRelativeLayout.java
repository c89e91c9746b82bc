/*
 * RelativeLayout painted with the club's header color; identical in effect to
 * AppHeaderRelativeLayout, which calls the same styling method.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HeaderRelativeLayout extends RelativeLayout {

    public HeaderRelativeLayout(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setHeaderColor(this, context);
    }
}
