/*
 * A TextView subclass that only passes its three constructors through to TextView, so layouts can
 * name it as a view class; it adds no behaviour.
 */
package com.drarilor.blocksms.smsblocker.utils.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView of the custom title bars.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
