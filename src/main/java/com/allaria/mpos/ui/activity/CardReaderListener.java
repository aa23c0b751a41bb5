package com.allaria.mpos.ui.activity;

import android.os.Handler;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.pax.xintuopay.mis.Enum.CardType;

/**
 * NewLandProcessing 的读卡回调: 刷卡成功时记下卡号、磁道、有效期并请持卡人输入密码, 超时则提示
 */
public class CardReaderListener<T> implements DeviceEventListener<T> {
	private final NewLandProcessing activity;

	public CardReaderListener(NewLandProcessing activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(T event, Handler handler) {
		OpenCardReaderEvent e = (OpenCardReaderEvent) event;
		SwipResult swip = e.getSwipResult();
		if (activity.finished || !e.isSuccess() || swip == null) {
			activity.timeoutHandler.sendEmptyMessage(activity.readTimeoutCode);
			return;
		}
		activity.swipResult = swip;
		activity.mPOSData.PAN_2 = swip.getAccount().getAcctNo();
		activity.mPOSData.setPAN_2_SHOW(swip.getAccount().getAcctNo());
		activity.mPOSData.TRACK_2_35 = swip.getTrack2();
		activity.mPOSData.EXP_DT_14 = swip.getExpiry();
		activity.mPOSData.cardType = CardType.MAGNETIC_CARD;
		activity.doPinInput();
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}
}
