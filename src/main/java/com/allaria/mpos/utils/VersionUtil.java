/*
 * Asks the server whether a newer app build exists, then either starts an APK download service or
 * asks the user first. getApkVersion stores the installed versionName, with its dots removed, in
 * the static VER_NO_VALUE and sends it as A plus digits in an M107 request. It handles the reply
 * in a callback that keeps the reply's VER_NO in newversion. compareToVersion decides whether that
 * server version is newer, and showUpdateDialog asks before downloading. Both download paths
 * publish the URL through the static APIConstant.API_UPDATE_APK_URL before starting
 * UpdateApkService.
 */
package com.allaria.mpos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.constant.APIConstant;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.service.UpdateApkService;

import java.util.HashMap;
import java.util.Map;

public class VersionUtil {
	//当前版本号的名称
	protected final static String VER_NO_NAME = "A";
	//当前版本号的值 (当前客户的版本号)
	protected static String VER_NO_VALUE = "";
	
	private String newversion = "";
	public void getApkVersion(final Dialog dialog,final Activity activity) {
		getApkVerValue(activity);//获取当前客户的版本号
		try {
			dialog.dismiss();
			Map<String, String> params = new HashMap<String, String>();
			params.put("TRDE_CODE", OAPPMCA1.M107);
			params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
			params.put("VER_NO", VER_NO_NAME+VER_NO_VALUE);
			InvokeHTTP.getInstance().invoke(OAPPMCA1.M107, params, new InvokeHTTP.InvokeCallback() {
				@Override
				public void execute(Object result) {
					if (dialog.isShowing()) {
	            		dialog.hide();
	            	}
					if(result != null){
						Map<String, Object> resultMap = (Map<String, Object>)result;
						Object verNo = resultMap.get("VER_NO");
						newversion = verNo == null ? "" : verNo.toString();
						// Any return code other than MCA00000 only shows the server's message
						// text.
						if(!HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))) {
							ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
						} else {
							String url = "";
							if(resultMap.containsKey("UPD_FLG")) {
								String string = resultMap.get("UPD_FLG").toString();
								
								// UPD_FLG 02 starts the download without asking, but only when the
								// server version is newer and APP_URL is non-empty; a non-empty
								// flag other than 01 or 02 does nothing.
								if(!TextUtils.isEmpty(string) && !TextUtils.equals(string, "01")) {
									if(TextUtils.equals(string, "02") && compareToVersion(VER_NO_NAME+VER_NO_VALUE, newversion)) {
										if(resultMap.containsKey("APP_URL"))
											url = resultMap.get("APP_URL").toString();
										if(!TextUtils.isEmpty(url)) {
											APIConstant.API_UPDATE_APK_URL = url;
											Intent updateIntent =new Intent(activity, UpdateApkService.class);  
									        activity.startService(updateIntent);
										}
									}
								} else {
									// An empty flag or 01 goes through the dialog, which appears
									// only when the server version is newer.
									if(resultMap.containsKey("VER_NO")) {
										String RECEI_VER_NO = resultMap.get("VER_NO").toString();
										if(resultMap.containsKey("APP_URL"))
											url = resultMap.get("APP_URL").toString();
										if(!TextUtils.isEmpty(url))
											showUpdateDialog(activity, compareToVersion(VER_NO_NAME+VER_NO_VALUE, RECEI_VER_NO), url);
									}
								}
							}
						}
					} else {
						ApplicationEx.get().alertToast("请检查当前网络");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void getApkVerValue(Activity activity) {
		try {
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
			// E.g. versionName 1.9.4 becomes 194 and is sent as A194; an empty name falls back to
			// 100.
			VER_NO_VALUE = packageInfo.versionName;
			if(TextUtils.isEmpty(VER_NO_VALUE)) {
				VER_NO_VALUE = "100";
			} else {
				VER_NO_VALUE = VER_NO_VALUE.replace(".", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void showUpdateDialog(final Activity activity,final boolean flag, final String url) {
		String msg = "";
		if(flag) msg = "发现新版本，是否更新？";
		else msg = "当前版本是最新版本";
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("软件升级")
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(!flag) dialog.dismiss();
				else {
					APIConstant.API_UPDATE_APK_URL = url;
					Intent updateIntent =new Intent(activity, UpdateApkService.class);  
			        activity.startService(updateIntent);
				}
			}
		});
		if(flag) alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setCancelable(false);
		// With flag false the builder is configured but never shown, so no up-to-date message
		// appears.
		if(flag)alert.create().show();
	}
	/**
	 * 返回ture 表示要更新版本
	 * @param oldNo 当前版本号
	 * @param newNo 最新版本号
	 * @return
	 */
	protected boolean compareToVersion(String oldNo,String newNo) {
		
		if(!TextUtils.isEmpty(oldNo) && TextUtils.isEmpty(newNo)) {}
		
		// Both strings must contain A, otherwise indexOf gives -1 and substring throws. Only the
		// server value has its dots removed here, because getApkVerValue already stripped them
		// from the local one.
		String oldNoVersion = oldNo.substring(oldNo.indexOf("A"), oldNo.length());
		String newNoVersion = newNo.substring(newNo.indexOf("A"), newNo.length()).replace(".", "");
		boolean flag = false;
		// A longer string counts as newer before any character is compared: A99 against A100 gives
		// a negative length difference and true. A194 against A1.9.5, that is A195, has equal
		// lengths, is compared character by character and also gives true.
		int cmp = oldNoVersion.length() != newNoVersion.length()
				? oldNoVersion.length() - newNoVersion.length()
				: oldNoVersion.compareTo(newNoVersion);
		if(cmp > 0) flag = false;
		else if(cmp == 0) flag = false;
		else flag = true;
		return flag;
	}
}
