/*
 * TableRow given the club's sub-header color; unlike the content and row table rows it has no
 * Context-only constructor.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

public class SubHeaderTableRow extends TableRow {

    public SubHeaderTableRow(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setSubHeaderColor(this, context);
    }
}
