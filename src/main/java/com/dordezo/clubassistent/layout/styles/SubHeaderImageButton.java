/*
 * ImageButton given the club's sub-header color as background, with no text color since it shows
 * only an image.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SubHeaderImageButton extends ImageButton {

    public SubHeaderImageButton(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setSubHeaderColor(this, context);
    }
}
