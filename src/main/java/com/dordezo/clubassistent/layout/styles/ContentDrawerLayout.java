/*
 * DrawerLayout whose own background takes the club's content color once constructed; its drawer
 * and content children are not restyled here.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class ContentDrawerLayout extends DrawerLayout {

    public ContentDrawerLayout(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }
}
