package com.allaria.mpos.utils;

import android.content.Context;

/**
 * The image loader GoodsAdapter makes for its rows; the rows are drawn through ImageLoader, so it
 * only holds the context.
 */
public class FinalBitmap {
	private final Context context;

	public FinalBitmap(Context context) {
		this.context = context;
	}
}
