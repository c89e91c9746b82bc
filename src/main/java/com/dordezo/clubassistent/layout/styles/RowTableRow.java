/*
 * TableRow painted with the club's row color from either constructor.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

public class RowTableRow extends TableRow {

    /**
     * Rows built in code get the same row color as inflated ones, since no XML background applies
     * here.
     */
    public RowTableRow(Context context) {
        super(context);
        LayoutStyle.setRowColor(this, context);
    }

    public RowTableRow(Context context,
                       AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
    }

}
