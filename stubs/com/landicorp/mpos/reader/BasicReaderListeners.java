/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;

/**
 * Groups the reader's callback interfaces; each one but CloseDeviceListener extends ErrorListener,
 * so a failed call reports through onError with a code and message, while closing a device has
 * only closeSucc and no way to report a failure.
 */
public class BasicReaderListeners {
	public interface ErrorListener {
		void onError(int code, String message);
	}

	public interface AddAidListener extends ErrorListener {
		void onAddAidSucc();
	}

	public interface AddPubKeyListener extends ErrorListener {
		void onAddPubKeySucc();
	}

	public interface CalcMacListener extends ErrorListener {
		void onCalcMacSucc(byte[] mac);
	}

	public interface CancleTradeListener extends ErrorListener {
		void onCancleTradeSucc();
	}

	public interface ClearAidsListener extends ErrorListener {
		void onClearAidsSucc();
	}

	public interface ClearPubKeysListener extends ErrorListener {
		void onClearPubKeysSucc();
	}

	public interface ClearScreenListener extends ErrorListener {
		void onClearScreenSucc();
	}

	public interface CloseDeviceListener {
		void closeSucc();
	}

	public interface DisplayLinesListener extends ErrorListener {
		void onDisplayLinesSucc();
	}

	public interface EMVProcessListener extends ErrorListener {
		void onEMVProcessSucc(MPosEMVProcessResult result);
	}

	public interface EnterFirmwareUpdateModeListener extends ErrorListener {
		void onEnterFirmwareUpdateModeSucc();
	}

	public interface GetDateTimeListener extends ErrorListener {
		void onGetDateTimeSucc(String dateTime);
	}

	public interface GetDeviceInfoListener extends ErrorListener {
		void onGetDeviceInfoSucc(MPosDeviceInfo info);
	}

	public interface GetPANListener extends ErrorListener {
		void onGetPANSucc(String pan);
	}

	public interface GetTrackDataCipherListener extends ErrorListener {
		void onGetTrackDataCipherSucc(String track1, String track2, String track3, String expiry);
	}

	public interface InputPinListener extends ErrorListener {
		void onInputPinSucc(byte[] pinBlock);
	}

	public interface LoadMacKeyListener extends ErrorListener {
		void onLoadMacKeySucc();
	}

	public interface LoadPinKeyListener extends ErrorListener {
		void onLoadPinKeySucc();
	}

	public interface LoadTrackKeyListener extends ErrorListener {
		void onLoadTrackKeySucc();
	}

	public interface OpenDeviceListener extends ErrorListener {
		void openSucc();
	}

	public interface SetDateTimeListener extends ErrorListener {
		void onSetDateTimeSucc();
	}
}
