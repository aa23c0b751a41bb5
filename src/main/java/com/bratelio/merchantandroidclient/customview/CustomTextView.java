/*
 * A TextView whose isFocused always returns true. TextView checks focus to decide whether marquee
 * text scrolls, so this keeps it scrolling without real focus; the constructors only forward their
 * arguments.
 */
package com.bratelio.merchantandroidclient.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView{
    
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
