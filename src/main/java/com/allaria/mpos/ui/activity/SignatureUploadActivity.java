/*
 * Uploads the saved signature receipt, whose path SignatureAffirmActivity stored in
 * mPOSData.filepath and fileName, with the merchant id and token under trade code M130. onCreate
 * posts message 1; each message 1 spends one of UPLOAD_COUNT's three tries on an upload, and a
 * failed or null response posts message 1 again. Trace: 3 to 2 for try one, to 1 for try two, to 0
 * for try three, and the next failure finishes. Success and exhausted retries both set result 205
 * and finish, so the caller gets the same code either way.
 */
package com.allaria.mpos.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.dialog.LoadingDialog;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

/**
 * 签名确认提交签名图片
 */
public class SignatureUploadActivity extends BaseActivity {

	protected LoadingDialog loadingDialog;
	private Map<String, Object> resultRec = null;
	private Map<String, Object> resultMap = null;

	public static int resu = 205;

	/**
	 * Tries left; reset only when the activity is recreated.
	 */
	private int UPLOAD_COUNT = 3;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bun = msg.getData();
			String resu = bun.getString("resu");
			switch (msg.what) {
			case 1:
				// At zero the retries are exhausted and the screen closes with result 205, the
				// same as success.
				if (UPLOAD_COUNT > 0) {
					UPLOAD_COUNT--;
					SignatureUpload();
				} else {
					setResult(205);
					own.finish();
				}
				break;

			}
		};
	};
/**
 * Alias for this activity, used where this would mean the anonymous callback or handler.
 */
BaseActivity own = this ; 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		own.setContentView(R.layout.act_signature_upload);
		FinalActivity.initInjectedView(own);
		ActivityList.activityList.add(own);
		loadingDialog = alertProgressDialog();
		own.setTitleText("确认签名");
		mHandler.sendEmptyMessage(1);
	}

	private void SignatureUpload() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", OAPPMCA1.M130);
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("SIGN_IMAGE", mPOSData.filepath + mPOSData.fileName);
		params.put("FIL_NM", mPOSData.fileName);
		params.put("FIL_SIZE", String.valueOf(mPOSData.fileSize));
		InvokeHTTP.getInstance().upload(OAPPMCA1.M130, params, new InvokeHTTP.InvokeCallback() {

			@Override
			public void execute(Object result) {
				// Dismissed before handling the response so the next try's show() starts from a
				// closed dialog.
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				if (result != null) {
					resultMap = (Map<String, Object>) result;
					// Only the MCA00000 return code counts as success; any other code triggers a
					// retry with the server message attached.
					if (HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
						setResult(205);
						own.finish();
					} else {
						String resu = resultMap.get(HttpCode.RETURNCON)
								.toString();
						Bundle bu = new Bundle();
						bu.putString("resu", resu);
						Message me = new Message();
						me.setData(bu);
						me.what = 1;
						mHandler.sendMessage(me);
					}
				} else {
					// A null result means no response; a retry is scheduled and the user is told
					// to check the network.
					mHandler.sendEmptyMessage(1);
					Toast.makeText(context, "请检查当前网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public LoadingDialog alertProgressDialog() {
		loadingDialog = new LoadingDialog(own, R.style.LoadingDialog, true,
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed so the user cannot leave while the upload and retries are
			// in progress.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
