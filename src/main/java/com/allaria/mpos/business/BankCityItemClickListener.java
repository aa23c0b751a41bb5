package com.allaria.mpos.business;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.allaria.mpos.business.selector.SortModel;

/**
 * The city list: returns the chosen city with its province (result 146).
 */
class BankCityItemClickListener implements AdapterView.OnItemClickListener {
	private final ListOpenBankCityActivity activity;

	BankCityItemClickListener(ListOpenBankCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SortModel item = (SortModel) activity.adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("City", item.getName());
		data.putExtra("CityNumber", item.getCode());
		data.putExtra("ProvinceNumber", activity.provinceCode);
		data.putExtra("Province", activity.provinceName);
		activity.setResult(146, data);
		activity.finish();
	}
}
