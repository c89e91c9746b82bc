/*
 * TableLayout whose background becomes the club's content color at construction when a club app is
 * stored; otherwise the XML background stays.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class ContentTableLayout extends TableLayout {

    public ContentTableLayout(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }
}
