/*
 * Shows trade records as a card number, a time, an amount and a type. addItems appends a batch and
 * refreshes. getView fills four text views, cached in a TradeViewHolder on each row's tag, from
 * the TradeInfoListItem at that position. The time is rebuilt from the item's PID string, and the
 * amount goes through TextUtil.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritetec.mpos.data.entity.TradeInfoListItem;
import com.pritetec.mpos.ui.view.holder.TradeViewHolder;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TradeListAdapter extends BaseAdapter {

	List<TradeInfoListItem> items = new ArrayList<TradeInfoListItem>();

	private Context context;
	private TradeViewHolder holder = null;
	private SimpleDateFormat dateFormat;

	public TradeListAdapter(Context context) {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.context = context;
	}

	/**
	 * Batches accumulate in arrival order, and this class has no method that removes them.
	 */
	public void addItems(List<TradeInfoListItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list gives null rather than throwing.
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeInfoListItem item = (TradeInfoListItem) getItem(position);
		// New rows inflate and look up their views once; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_trade_list_activity_item, null);
			holder = new TradeViewHolder();
			holder.cardNoView = (TextView) convertView
					.findViewById(R.id.trade_list_activity_item_psamcardno);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.trade_list_activity_item_time);
			holder.amountView = (TextView) convertView
					.findViewById(R.id.trade_list_activity_item_amount);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.trade_list_activity_item_type);
			convertView.setTag(holder);
		} else {
			holder = (TradeViewHolder) convertView.getTag();
		}

		holder.cardNoView.setText(item.getCRDNO());

		// The first 14 characters of PID are cut into fields of 4, 2, 2, 2, 2 and 2 and joined as
		// year-month-day hour:minute:second, so "12345678901234" becomes "1234-56-78 90:12:34".
		// PID must be at least 14 characters long, because substring throws on a shorter string.
		String pid = item.getPID();
		String year = pid.substring(0, 4);
		String month = pid.substring(4, 6);
		String day = pid.substring(6, 8);
		String hour = pid.substring(8, 10);
		String minute = pid.substring(10, 12);
		String second = pid.substring(12, 14);
		String time = year + "-" + month + "-" + day + " " + hour + ":"
				+ minute + ":" + second;

		holder.timeView.setText(time);
		holder.amountView.setText(TextUtil.toStandardMoneyFormat(item
				.getBLANCE()));
		// The type code is shown as it is, with no mapping to a label.
		holder.typeView.setText(item.getTRDETYP());
		return convertView;
	}
}
