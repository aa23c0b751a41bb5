/*
 * Shows withdrawal history as a journal number, a time, a net amount and a status. addItem appends
 * one WithdrawHistEntity and refreshes. getView reuses the trade-list row layout and
 * TradeViewHolder and fills four text views, while the checkbox and icon it looks up are left as
 * inflated. setTimeText reformats the time, and getStatusText turns the status code into a label.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.data.entity.WithdrawHistEntity;
import com.pritetec.mpos.ui.view.holder.TradeViewHolder;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WithdrawHisAdapter extends BaseAdapter {

	List<WithdrawHistEntity> items = new ArrayList<WithdrawHistEntity>();

	private Context context;
	private TradeViewHolder holder = null;
	private SimpleDateFormat dateFormat;

	public WithdrawHisAdapter(Context context) {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.context = context;
	}

	public void addItem(WithdrawHistEntity item) {
		this.items.add(item);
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
		WithdrawHistEntity item = (WithdrawHistEntity) getItem(position);

		// New rows inflate and look up all six views once; recycled rows reuse the holder from the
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
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.trade_list_activity_item_checkbox);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iconImg);
			convertView.setTag(holder);
		} else {
			holder = (TradeViewHolder) convertView.getTag();
		}

		holder.cardNoView.setText(item.getJRN_NO());

		// AC_TM is cut as yyyyMMddHHmmss; setTimeText shows it unchanged when it cannot be cut.
		String time = item.getAC_TM();
		setTimeText(holder.timeView, time);
		// The full TXN_AMT is shown for buy entries, or when FEE_AMT is null or empty; otherwise
		// the fee is subtracted, so "50.00" with a fee of "0.30" shows 49.7. Because the fee check
		// runs first, parseDouble never receives an empty fee.
		if(item.getISBUY()||(item.getFEE_AMT()==null||item.getFEE_AMT().equals(""))){
			holder.amountView.setText(TextUtil.toStandardMoneyFormat(Double.parseDouble(item.getTXN_AMT())));
		}else {
			holder.amountView.setText(TextUtil.toStandardMoneyFormat(Double.parseDouble(item.getTXN_AMT()) - Double.parseDouble(item.getFEE_AMT())));
		}

		holder.typeView.setText(getStatusText(item.getAC_TX_STS()));
		return convertView;
	}

	/**
	 * Splits the first 14 characters into fields of 4, 2, 2, 2, 2 and 2 and joins them as
	 * year-month-day hour:minute:second, so "12345678901234" becomes "1234-56-78 90:12:34". A
	 * short or null value throws, and the catch shows it raw.
	 */
	protected void setTimeText(TextView timeView, String timeValue) {
		try {
			String year = timeValue.substring(0, 4);
			String month = timeValue.substring(4, 6);
			String day = timeValue.substring(6, 8);
			String hour = timeValue.substring(8, 10);
			String minute = timeValue.substring(10, 12);
			String second = timeValue.substring(12, 14);
			String time = year + "-" + month + "-" + day + " " + hour + ":"
					+ minute + ":" + second;
			timeView.setText(time);

		} catch (Exception e) {
			timeView.setText(timeValue);
		}
	}

	/**
	 * -1 gives null; any other index goes to List.get and throws when it is out of range.
	 */
	public WithdrawHistEntity getItemAt(int position) {
		return position == -1 ? null : items.get(position);
	}

	/**
	 * Refreshes the list only when something was removed.
	 */
	public void clear() {
		if (items != null && items.size() > 0) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * "0" maps to the approved label, "1" to the not-yet-rechecked label and "2" to the rejected
	 * label. Any other value, null included, shows the unknown-status label.
	 */
	private String getStatusText(String status) {
		return TextUtils.equals("0", status)?"审核通过": (TextUtils.equals("1", status)?"未复核":(TextUtils.equals("2", status)?"拒绝":"未知状态"));
	}

}
