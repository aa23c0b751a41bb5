/*
 * Holds one trade list row's views: title, amount, type and date texts, an arrow image and a
 * checkbox.
 */
package com.cybelor.mpos.ui.view.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class TradeListViewHolder{
	public TextView tv_ItemTitle;
	public TextView tv_ItemAmt;
	public TextView tv_ItemType;
	public TextView tv_ItemDate;
	public ImageView iv_ItemArrow;
	public CheckBox cb_ItemCheck;
}
