/*
 * Holds a title and an optional drawable for a menu action. The constructors take them directly or
 * resolve them from resource ids, and in the string-title constructor a drawable id of 0 leaves
 * the drawable null.
 */
package com.allaria.mpos.withdraw;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public String mTitle;
	public Drawable mDrawable;
	public ActionItem(Drawable drawable, String txt) {
		this.mDrawable = drawable;
		this.mTitle = txt;
	}
	public ActionItem(Context context, int titleId, int drawableId) {
		this.mTitle = (String) context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		if (drawableId==0) {
			this.mDrawable = null;
		} else {
			this.mDrawable = context.getResources().getDrawable(drawableId);					
		}
	}
}
