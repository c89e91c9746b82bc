/*
 * EditText styled like a row: club row color behind it when a club app exists, and black input
 * text in every case.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RowEditText extends EditText {

    public RowEditText(Context context,
                       AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
        LayoutStyle.setRowTextColor(this, context);
    }
}
