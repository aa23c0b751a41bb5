package com.allaria.mpos.business;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * ListOpenBankCityActivity's search box: filters the list as the text changes.
 */
class BankCityTextWatcher implements TextWatcher {
	private final ListOpenBankCityActivity activity;

	BankCityTextWatcher(ListOpenBankCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.filterCities(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
