/*
 * A right-aligned grey text label that lays itself out at a fixed 130 by 60 pixels with its
 * drawing cache on, so it can be rendered off-screen as a bitmap.
 */
package com.bratelio.merchantandroidclient.customchart;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

	public TagView(Context context, String string) {
		super(context);
		setTextSize(16);
		setText(string);
		setTextColor(Color.rgb(210, 209, 209));
		layout(0, 0, 130, 60);
		setDrawingCacheEnabled(true);
		setGravity(Gravity.RIGHT);
		
	}

}
