/*
 * ScrollView given the club's content color as background, read from the stored club app each time
 * one is built.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ContentScrollView extends ScrollView {

    public ContentScrollView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }
}
