package com.allaria.mpos.business;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.allaria.mpos.business.selector.SortModel;

/**
 * The branch list: returns the chosen branch (result 149).
 */
class BankAddressItemClickListener implements AdapterView.OnItemClickListener {
	private final ListOpenBankAdressActivity activity;

	BankAddressItemClickListener(ListOpenBankAdressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SortModel item = (SortModel) activity.adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("Address", item.getName());
		data.putExtra("AddressNumber", item.getCode());
		activity.setResult(149, data);
		activity.finish();
	}
}
