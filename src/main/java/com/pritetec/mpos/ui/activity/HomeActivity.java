/*
 * Home screen that shows a grid of module tiles and sends each tap to the matching screen, gated
 * by the current AuthInfo. For most tiles, startItem first checks that a merchant id is present.
 * It then checks the tile's function status through checkFunctionIsOpen and forwards the shared
 * paras bundle with a KEY naming the destination. A blocked tap ends in an info dialog that
 * showToast builds from short codes. When the merchant-opening flow reports success,
 * onActivityResult marks function M142 as status "1", and each onRestart refreshes the merchant id
 * and function list from the server.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.business.BusinessInputPersonInfo;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.MainModulesData;
import com.pritetec.mpos.ui.adapter.HomeAdapter;
import com.bratelio.suixingpayplugin.entity.HomeItem;
import com.bratelio.suixingpayplugin.device.DeviceConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity {
	/**
	 * FinalActivity.initInjectedView binds this grid and wires its item clicks to startItem by
	 * name, so renaming that method silently stops tile taps.
	 */
	@ViewInject(id = 2131230775, itemClick = "startItem")
	GridView mGridView;
	HomeAdapter mHomeAdapter;
	List<HomeItem> mList;
	public static final int FLAG_RSP_JUST_RETURN = 0x37;
	public static final int FLAG_REQ_GATHER_CANCEL = 0x37;
	String url, sign, timestamp, service, vbill_sn, finalurl, autoBidUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903106);
		// Must run after setContentView so the injected views can be found; otherwise mGridView is
		// still null when showList runs.
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		initParas();
		showList();
	}

	private void initParas() {
		// paras is inherited and reused by every tap; the empty-Bundle fallback keeps the later
		// putString calls in startItem from failing on null.
		paras = getIntent().getExtras();
		if (paras == null) {
			paras = new Bundle();
		}
	}

	private void showList() {
		// startItem reads the tapped tile back through mHomeAdapter.getItemAt, so the adapter must
		// be built over this same list.
		mList = MainModulesData.getHomeItem();
		mHomeAdapter = new HomeAdapter(HomeActivity.this, mList);
		mGridView.setAdapter(mHomeAdapter);
	}

	/**
	 * Dispatches on the tapped tile's itemId, not its grid position. Each KEY written into paras
	 * overwrites the one from the previous tap, because the bundle is shared.
	 */
	public void startItem(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		String state;
		switch (mHomeAdapter.getItemAt(position).itemId) {
		case 2130837663:
			// A true result means the merchant id is non-empty; showToast(null) shows the
			// "merchant not opened" message.
			if (checkMERC_IDIsNull()) {
				paras.putString("KEY", "HOME_ACC");
				goNext(CommonActivity.class, paras, false);
			} else {
				showToast(null);
			}
			break;
		case 2130837667:
			if (checkMERC_IDIsNull()) {
				state = authInfo.getStateM116();
				if (checkFunctionIsOpen(state, null, "M116")) {
					paras.putString("KEY", "HOME_SETTLE");
					goNext(CommonActivity.class, paras, false);
				}
			} else {
				showToast(null);
			}
			break;
		case 2130837680:
			if (checkMERC_IDIsNull()) {
				state = authInfo.getState2010020();
				if (checkFunctionIsOpen(state, null, "2010020")) {
					paras.putString("KEY", "GATHER");
					goNext(PluginMainActivity.class, paras, false);
				}
			} else {
				showToast(null);
			}
			break;
		case 2130837671:
			goNext(HelpCenterActivity.class, paras, false);
			break;
		case 2130837666:
			if (checkMERC_IDIsNull()) {
				state = authInfo.getState2010090();
				if (checkFunctionIsOpen(state, null, "2010090")) {
					paras.putString("KEY", "BALANCE");
					goNext(PluginMainActivity.class, paras, false);
				}
			} else
				showToast(null);
			break;
		case 2130837701:
			if (checkMERC_IDIsNull()) {
				state = authInfo.getStateM146();
				if (checkFunctionIsOpen(state, null, "M146")) {
					paras.putString("KEY", "HOME_WITHDRAW");
					goNext(CommonActivity.class, paras, false);
				}
			} else
				showToast(null);
			break;
		case 2130837699:
			if (checkMERC_IDIsNull()) {
				state = authInfo.getStateM119();
				if (checkFunctionIsOpen(state, null, "M119")) {
					paras.putString("KEY", "HOME_TRADE");
					goNext(CommonActivity.class, paras, false);
				}
			} else {
				showToast(null);
			}
			break;
		case 2130837683:
			goNext(ModifyPswActivity.class, false);
			break;
		// These four tiles always show the "not yet open" dialog, whatever the user's state.
		case 2130837668:
		case 2130837678:
		case 2130837679:
		case 2130837681:
			alertAlertDialog(HomeActivity.this, "提示", "尚未开通，敬请期待",
					android.R.drawable.ic_dialog_info, null);
			break;
		case 2130837675:
			startActivity(new Intent(this, MessageListActivity.class));
			break;
		// This tile works the other way round: it only proceeds when there is no merchant id. It
		// passes tips "3", so a status of "1" shows the "submitted for review" message. Request
		// code 0xac is matched in onActivityResult.
		case 2130837676:
			if (checkMERC_IDIsNull())
				showToast("该用户已开通商户");
			else {
				state = authInfo.getStateM142();
				if (checkFunctionIsOpen(state, "3", "M142")) {
					startActivityForResult(new Intent(HomeActivity.this,
							BusinessInputPersonInfo.class), 0xac);
				}
			}
			break;
		case 2130837674:
			paras.putString("KEY", "HOME_MORE");
			goNext(CommonActivity.class, paras, false);
			break;
		case 2130837682:
			updateConDevice();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the saved device record on the DeviceConnector singleton and reports whether there
	 * was one to clear.
	 */
	private void updateConDevice() {
		DeviceConnector mDeviceConnector = DeviceConnector
				.getInstance(getApplicationContext());
		if (mDeviceConnector.getDeviceInfo() != null) {
			mDeviceConnector.setDeviceInfo(null);
			showToast("设备记录清除成功");
		} else {
			showToast("当前无设备记录");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Acts only on request 0xac with result code 17. The list is rebuilt from the same map
		// objects, with the M142 entry's FUNC_STS set to "1". Every entry must carry FUNC_NO,
		// because its value is dereferenced.
		if (requestCode == 0xac && resultCode == 17) {
			AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
			ArrayList<Map<String, String>> funcList = authInfo.getFuncList();
			ArrayList<Map<String, String>> newFuncList = new ArrayList<Map<String, String>>();
			Map<String, String> map;
			for (int i = 0; i < funcList.size(); i++) {
				map = funcList.get(i);
				if (map.get("FUNC_NO").equals("M142")) {
					map.put("FUNC_STS", "1");
					newFuncList.add(map);
				} else
					newFuncList.add(map);
			}
			authInfo.setFuncList(newFuncList);
			AuthInfo.updateCurrentAuthInfo(authInfo);
		}
	}

	/**
	 * Maps a function status to allow or deny. "0" allows. "1" shows tips, or code "2" when tips
	 * is empty. "2" shows code "1". "3" allows only M142 and otherwise shows code "4". Any other
	 * value returns false with no dialog, and state must be non-null because a String switch
	 * dereferences it. Example: state "3" with "M116" gives the "review failed" dialog and false.
	 */
	private boolean checkFunctionIsOpen(String state, String tips, String funcno) {
		boolean yes = false;
		switch (state) {
		case "0":
			yes = true;
			break;
		case "1":
			if (TextUtils.isEmpty(tips))
				showToast("2");
			else
				showToast(tips);
			break;
		case "2":
			showToast("1");
			break;
		case "3":
			if (TextUtils.equals(funcno, "M142")) {
				yes = true;
			} else
				showToast("4");
			break;
		}
		return yes;
	}

	/**
	 * Returns true when the current merchant id is present, not when it is null.
	 */
	protected boolean checkMERC_IDIsNull() {
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		if (!TextUtils.isEmpty(authInfo.getMERC_ID())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 提示信息
	 * 
	 * @param str
	 *            1:尚未开通,敬请期待 2:该功能审核中,耐心等待 3:已成功提交系统审核，请您耐心等待！ 4:该功能审核未成功，请联系客服
	 */
	private void showToast(String str) {
		// An empty or null string gives the "merchant not opened" message, and "1" to "4" give the
		// texts listed above. Any other string is shown as is, such as the device-record messages.
		alertAlertDialog(HomeActivity.this, "提示",
				TextUtils.isEmpty(str) ? "该用户未开通商户，请先开通商户" : str
						.equals("1") ? "尚未开通，敬请期待" : str.equals("2") ? "该功能审核中,耐心等待"
						: str.equals("3") ? "已成功提交系统审核，请您耐心等待！"
								: str.equals("4") ? "该功能审核未成功，请联系客服" : str,
				android.R.drawable.ic_dialog_info, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes user info whenever the user comes back to this screen, so status changes made
		// elsewhere take effect before the next tap.
		updateMsg();
	}

	/**
	 * Sends QUERY_USER_INFO with the current token. On a SUCCESS code it copies MERC_ID and the
	 * REC function list into the same AuthInfo and saves it. A null or failed response changes
	 * nothing, and exceptions thrown while building the request are printed and dropped.
	 */
	private void updateMsg() {
		try {
			final AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("TRDE_CODE", TradeCodes.QUERY_USER_INFO);
			map.put("TOKEN_ID", authInfo.getTOKEN_ID());
			ApiClient.getInstance().request(TradeCodes.QUERY_USER_INFO, map,
					new ResponseCallback() {
						@Override
						public void execute(Object response) {
							if (loadingDialog.isShowing())
								loadingDialog.hide();
							if (response != null) {
								Map<String, Object> resultMap = (Map<String, Object>) response;
								if (ResultKeys.SUCCESS.equals(resultMap
										.get(ResultKeys.RESPONSE_CODE))) {
									if (resultMap.containsKey("MERC_ID"))
										authInfo.setMERC_ID(resultMap.get(
												"MERC_ID").toString());
									if (resultMap.containsKey("REC")) {
										ArrayList<Map<String, String>> resultList = (ArrayList<Map<String, String>>) resultMap
												.get("REC");
										authInfo.setFuncList(resultList);
									}
									AuthInfo.updateCurrentAuthInfo(authInfo);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
