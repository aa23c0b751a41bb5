/*
 * A ScrollView subclass that only passes its two XML-inflation constructors to ScrollView, adding
 * no behaviour of its own.
 */
package com.allaria.mpos.homeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
