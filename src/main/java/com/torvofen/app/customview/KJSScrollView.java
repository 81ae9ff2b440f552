/*
 * Adds nothing to ScrollView; its three constructors pass straight through, so it can be built in
 * code or inflated from a layout.
 */
package com.torvofen.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling container of the home page.
 */
public class KJSScrollView extends ScrollView {

    public KJSScrollView(Context context) {
        super(context);
    }

    public KJSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KJSScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
