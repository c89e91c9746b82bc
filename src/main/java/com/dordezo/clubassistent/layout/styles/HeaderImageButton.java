/*
 * ImageButton given the club's header color as background, so it blends with header layouts using
 * the same color.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HeaderImageButton extends ImageButton {

    public HeaderImageButton(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setHeaderColor(this, context);
    }
}
