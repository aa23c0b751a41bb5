package com.allaria.mpos.business;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * ListElectricProvinceActivity's search box: filters the list as the text changes.
 */
class ElectricProvinceTextWatcher implements TextWatcher {
	private final ListElectricProvinceActivity activity;

	ElectricProvinceTextWatcher(ListElectricProvinceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.filterProvinces(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
