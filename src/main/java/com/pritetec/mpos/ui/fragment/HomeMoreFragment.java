/*
 * Builds the "more" menu screen. Each row opens another activity, passing the current merchant ID
 * and token where needed, and two logout controls clear the session and go back to login. The view
 * is inflated once and reused. That first inflation creates the loading dialog and records the
 * dot-free app version name, authInfo and tokenId. A result code of 1 in onActivityResult
 * refreshes the cached AuthInfo through queryUserInfo. checkVersion posts the version to the
 * server and shows an upgrade dialog from the answer.
 */
package com.pritetec.mpos.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ApiResponseHandler;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.ui.activity.AboutActivity;
import com.pritetec.mpos.ui.activity.AccountHelpActivity;
import com.pritetec.mpos.ui.activity.AccountInfoActivity;
import com.pritetec.mpos.ui.activity.CardInfoActivity;
import com.pritetec.mpos.ui.activity.LoginActivity;
import com.pritetec.mpos.ui.activity.SystemSettingActivity;
import com.pritetec.mpos.ui.dialog.LoadingDialog;
import com.pritetec.mpos.util.GsonUtil;
import com.bratelio.merchantandroidclient.session.SessionStore;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

//更多界面
public class HomeMoreFragment extends FragmentBase {

	private View rootView;
	private View accountItem,cardItem,settingItem,aboutItem,logoutItem;
	private LinearLayout menuLayout;
	private Button logoutButton;
	private ImageButton helpButton;
	LoadingDialog loadingDialog;
	/**
	 * Map form of the last version-check response, written in checkVersion's callback.
	 */
	Map<String, Object> params = null;
	AuthInfo authInfo = null;
	/**
	 * mercId, password and tokenId are copied from AuthInfo in onActivityResult so that
	 * queryUserInfo can write them back into authInfo after a successful query.
	 */
	private String mercId = null;
	private String password = null;
	private String tokenId = null;
	/**
	 * Static, so it is shared by every instance. It holds the version name with dots removed:
	 * "2.1.3" becomes "213", which checkVersion later sends as "A213".
	 */
	static String versionName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached before it is returned
		// again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_home_more, null);
			// Registers the host activity so that removeAllActivity in the logout handlers
			// includes it.
			ActivityList.activityList.add(getActivity());

			initViews();
			loadVersionInfo();
		}
		return rootView;
	}

	private void loadVersionInfo() {
		// 装载当前版本号
		try {
			// getPackageInfo can throw. The catch then leaves versionName at its previous value,
			// which starts as "", and continues.
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			// An empty version name falls back to "100". authInfo and tokenId are still loaded
			// below.
			if (TextUtils.isEmpty(versionName)) {
				versionName = "100";
			}
			versionName = versionName.replace(".", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 装载用户信息
		authInfo = AuthInfo.getCurrentAuthInfo();
		// Runs even when the version lookup failed, because the catch does not return.
		tokenId = authInfo.getTOKEN_ID();
	}

	private void initViews() {

		// Created before the listeners so that queryUserInfo and checkVersion can show it.
		// onDestroy dismisses it if it is still showing.
		loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);

		accountItem = rootView.findViewById(R.id.account_item);
		cardItem = rootView.findViewById(R.id.card_item);
		settingItem = rootView.findViewById(R.id.setting_item);
		aboutItem = rootView.findViewById(R.id.about_item);
		menuLayout = (LinearLayout) rootView.findViewById(R.id.menu_list);
		logoutButton = (Button) rootView.findViewById(R.id.btn_logout);
		helpButton = (ImageButton) rootView.findViewById(R.id.btn_title_right);
		logoutItem = (LinearLayout) rootView.findViewById(R.id.logout_Button);

		// The positive button clears the session, closes every activity in ActivityList, and then
		// starts LoginActivity. The negative button's handler is empty because AlertDialog closes
		// itself on either button.
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity()).setTitle("您确定退出吗？")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										SessionStore.clearSession();
										ActivityList.activityList
												.removeAllActivity();
										Intent intent = new Intent(
												getActivity(), LoginActivity.class);
										startActivity(intent);
									}
								});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog.show();

			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AccountHelpActivity.class);
				startActivity(intent);
			}
		});

		// Reads AuthInfo again so the extra carries the latest values. putExtra with an object
		// needs AuthInfo to be Serializable or Parcelable.
		accountItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 装载用户信息
				authInfo = AuthInfo.getCurrentAuthInfo();
				Intent intent = new Intent(getActivity(),
						AccountInfoActivity.class);
				intent.putExtra("USER_INFO", authInfo);
				startActivity(intent);
			}
		});

		cardItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 装载用户信息
				authInfo = AuthInfo.getCurrentAuthInfo();
				// Only the exact string "Y" opens the card screen. A null or any other CARD_STS
				// value shows the toast instead.
				if(!"Y".equals(authInfo.getCARD_STS())){
					Toast.makeText(getActivity(), "您的银行所在地区暂未开通结算到银行卡功能", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(getActivity(), CardInfoActivity.class);
					intent.putExtra("mercId", authInfo.getMERC_ID());
					intent.putExtra("tokenId", authInfo.getTOKEN_ID());
					startActivity(intent);
				}
			}
		});

		settingItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 装载用户信息
				authInfo = AuthInfo.getCurrentAuthInfo();
				// The settings screen gets the merchant ID and token of the freshly read AuthInfo.
				Intent intent = new Intent(getActivity(), SystemSettingActivity.class);
				intent.putExtra("mercId", authInfo.getMERC_ID());
				intent.putExtra("tokenId", authInfo.getTOKEN_ID());
				startActivity(intent);
			}
		});

		aboutItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				// Unlike the other rows, this one uses the authInfo field as last loaded instead
				// of reading AuthInfo again.
				intent.putExtra("mercId", authInfo.getMERC_ID());
				intent.putExtra("tokenId", authInfo.getTOKEN_ID());
				startActivity(intent);
			}
		});

		menuLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

			}
		});

		// Same confirmation and logout sequence as logoutButton, attached to the second logout
		// view.
		logoutItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity()).setTitle("您确定退出吗？")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										SessionStore.clearSession();
										ActivityList.activityList
												.removeAllActivity();
										Intent intent = new Intent(
												getActivity(), LoginActivity.class);
										startActivity(intent);
									}
								});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog.show();

			}
		});


	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismissing a dialog that is still showing keeps its window from outliving the host.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from any request triggers the refresh, whatever the requestCode.
		// Other codes get the default handling.
		if (resultCode == 1) {
			authInfo = AuthInfo.getCurrentAuthInfo();
			mercId = authInfo.getMERC_ID();
			// The current merchant ID, password and token are captured here so that queryUserInfo
			// can store them back unchanged on success.
			password = authInfo.getPASS();
			tokenId = authInfo.getTOKEN_ID();
			queryUserInfo();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Keeps a missing map value as null, whereas String.valueOf alone would give the text "null".
	 * It is used for CARD_NUM, CARD_STS and EMAIL.
	 */
	private static String valueOrNull(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * 查询用户信息
	 */
	private void queryUserInfo() {
		try {
			loadingDialog.show();
			// Only the trade code and the cached token are sent.
			Map<String, String> params = new HashMap<String, String>();
			params.put("TRDE_CODE", TradeCodes.USER_INFO_QUERY);
			params.put("TOKEN_ID", tokenId);

			ApiClient.getInstance().post(TradeCodes.USER_INFO_QUERY, params,
					new ApiResponseHandler(false, false) {
						@Override
						public void onSuccess(JSONObject response) {
							// Dismissed first, so every path below runs with the dialog already
							// closed.
							loadingDialog.dismiss();
							if (response == null) {
								onFailure(1111, "server unreachable");
								return;
							}
							try {
								String result = response.getString("ANSWCODE");
								Map<String, Object> resultMap = GsonUtil
										.stringToMap(response.toString());
								// Only a "0000" answer updates AuthInfo. Any other code leaves it
								// unchanged and shows nothing.
								if ("0000".equals(result)) {
									authInfo.setMERC_ID(mercId);
									// MERCHANT_TYP, MOBILE_NUM and MAXSEGMENT go through
									// String.valueOf, unlike the valueOrNull fields, so a missing
									// key becomes the text "null".
									authInfo.setMERCHANT_TYP(String
											.valueOf(resultMap
													.get("MERCHANT_TYP")));
									authInfo.setPASS(password);
									authInfo.setCARD_NUM(valueOrNull(resultMap.get("CARD_NUM")));
									authInfo.setCARD_STS(valueOrNull(resultMap.get("CARD_STS")));
									authInfo.setEMAIL(valueOrNull(resultMap
											.get("EMAIL")));
									authInfo.setMOBILE_NUM(String
											.valueOf(resultMap
													.get("MOBILE_NUM")));
									// CRDCTNB and FRZNB are parsed with Float.valueOf. A missing
									// or non-numeric value throws, and the catch below then
									// finishes the host activity.
									authInfo.setCRDCTNB(Float
											.valueOf(String.valueOf(resultMap
													.get("CRDCTNB"))));
									authInfo.setFRZNB(Float.valueOf(String.valueOf(resultMap
													.get("FRZNB"))));
									authInfo.setTOKEN_ID(tokenId);
									authInfo.setMAXSEGMENT(String.valueOf(resultMap
											.get("MAXSEGMENT")));

									// 更新用户信息
									AuthInfo.setCurrentAuthInfo(authInfo);
								}
							} catch (Exception e) {
								// Any exception while the response is applied closes the host
								// activity.
								e.printStackTrace();
								getActivity().finish();
							}
						}

						@Override
						public void onFailure(int statusCode, String content) {
							loadingDialog.dismiss();
							Toast.makeText(getActivity(),
									R.string.network_error,
									Toast.LENGTH_SHORT).show();
						}
					});
			/** 网络请求结束 **/
		} catch (Exception e) {
			// An exception while the request is being built or sent also closes the host activity.
			e.printStackTrace();
			getActivity().finish();
		}
	}

	/**
	 * 向服务器查询最新版本，并显示升级对话框。
	 */
	final void checkVersion() {

		try {
			loadingDialog.show();

			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("TRDE_CODE", TradeCodes.VERSION_CHECK);
			requestParams.put("TOKEN_ID", tokenId);
			// For example, a stored "213" is sent as "A213". If the package lookup failed, only
			// "A" is sent.
			requestParams.put("VER_NO", "A" + versionName);

			ApiClient.getInstance().post(TradeCodes.VERSION_CHECK, requestParams,
					new ApiResponseHandler(false, false) {
						@Override
						public void onSuccess(JSONObject response) {
							loadingDialog.dismiss();
							try {
								if (response == null) {
									onFailure(1111, "server unreachable");
									return;
								}
								// Replaces the params field with this response's map on every
								// successful reply.
								params = GsonUtil.stringToMap(response
										.toString());

								// 显示升级对话框：必须、可选
								if ("Y".equals(params.get("ISMUST"))) {
									showUpgradeDialog(true,
											String.valueOf(params.get("VER_NO")));
								} else {
									showUpgradeDialog(false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A failure in the map conversion or the dialog reuses onFailure
								// for the network-error toast.
								onFailure(1111, "invalid response");
							}
						}

						@Override
						public void onFailure(int statusCode, String content) {
							loadingDialog.dismiss();
							Toast.makeText(getActivity(),
									R.string.network_error,
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示升级对话框
	protected void showUpgradeDialog(boolean showStatus, String versionName) {
		// showStatus picks the message and whether a cancel button is added. Both buttons only
		// close the dialog.
		String content = showStatus ? "发现新版本，是否更新？" : "当前版本是最新版本";
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		dialogBuilder
				.setTitle("软件升级")
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		if (showStatus)
			dialogBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		// The dialog cannot be closed with back or an outside tap, only with its buttons.
		dialogBuilder.setCancelable(false);
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Compares the substrings that start at each string's first "A", lexicographically. For
	 * example, "A213" against "A220" gives true, and equal strings give false. Because the
	 * comparison is by character, "A99" against "A100" gives false. Both arguments must be
	 * non-null and contain "A", or substring throws.
	 */
	public boolean isNewerVersion(String currentVersion,String serviceVersion){
		boolean isNewer = false;
		
		if(!TextUtils.isEmpty(currentVersion)&&TextUtils.isEmpty(serviceVersion)){
			
		}
		String origin = currentVersion.substring(currentVersion.indexOf("A"), currentVersion.length());
		String target = serviceVersion.substring(serviceVersion.indexOf("A"), serviceVersion.length());
		
		// The test compareTo < 0 is written as <= 0 and != 0. isNewer stays false, so the result
		// is true exactly when origin sorts before target.
		return (origin.compareTo(target)<=0&&origin.compareTo(target)!=0)?true:isNewer;
	}
}
