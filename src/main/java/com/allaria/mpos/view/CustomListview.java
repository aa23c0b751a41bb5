/*
 * A ListView whose height is measured with room for all of its rows at once, not as a bounded
 * scrolling box; the three constructors only pass their arguments to ListView.
 */
package com.allaria.mpos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListview extends ListView {
	public CustomListview(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomListview(Context context) {
		super(context);
	}

	public CustomListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Integer.MAX_VALUE >> 2 is used because the top two bits of a MeasureSpec hold the mode, so
	 * the size has to fit in the remaining 30 bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the largest possible height so every item is laid out
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
