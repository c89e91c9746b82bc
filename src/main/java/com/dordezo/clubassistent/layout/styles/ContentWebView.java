/*
 * WebView that takes the club's content color as its background, applied after super so it
 * overrides the XML value.
 */
package com.dordezo.clubassistent.layout.styles;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ContentWebView extends WebView {

    public ContentWebView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        LayoutStyle.setContentColor(this, context);
    }
}
