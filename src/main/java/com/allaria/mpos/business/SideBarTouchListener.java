package com.allaria.mpos.business;

import com.allaria.mpos.business.selector.SideBar;

/**
 * ListBankAccountActivity's index strip: scrolls the list to the first entry under the touched letter.
 */
class SideBarTouchListener implements SideBar.OnTouchingLetterChangedListener {
	private final ListBankAccountActivity activity;

	SideBarTouchListener(ListBankAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		int position = activity.adapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			activity.bankListView.setSelection(position);
		}
	}
}
