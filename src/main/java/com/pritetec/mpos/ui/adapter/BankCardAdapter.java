/*
 * Shows bank card rows from string maps, one map per row. addCard appends a map and refreshes the
 * list. getView then reads fixed keys from that map into six text views, which are cached in a
 * BankCardViewHolder stored on each row's tag. The purpose and sign codes pass through
 * setPurposeText and setSignText, which turn "0" and "1" into labels; the other four fields are
 * shown as they are.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritetec.mpos.ui.view.holder.BankCardViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BankCardAdapter extends BaseAdapter {

	private Context context;
	private BankCardViewHolder holder = null;
	/**
	 * Each map is keyed by field name, such as "BNK_ACNM" or "STL_OAC"; a key missing from a map
	 * reads as null in getView.
	 */
	private List<Map<String, String>> cards = new ArrayList<Map<String, String>>();

	public BankCardAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list gives null instead of the IndexOutOfBoundsException a direct
		// List.get would throw.
		if (position >= 0 && position < cards.size()) {
			return cards.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public void addCard(Map<String, String> item) {
		cards.add(item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> item = (Map<String, String>) getItem(position);
		// A new row inflates the layout and looks up its views once; a recycled row reuses the
		// holder stored on its tag, so findViewById runs only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_bankcardlist_item, null);
			holder = new BankCardViewHolder();
			holder.purpose = (TextView) convertView
					.findViewById(R.id.bc_list_item_purpose);
			holder.acnm = (TextView) convertView
					.findViewById(R.id.bc_list_item_acnm);
			holder.oac = (TextView) convertView
					.findViewById(R.id.bc_list_item_oac);
			holder.openBank = (TextView) convertView
					.findViewById(R.id.bc_list_item_open_bank);
			holder.sign = (TextView) convertView
					.findViewById(R.id.bc_list_item_sign);
			holder.bankNo = (TextView) convertView
					.findViewById(R.id.bc_list_item_oac_bank_no);

			convertView.setTag(holder);
		} else {
			holder = (BankCardViewHolder) convertView.getTag();
		}

		// The codes go through the helpers so that an unknown code blanks the view instead of
		// leaving the text from the row this view showed before.
		String purpose = item.get("PURPOSE");
		setPurposeText(holder.purpose, purpose);

		// Map.get returns null for an absent key, and these three fields are set from the map
		// without any mapping.
		holder.acnm.setText(item.get("BNK_ACNM"));
		holder.oac.setText(item.get("STL_OAC"));
		holder.openBank.setText(item.get("OPN_BNK_DESC"));

		String sign = item.get("STL_SIGN");
		setSignText(holder.sign, sign);

		holder.bankNo.setText(item.get("WC_LBNK_NO"));
		return convertView;
	}

	/**
	 * "0" shows the settlement label and "1" the withdrawal label. Any other value, null included,
	 * clears the view's text, so a recycled row does not keep the previous card's label.
	 */
	protected void setPurposeText(TextView purpose, String purposeValue) {
		if (TextUtils.equals("0", purposeValue)) {
			purpose.setText("结算");
		} else if (TextUtils.equals("1", purposeValue)) {
			purpose.setText("提现");
		} else {
			purpose.setText("");
		}
	}

	/**
	 * Same rule as the purpose: "0" shows corporate and "1" shows personal. Anything else clears
	 * the text the view holds.
	 */
	protected void setSignText(TextView signTextView, String signValue) {
		if (TextUtils.equals("0", signValue)) {
			signTextView.setText("对公");
		} else if (TextUtils.equals("1", signValue)) {
			signTextView.setText("对私");
		} else {
			signTextView.setText("");
		}
	}

}
