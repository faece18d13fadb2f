package com.ofcms.ofcms_demo;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, inflated from its layout.
 */
public class MyWebView extends WebView {
    /**
     * Layout inflation calls this two-argument constructor, so inflation fails without it.
     */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
