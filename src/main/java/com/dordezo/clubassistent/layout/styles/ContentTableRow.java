/*
 * TableRow given the club's content color through either constructor.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

public class ContentTableRow extends TableRow {

    /**
     * Rows created in code get the same content color as rows inflated from XML, since no XML
     * background applies here.
     */
    public ContentTableRow(Context context) {
        super(context);
        LayoutStyle.setContentColor(this, context);
    }

    public ContentTableRow(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }

}
