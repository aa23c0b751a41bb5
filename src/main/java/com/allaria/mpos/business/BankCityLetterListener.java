package com.allaria.mpos.business;

import com.allaria.mpos.business.selector.SideBar;

/**
 * ListOpenBankCityActivity's index strip: scrolls the list to the first entry under the touched letter.
 */
class BankCityLetterListener implements SideBar.OnTouchingLetterChangedListener {
	private final ListOpenBankCityActivity activity;

	BankCityLetterListener(ListOpenBankCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		int position = activity.adapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			activity.listView.setSelection(position);
		}
	}
}
