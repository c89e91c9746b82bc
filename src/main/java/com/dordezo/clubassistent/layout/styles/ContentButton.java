/*
 * Button given the club's content color as background after inflation; with no stored club app its
 * XML background stays.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ContentButton extends Button {

    public ContentButton(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }
}
