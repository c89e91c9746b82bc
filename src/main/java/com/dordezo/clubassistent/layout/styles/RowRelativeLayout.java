/*
 * RelativeLayout painted with the club's row color after super, overriding any XML background when
 * a club app exists.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RowRelativeLayout extends RelativeLayout {

    public RowRelativeLayout(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
    }
}
