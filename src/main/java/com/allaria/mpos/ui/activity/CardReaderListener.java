/*
 * Takes the reader's open-card event and the EMV callbacks for a NewLandProcessing transaction,
 * writing card data into activity.mPOSData. A swipe carries a SwipResult and goes straight to
 * cardRead. A chip or contactless card has none, so an EMV transaction is started with this object
 * as listener. onRequestOnline then passes the EMV card number, track 2 and expiry to cardRead,
 * which always ends by asking for the PIN.
 */
package com.allaria.mpos.ui.activity;

import android.os.Handler;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.util.Dump;
import com.pax.xintuopay.mis.Enum.CardType;

import java.math.BigDecimal;

/**
 * NewLandProcessing 的读卡回调: 刷卡成功时记下卡号、磁道、有效期并请持卡人输入密码; 插卡或挥卡时由读卡器的EMV流程读出这些,
 * 连同卡序号和55域; 超时则提示
 */
public class CardReaderListener<T> implements DeviceEventListener<T>, EmvControllerListener {
	private final NewLandProcessing activity;

	public CardReaderListener(NewLandProcessing activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(T event, Handler handler) {
		OpenCardReaderEvent e = (OpenCardReaderEvent) event;
		SwipResult swip = e.getSwipResult();
		// A failed open and an event arriving after the transaction has ended both post
		// readTimeoutCode to timeoutHandler.
		if (activity.finished || !e.isSuccess()) {
			activity.timeoutHandler.sendEmptyMessage(activity.readTimeoutCode);
			return;
		}
		if (swip == null) {
			// Only the first opened reader decides the type: NCCARD gives RF_CARD, any other gives
			// IC_CARD.
			activity.mPOSData.cardType = e.getOpenedCardReaders()[0] == OpenCardType.NCCARD ? CardType.RF_CARD : CardType.IC_CARD;
			EmvModule emv = (EmvModule) activity.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
			activity.emvController = emv.getEmvTransController(this);
			// activity.money is the transaction amount and zero the second amount.
			activity.emvController.startEmv(BigDecimal.valueOf(activity.money), BigDecimal.ZERO, true);
			return;
		}
		activity.mPOSData.cardType = CardType.MAGNETIC_CARD;
		cardRead(swip);
	}

	@Override
	public void onRequestOnline(EmvTransController controller, EmvTransInfo info) {
		// Fields 23 and 55 (the ICC data as hex, spaces removed) are filled before cardRead, so
		// they are set by the time PIN entry starts.
		activity.mPOSData.SEP_NUM_23 = info.getCardSequenceNumber();
		activity.mPOSData.IC_DAT_55 = Dump.getHexDump(info.getIccData()).replace(" ", "");
		// Wrapping the EMV results in a SwipResult lets chip and swipe cards share cardRead.
		cardRead(new SwipResult(info.getCardNo(), info.getTrack2(), info.getExpiry()));
	}

	@Override
	public void onError(EmvTransController controller, Exception e) {
		activity.showErrorDialog(e.getMessage());
	}

	private void cardRead(SwipResult swip) {
		// Kept for PositiveClickListener, which uses its account hash id to build the PIN block.
		activity.swipResult = swip;
		activity.mPOSData.PAN_2 = swip.getAccount().getAcctNo();
		activity.mPOSData.setPAN_2_SHOW(swip.getAccount().getAcctNo());
		activity.mPOSData.TRACK_2_35 = swip.getTrack2();
		activity.mPOSData.EXP_DT_14 = swip.getExpiry();
		activity.doPinInput();
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}
}
