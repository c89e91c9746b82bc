/*
 * Button with the club's row color as background and black text; the text color is set even when
 * no club app exists.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RowButton extends Button {

    public RowButton(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
        LayoutStyle.setRowTextColor(this, context);
    }
}
