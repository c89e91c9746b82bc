/*
 * TextView styled as a row, with the club's row background and black text, from either
 * constructor.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RowTextView extends TextView {

    /**
     * For text views made in code; the text turns black even without a club app, while the
     * background is then left as is.
     */
    public RowTextView(Context context) {
        super(context);
        LayoutStyle.setRowColor(this, context);
        LayoutStyle.setRowTextColor(this, context);
    }

    public RowTextView(Context context,
                       AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
        LayoutStyle.setRowTextColor(this, context);
    }

}
