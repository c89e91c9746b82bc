/*
 * Spinner whose background is replaced by the club's row color; the dropdown items are not
 * restyled here.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class RowSpinner extends Spinner {

    public RowSpinner(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
    }
}
