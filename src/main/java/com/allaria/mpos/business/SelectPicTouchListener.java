package com.allaria.mpos.business;

import android.view.MotionEvent;
import android.view.View;

import com.cybelor.welnovio.R;

/**
 * Closes the photo sheet when a touch lands above its buttons.
 */
class SelectPicTouchListener implements View.OnTouchListener {
	private final SelectPicPopupWindow window;

	SelectPicTouchListener(SelectPicPopupWindow window) {
		this.window = window;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int top = window.contentView.findViewById(R.id.ly_popwindow).getTop();
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
			window.dismiss();
		}
		return true;
	}
}
