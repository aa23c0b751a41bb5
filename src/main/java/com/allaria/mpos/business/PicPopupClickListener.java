package com.allaria.mpos.business;

import android.view.View;

/**
 * The photo sheet's camera and gallery buttons: hands the tapped view to the PicPopupUtil's listener.
 */
class PicPopupClickListener implements View.OnClickListener {
	private final PicPopupUtil util;

	PicPopupClickListener(PicPopupUtil util) {
		this.util = util;
	}

	@Override
	public void onClick(View v) {
		if (util.getOnListener() != null) {
			util.getOnListener().click_Result(v);
		}
	}
}
