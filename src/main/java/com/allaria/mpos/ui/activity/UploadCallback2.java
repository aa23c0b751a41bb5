/*
 * Handles the answer to AddBankCard's photo upload. On MCA00000 it goes straight to submitBankCard
 * with the fields the activity holds, leaving the loading dialog up. A null answer or any other
 * code hides the dialog and shows a network hint or the server's message.
 */
package com.allaria.mpos.ui.activity;

import android.widget.Toast;

import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.http.InvokeHTTP;

import java.util.Map;

/**
 * AddBankCard's photo upload answer: once the photo is stored, the card is submitted.
 */
class UploadCallback2 implements InvokeHTTP.InvokeCallback {
	private final AddBankCard activity;

	UploadCallback2(AddBankCard activity, int type) {
		this.activity = activity;
	}

	@Override
	public void execute(Object result) {
		Map<String, Object> map = (Map<String, Object>) result;
		if (map != null && HttpCode.MCA00000.equals(map.get(HttpCode.RETURNCODE))) {
			activity.submitBankCard(activity.holderName, activity.idCardNo, activity.accountNo, activity.mobileNo, activity.cardImage);
			return;
		}
		activity.loadingDialog.hide();
		Toast.makeText(activity, map == null ? "请检查网络" : map.get(HttpCode.RETURNCON) + "", Toast.LENGTH_SHORT).show();
	}
}
