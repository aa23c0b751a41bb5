package com.allaria.mpos.business;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * ListBankAccountActivity's search box: filters the list as the text changes.
 */
class SearchTextWatcher implements TextWatcher {
	private final ListBankAccountActivity activity;

	SearchTextWatcher(ListBankAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.filterData(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
