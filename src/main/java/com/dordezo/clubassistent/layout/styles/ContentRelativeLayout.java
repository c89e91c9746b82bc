/*
 * RelativeLayout painted with the club's content color after super has applied XML attributes, so
 * the club color overrides any XML background.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ContentRelativeLayout extends RelativeLayout {

    public ContentRelativeLayout(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }
}
