/*
 * TableLayout taking the club's row color as background, where ContentTableLayout takes the
 * content color.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class RowTableLayout extends TableLayout {

    public RowTableLayout(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
    }
}
