package com.allaria.mpos.business;

import android.view.View;

/**
 * The photo sheet's cancel button: closes the sheet.
 */
class SelectPicCancelListener implements View.OnClickListener {
	private final SelectPicPopupWindow window;

	SelectPicCancelListener(SelectPicPopupWindow window) {
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		window.dismiss();
	}
}
