/*
 * Checks whether the connected card reader's firmware should be updated and, if so, downloads and
 * installs it. onCreate binds the views, reads the reader's version and serial from the static
 * mPosDeviceInfo, and sends them in a server request. The reply's update flag and version decide
 * between a forced download, a confirm dialog or an up-to-date notice. Download results come back
 * through handler, which passes the saved file path to updateFirmware; that puts the reader into
 * update mode, writes the file, and ends with a result dialog that closes the screen.
 */
package com.allaria.mpos.ware.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.activity.BaseActivity;
import com.allaria.mpos.utils.AipSharedPreferences;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FirmwareUpdate extends BaseActivity {//固件升级

	private LinearLayout show_process_area;
	private TextView mContent;
	private DeviceInfo deviceInfo;

	private String path = "";

	private String updateMposUrl = "";

	private String currentVerNo;

	private String currentDeviceSN;

	private Map<String, Object> resultMap;

	/**
	 * Read only in setView, and the activity finishes at once when it is null, so it must be
	 * assigned before this screen opens.
	 */
	public static MPosDeviceInfo mPosDeviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update_dialog);
		ActivityList.activityList.add(FirmwareUpdate.this);
		initView();
		setView();
		// setView may already have called finish when device data is missing; this check keeps the
		// server request from running in that case.
		if (!isFinishing()) {
			getMposVersion();
		}
	}

	private void setView() {
		deviceInfo = AipSharedPreferences.getInstance(FirmwareUpdate.this)
				.getDeviceInfo();
		if (deviceInfo == null || deviceInfo.getName() == null
				|| mPosDeviceInfo == null) {
			finish();
			return;
		}
		currentVerNo = mPosDeviceInfo.userSoftVer;
		currentDeviceSN = mPosDeviceInfo.deviceSN;

		String filesPath = getFilesDir().getPath();
		// Each launch gets a new file name from the current epoch milliseconds, so an earlier
		// download is not overwritten.
		path = filesPath + "/cym/posUpdate/" + new Date().getTime() + ".bin";
		LogUtil.e("FirmwareUpdate", path);
	}

	private void initView() {
		show_process_area = (LinearLayout) findViewById(R.id.show_process_area);
		mContent = (TextView) findViewById(R.id.tv_content);
	}

	private void getMposVersion() {
		try {
			// An empty reader version is replaced by a nine-zero placeholder before it goes
			// through WareUtil.getVerNo for the request.
			if (TextUtils.isEmpty(currentVerNo)){
				currentVerNo = "000000000";
			}
			final AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
			Map<String, String> params = new HashMap<String, String>();
			params.put("TRDE_CODE", OAPPMCA1.M161);
			params.put("TOKEN_ID", authInfo.getTOKEN_ID());
			params.put("VER_NO", WareUtil.getVerNo(currentVerNo));
			// The serial is sent with a fixed "001" prefix.
			params.put("TRM_SN", "001" + currentDeviceSN);
			InvokeHTTP.getInstance().invoke(OAPPMCA1.M161, params,
					new InvokeHTTP.InvokeCallback() {
						@Override
						public void execute(Object result) {
							if (result != null) {
								resultMap = (Map<String, Object>) result;
								if (HttpCode.MCA00000.equals(resultMap
										.get(HttpCode.RETURNCODE))) {// 成功
									// A reply without UPD_FLG is treated as no update available.
									if (resultMap.containsKey("UPD_FLG")) {// 标志
										String UPD_FLG = resultMap.get("UPD_FLG")
												.toString();
										// 01 普通更新 02 强制更新
										if (!TextUtils.isEmpty(UPD_FLG)
												&& !TextUtils.equals(UPD_FLG, "01")) {
											// Flag 02 skips the dialog and starts the download
											// right away; without a download location it falls
											// back to the up-to-date notice.
											if (TextUtils.equals(UPD_FLG,
													"02")) {// 强更
												if (resultMap.containsKey("PGM_LC")
														&& !TextUtils
																.isEmpty(resultMap
																		.get("PGM_LC")
																		.toString())) {
													String pgmUrl = resultMap.get(
															"PGM_LC").toString();
													mContent.setText("下载MPOS程序...");
													WareUtil.dowmFile(pgmUrl, path,
															handler);
												} else {
													showUpdateDialog(false, "");
												}
											}
										} else {
											// Reached for flag 01 or an empty flag: the result of
											// WareUtil.compareVersion on the current and server
											// versions decides whether the dialog offers the
											// update.
											String verNo = resultMap
													.get("VER_NO").toString();// 版本号
											boolean flag = WareUtil
													.compareVersion(
															WareUtil.getVerNo(currentVerNo),
															WareUtil.getVerNo(verNo));

											if (resultMap.containsKey("PGM_LC")
													&& !TextUtils
															.isEmpty(resultMap
																	.get("PGM_LC")
																	.toString())) {
												String pgmUrl = resultMap.get(
														"PGM_LC").toString();
												showUpdateDialog(flag, pgmUrl);
											} else {
												showUpdateDialog(false, "");
											}
										}
									} else {
										showUpdateDialog(false, "");
									}
								} else {// 异常状态
									// Any non-success return code shows the server's message text
									// and closes the screen.
									ApplicationEx.get().alertToast(
											resultMap.get(
													HttpCode.RETURNCON).toString());
									finish();
									return;
								}
							} else {
								ApplicationEx.get().alertToast("请检查当前网络");
								finish();
								return;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives download results: what 1 carries the saved file path and starts installation, and
	 * what 2 carries an error text and closes the screen; other codes are ignored. The no-argument
	 * Handler binds to the looper of the thread that creates the activity, so these UI updates run
	 * on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mContent.setText("正在注入MPOS程序...");
				updateFirmware(msg.obj.toString());
			} else if (msg.what == 2) {
				// 文件下载失败
				ApplicationEx.get().alertToast(msg.obj.toString());
				finish();
				return;
			}
		}
	};

	private void showUpdateView(boolean flag) {
		if (flag) {// 升级
			show_process_area.setVisibility(View.VISIBLE);
		} else {
			show_process_area.setVisibility(View.GONE);
		}

	}

	/**
	 * Installation needs two steps in order: the reader must first enter update mode, and only its
	 * success callback sends the file. Each failure or completion ends in showResultDialog, while
	 * a null manager or path returns without any feedback.
	 */
	private void updateFirmware(final String filePath) {
		if (manager == null) {
			return;
		}
		if (filePath == null) {
			return;
		}
		manager.enterFirmwareUpdateMode(new BasicReaderListeners.EnterFirmwareUpdateModeListener() {

			@Override
			public void onError(int code, String message) {
				LogUtil.e("apk--firmware-enter-", "arg0:" + code + ";arg1："
						+ message);
				showResultDialog("MPOS程序连接失败");
			}

			@Override
			public void onEnterFirmwareUpdateModeSucc() {
				LogUtil.e("apk--firmware-enter-", "listener is success");

				manager.updateFirmware(filePath, new DownloadCallback() {
					@Override
					public void onDownloadProgress(int progress, int total) {
						// Progress is only logged; the screen shows no percentage.
						LogUtil.e("apk--firmware-update-",
								"onDownloadProgress is arg0:" + progress
										+ ";arg1:" + total);
					}

					@Override
					public void onDownloadError(int code) {
						LogUtil.e("apk--firmware-update-",
								"loadError is arg0:" + code);
						showResultDialog("MPOS程序升级失败");
					}

					@Override
					public void onDownloadComplete() {
						LogUtil.e("apk--firmware-update-", "load is success");
						showResultDialog("MPOS程序升级成功");
					}
				});
			}
		});
	}

	private void showResultDialog(String msg) {
		// Clicking the single button both dismisses the dialog and finishes the activity, so every
		// result ends this screen.
		UiUtil.showDialog(FirmwareUpdate.this, "提示", msg,
				android.R.drawable.ic_dialog_alert,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FirmwareUpdate.this.finish();
					}
				});
	}

	// 判断是否更新版本
	protected void showUpdateDialog(final boolean flag, final String url) {
		// Kept in a field so the positive button's listener downloads from the latest URL.
		updateMposUrl = url;
		// The progress area stays hidden until the user confirms a download.
		showUpdateView(false);
		String msg = "";
		if (flag) {
			msg = "发现新版本，是否更新？";
		} else {
			msg = "当前版本是最新版本";
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(FirmwareUpdate.this);
		alert.setTitle("MPOS程序升级").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (flag) {
							showUpdateView(true);
							mContent.setText("下载MPOS程序...");
							WareUtil.dowmFile(updateMposUrl, path, handler);
							dialog.dismiss();
						} else {
							dialog.dismiss();
							finish();
						}
					}
				});
		// Only an offered update gets a cancel button; the up-to-date notice has just one button,
		// which closes the screen.
		if (flag) {
			alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		}
		alert.create().show();
	}

}
