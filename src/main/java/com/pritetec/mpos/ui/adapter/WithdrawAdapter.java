/*
 * Lists withdrawable transactions with a checkbox on each row so the user can pick several.
 * addItem appends one entity. getView fills the trade-list row layout through a TradeViewHolder,
 * shows the checkbox, hides the icon and restores each box from checkedStates. A
 * CheckedChangeListener on each row writes toggles back through updateChecked. Callers read the
 * selection with getCheckedStates and look entities up with getItemAt, and clear empties both the
 * selection and the items.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.data.entity.WithdrawDataEntity;
import com.pritetec.mpos.ui.view.holder.TradeViewHolder;
import com.pritetec.mpos.utils.BankNames;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawAdapter extends BaseAdapter {

	List<WithdrawDataEntity> items = new ArrayList<WithdrawDataEntity>();

	private Context context;
	private TradeViewHolder holder = null;
	private SimpleDateFormat dateFormat;
	//  选中状态
	Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	public WithdrawAdapter(Context context) {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.context = context;
	}

	public void addItem(WithdrawDataEntity item) {
		this.items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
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
		WithdrawDataEntity item = (WithdrawDataEntity) getItem(position);
		if (convertView == null) {
			// Shares the trade-list row layout; the checkbox and icon found below are the extra
			// views this adapter drives.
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
		// INVISIBLE hides the icon but keeps its space in the row, unlike GONE.
		holder.iconView.setVisibility(View.INVISIBLE);
		holder.checkBox.setVisibility(View.VISIBLE);
		// The listener is set before setChecked. On a recycled row the old listener would
		// otherwise fire for the previous position and change that row's saved state. With the new
		// listener in place, setChecked writes back only the value the map already holds for this
		// position, so the map does not change.
		setCheckListener(holder.checkBox, position);

		if (checkedStates.containsKey(position)) {
			holder.checkBox.setChecked(checkedStates.get(position));
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.cardNoView.setText(item.getCRD_NO());

		// TXN_TM is cut as yyyyMMddHHmmss; setTimeText falls back to the raw text when it cannot
		// be cut.
		String time = item.getTXN_TM();
		setTimeText(holder.timeView, time);
		// Both amounts are strings parsed as doubles, and the fee is subtracted: "100.00" minus
		// "0.60" shows the formatted value of 99.4. A non-numeric string makes parseDouble throw
		// NumberFormatException.
		holder.amountView.setText(TextUtil.toStandardMoneyFormat(Double.parseDouble(item.getTXN_AMT()) - Double.parseDouble(item.getMERC_FEE_AMT())));
		holder.typeView.setText(BankNames.getBankName(context, item.getTXN_CD()));
		return convertView;
	}

	/**
	 * Cuts the first 14 characters into fields of 4, 2, 2, 2, 2 and 2 and joins them as
	 * year-month-day hour:minute:second, so "12345678901234" becomes "1234-56-78 90:12:34". A
	 * shorter string makes substring throw, and so does a null one; the catch then shows the value
	 * as it came.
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

	private void setCheckListener(CheckBox checkBox, int position) {
		checkBox.setOnCheckedChangeListener(new CheckedChangeListener(position, checkBox));
	}

	/**
	 * Holds the row position it was made for; getView replaces it on each bind, so a recycled
	 * checkbox reports its toggles under its current position.
	 */
	private class CheckedChangeListener implements
			OnCheckedChangeListener {

		private int position;
		private CheckBox checkBox;

		public CheckedChangeListener(int position, CheckBox checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
										   boolean isChecked) {
			// Reads the box's state directly, which equals the isChecked argument.
			updateChecked(position, checkBox.isChecked());
		}
	}

	/**
	 * Adds an entry only on a true toggle for a position not yet stored, and removes one only on a
	 * false toggle for a stored position; every other case leaves the map as it is.
	 */
	private void updateChecked(Integer position, Boolean isChecked) {
		if (!checkedStates.containsKey(position)) {
			if (isChecked) {
				checkedStates.put(position, isChecked);
			}
		} else {
			if (!isChecked) {
				checkedStates.remove(position);
			}
		}
	}

	/**
	 * Returns the live map, not a copy, so callers see later toggles. clear() empties it too.
	 */
	public Map<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * -1 returns null; any other index goes to List.get, which throws outside 0 to size-1.
	 */
	public WithdrawDataEntity getItemAt(int position){
		return position==-1?null:items.get(position);
	}

	/**
	 * The selection is cleared even when there are no items, but the list is refreshed only if
	 * items were actually removed.
	 */
	public void clear() {
		checkedStates.clear();
		if (items.size() > 0) {
			items.clear();
			notifyDataSetChanged();
		}
	}

}
