package com.allaria.mpos.ui.activity;

import android.os.Handler;

/**
 * AddBankCard's handler; nothing is sent to it.
 */
class BankCardHandler extends Handler {
	BankCardHandler(AddBankCard activity) {
	}
}
