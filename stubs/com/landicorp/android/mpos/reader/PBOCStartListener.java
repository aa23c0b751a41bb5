/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;

public interface PBOCStartListener {
	void onPBOCStartSuccess(StartPBOCResult result);

	void onError(int code, String message);
}
