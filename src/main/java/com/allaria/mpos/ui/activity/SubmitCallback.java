/*
 * Handles the server's answer to AddBankCard's card submission and always hides the loading dialog
 * first. A null map means no answer and asks to check the network. MCA00000 means the card was
 * accepted for review and closes the screen. Any other code shows the server's message.
 */
package com.allaria.mpos.ui.activity;

import android.widget.Toast;

import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.http.InvokeHTTP;

import java.util.Map;

/**
 * AddBankCard's submit answer: a card handed in for review closes the screen.
 */
class SubmitCallback implements InvokeHTTP.InvokeCallback {
	private final AddBankCard activity;

	SubmitCallback(AddBankCard activity) {
		this.activity = activity;
	}

	@Override
	public void execute(Object result) {
		activity.loadingDialog.hide();
		Map<String, Object> map = (Map<String, Object>) result;
		if (map == null) {
			Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
		} else if (HttpCode.MCA00000.equals(map.get(HttpCode.RETURNCODE))) {
			Toast.makeText(activity, "提交成功，等待审核", Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			// Concatenating with "" turns a missing message into the text "null" instead of
			// throwing.
			Toast.makeText(activity, map.get(HttpCode.RETURNCON) + "", Toast.LENGTH_SHORT).show();
		}
	}
}
