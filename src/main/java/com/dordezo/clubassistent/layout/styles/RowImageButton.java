/*
 * ImageButton given the club's row color as background; having no text, it gets no row text color.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RowImageButton extends ImageButton {

    public RowImageButton(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
    }
}
