/*
 * Uploads the saved signature image for the current transaction, retrying when the upload fails.
 * onCreate builds the loading dialog and posts message 1, and the handler spends one try from
 * UPLOAD_COUNT and calls SignatureUpload, which sends the merchant, token and file fields through
 * ApiClient. On success the screen sets result 105, finishes and starts SignatureCheck. A server
 * error or null response posts message 1 again, and once the tries run out the handler shows
 * toasts and runs SignatureCheck with result 205.
 */
package com.pritetec.mpos.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.callback.ResultCallback;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.task.SignatureCheck;
import com.pritetec.mpos.ui.dialog.LoadingDialog;
import com.bratelio.suixingpayplugin.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

public class SignatureUploadActivity extends BaseActivity {

	private Map<String, Object> resultRec = null;
	Map<String, Object> resultMap = null;
	/**
	 * Tries left before giving up: the first message uses 3→2, two failures use 2→1 and 1→0, and
	 * the next failure finds 0, so at most three uploads are sent.
	 */
	int UPLOAD_COUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_upload);
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		loadingDialog = alertProgressDialog();

		setTitleText("确认签名");
		mHandler.sendEmptyMessage(1);
	}

	final void SignatureUpload() {
		loadingDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", TradeCodes.SIGNATURE_UPLOAD);
		map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		// Full path and file name come from mPOSData as SignatureAffirmActivity set them.
		map.put("SIGN_IMAGE", mPOSData.signImagePath+mPOSData.signImageName);
		map.put("FIL_NM", mPOSData.signImageName);
		map.put("FIL_SIZE", String.valueOf(mPOSData.signImageSize));
		ApiClient.getInstance().request(TradeCodes.SIGNATURE_UPLOAD, map, new ResponseCallback() {

			@Override
			public void execute(Object obj){
				if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
				}
				
				// A null response is treated as a network failure and counts as a failed try.
				if (obj != null) {
					resultMap = (Map<String, Object>) obj;
					if (ResultKeys.SUCCESS.equals(resultMap.get(ResultKeys.RESULT_CODE))) {
						// The screen finishes before SignatureCheck starts, and the check's
						// callback sets 105 again and finishes once more.
						setResult(105);
						own.finish();
						
						new SignatureCheck(SignatureUploadActivity.this, manager, new ResultCallback() {
							@Override
							public void back(boolean succ, Object obj) {
								setResult(105);
								own.finish();
							}
						}).start();
						
					} else {
						// The server's message travels in the "resu" bundle entry so the final
						// failure toast can show it.
						String errMsg = resultMap.get(ResultKeys.RESULT_MSG)
								.toString();
						Bundle b = new Bundle();
						b.putString("resu", errMsg);
						Message msg = new Message();
						msg.setData(b);
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(1);
					Toast.makeText(context, "请检查当前网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
			
		});
	}
	
	// 上传失败时重试，次数用完后结束交易流程
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Null when a message carries no "resu" entry, as with the empty messages from
			// onCreate and the network failure path.
			String errMsg = msg.getData().getString("resu");
			if (msg.what == 1) {
				if (UPLOAD_COUNT > 0) {
					UPLOAD_COUNT--;
					SignatureUpload();
				} else {
					ApplicationEx.getInstance().showToast("签名图片上传失败");
					// A non-empty server message is shown; otherwise the generic upload-failed
					// text appears a second time.
					if (errMsg != null && !errMsg.equals("")) {
						Toast.makeText(context, errMsg, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(context, "签名图片上传失败",
								Toast.LENGTH_LONG).show();
					}
					
					new SignatureCheck(SignatureUploadActivity.this, manager, new ResultCallback() {
						@Override
						public void back(boolean succ, Object obj) {
							setResult(205);
							own.finish();
						}
					}).start();
				}
			}
		}
	};
	protected LoadingDialog loadingDialog;

	public LoadingDialog alertProgressDialog() {
		// The dialog can be cancelled, and cancelling only dismisses it without stopping the
		// request.
		loadingDialog = new LoadingDialog(this, 2131361802, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
		return loadingDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed, so the user cannot leave while the upload and retries are in progress.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Holds the outer activity so the anonymous callbacks can finish it.
	 */
	BaseActivity own = this;
}
