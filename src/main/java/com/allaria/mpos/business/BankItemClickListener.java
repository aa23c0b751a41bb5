package com.allaria.mpos.business;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.allaria.mpos.business.selector.SortModel;

/**
 * The bank list: returns the chosen bank (result 148).
 */
class BankItemClickListener implements AdapterView.OnItemClickListener {
	private final ListBankAccountActivity activity;

	BankItemClickListener(ListBankAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SortModel item = (SortModel) activity.adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("BankName", item.getName());
		data.putExtra("BankNumber", item.getCode());
		activity.setResult(148, data);
		activity.finish();
	}
}
