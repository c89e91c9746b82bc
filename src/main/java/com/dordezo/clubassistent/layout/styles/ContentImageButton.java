/*
 * ImageButton whose background is replaced by the club's content color, dropping any XML
 * background drawable when a club app exists.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ContentImageButton extends ImageButton {

    public ContentImageButton(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }
}
