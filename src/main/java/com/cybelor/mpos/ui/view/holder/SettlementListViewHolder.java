/*
 * Holds the title, date and amount TextViews for one settlement list row.
 */
package com.cybelor.mpos.ui.view.holder;

import android.widget.TextView;

public class SettlementListViewHolder{
	public TextView tv_ItemTitle;
	public TextView tv_ItemDate;
	public TextView tv_ItemAmt;
}
