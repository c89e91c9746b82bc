/*
 * ImageView whose background is the club's row color; the image itself draws on top unchanged.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RowImageView extends ImageView {

    public RowImageView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setRowColor(this, context);
    }
}
