/*
 * RelativeLayout that, once its XML attributes are applied, paints its background with the club's
 * header color when a club app is stored.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AppHeaderRelativeLayout extends RelativeLayout {

    public AppHeaderRelativeLayout(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setHeaderColor(this, context);

    }
}
