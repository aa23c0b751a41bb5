package com.allaria.mpos.business;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * ListOpenBankAdressActivity's search box: filters the list as the text changes.
 */
class BankAddressTextWatcher implements TextWatcher {
	private final ListOpenBankAdressActivity activity;

	BankAddressTextWatcher(ListOpenBankAdressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.filterBranches(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
