package com.allaria.mpos.business;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.allaria.mpos.business.selector.SortModel;

/**
 * The province list: opens the city picker for the chosen province, whose result 146 comes back
 * through this screen.
 */
class ElectricProvinceItemClickListener implements AdapterView.OnItemClickListener {
	private final ListElectricProvinceActivity activity;

	ElectricProvinceItemClickListener(ListElectricProvinceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SortModel item = (SortModel) activity.adapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("ProvinceNumber", item.getCode());
		bundle.putString("Province", item.getName());
		activity.invokeActivity(ListOpenBankCityActivity.class, null, bundle, 146);
	}
}
