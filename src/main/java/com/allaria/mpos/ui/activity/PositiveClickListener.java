/*
 * Confirming the PIN dialog has the reader build a PIN block from the typed PIN. It uses
 * WorkingKey(2) under MKSK, bound to the card through the account hash id that CardReaderListener
 * stored in swipResult. The block, as hex without spaces, becomes field 52. A Gather is then
 * started, and its callback routes the outcome to successHandler or failHandler.
 */
package com.allaria.mpos.ui.activity;

import android.content.DialogInterface;

import com.allaria.mpos.model.Gather;
import com.allaria.mpos.socket.BaseSocketCtrl;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;

/**
 * 密码输入确定: 用输入的密码在读卡器上算出PIN块, 然后发送消费报文
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {
	private final NewLandProcessing activity;

	public PositiveClickListener(NewLandProcessing activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PinInput pinInput = (PinInput) activity.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		byte[] pinBlock = pinInput.startPinInputWithoutKeyboard(new WorkingKey(2), PinManageType.MKSK, AccountInputType.USE_ACCT_HASH,
				activity.swipResult.getAccount().getAcctHashId(), activity.pinEditText.getText().toString().getBytes()).getPinblock();
		// Dump adds spaces between bytes; removing them leaves 16 hex characters for the 8-byte
		// field 52.
		activity.mPOSData.PIN_DATA_52 = Dump.getHexDump(pinBlock).replace(" ", "");
		activity.pinInputDone = true;
		new Gather(activity, activity.deviceManager, new BaseSocketCtrl.CallBack() {
			@Override
			public void back(boolean pass, Object errorCode) {
				(pass ? activity.successHandler : activity.failHandler).obtainMessage(0, errorCode).sendToTarget();
			}
		}).start();
	}
}
