/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.liu.comm.api;

public interface DownloadCallback {
	void onDownloadComplete();

	void onDownloadError(int code);

	void onDownloadProgress(int done, int total);
}
