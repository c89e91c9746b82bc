/*
 * Button painted with the club's button background and text colors, applied after super so they
 * override XML values; unchanged without a club app.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonButton extends Button {

    public ButtonButton(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setButtonColor(this, context);
        LayoutStyle.setButtonTextColor(this, context);
    }
}
