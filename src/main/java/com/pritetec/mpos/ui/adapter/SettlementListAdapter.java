/*
 * Shows settlement records as an id, a date and a balance. addItems appends a batch and refreshes,
 * so pages accumulate. getView reads each SettInfoListItem into three text views cached in a
 * SettlementViewHolder on the row tag. The date and balance are reformatted through DateUtil and
 * TextUtil before display.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritetec.mpos.data.entity.SettInfoListItem;
import com.pritetec.mpos.ui.view.holder.SettlementViewHolder;
import com.bratelio.merchantandroidclient.util.DateUtil;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SettlementListAdapter extends BaseAdapter {

	List<SettInfoListItem> items = new ArrayList<SettInfoListItem>();

	private Context context;
	private SettlementViewHolder holder = null;
	private SimpleDateFormat dateFormat;

	public SettlementListAdapter(Context context) {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.context = context;
	}

	/**
	 * Items are appended, never replaced, and nothing in this class removes earlier batches.
	 */
	public void addItems(List<SettInfoListItem> items) {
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
		SettInfoListItem item = (SettInfoListItem) getItem(position);
		// New rows inflate and look up their views once; recycled rows take the holder from their
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_settlement_list_activity_item, null);
			holder = new SettlementViewHolder();
			holder.stlIdView = (TextView) convertView
					.findViewById(R.id.settlement_list_activity_item_stlid);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.settlement_list_activity_item_date);
			holder.balanceView = (TextView) convertView
					.findViewById(R.id.settlement_list_activity_item_balance);
			convertView.setTag(holder);
		} else {
			holder = (SettlementViewHolder) convertView.getTag();
		}

		holder.stlIdView.setText(item.getSTLID());

		// Six zeros are appended so the date string carries a time part before DateUtil formats
		// it: a value 12345678 becomes "12345678000000" and is then formatted with the
		// "yyyy-MM-dd" pattern.
		String date = String.valueOf(item.getSTLDATE()) + "000000";
		date = DateUtil.toDateStr(date, "yyyy-MM-dd");
		holder.dateView.setText(date);

		// The balance is turned into a double with Double.valueOf before TextUtil formats it as
		// money.
		holder.balanceView.setText(TextUtil.toStandardMoneyFormat(Double
				.valueOf(item.getSTLBALENCE()).doubleValue()));

		return convertView;
	}
}
