/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.android.mpos.reader;



public interface PBOCStopListener {
	void onPBOCStopSuccess();

	void onError(int code, String message);
}
