/*
 * Loads the merchant's bound bank cards from the server and lists them: onCreate builds the views
 * and adapter, then getCardInfo sends an M111 request with the current merchant and token, and
 * each record of the reply is added to the adapter. A reply code other than MCA00000 shows the
 * server's message as a toast, and a null reply shows a network-check toast.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.adapter.BankCardAdapter;
import com.allaria.mpos.view.CustomListview;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

public class BankCardListActivity extends com.allaria.mpos.base.BaseActivity {
	/**
	 * Holds the last reply's "REC" list and the whole reply map; both are set only inside the HTTP
	 * callback.
	 */
	private List cardList = null;
	private CustomListview clv_SettCard = null;
	private BankCardAdapter settCardListAdapter = null;
	private Map<String, Object> resultMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before content is set, so it comes ahead of super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_list);
		ActivityList.activityList.add(this);
		FinalActivity.initInjectedView(this);
		initActionBar();
		// initView must run before initData, which sets the adapter on the list view found here;
		// getCardInfo comes last because it fills that adapter.
		initView();
		initData();
		getCardInfo();
	}

	// 组件初始化
	private void initView() {
		clv_SettCard = (CustomListview) findViewById(R.id.bank_card_list_jiesuan);
	}

	// 数据初始化
	private void initData() {
		settCardListAdapter = new BankCardAdapter(this);
		clv_SettCard.setAdapter(settCardListAdapter);
	}

	// 访问服务器取得绑定卡信息
	private void getCardInfo() {
		// The loading dialog is closed in the callback on any reply, and in onDestroy if the
		// activity goes away first.
		loadingDialog.show();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("DAT_TYP", "0");
			params.put("TRDE_CODE", OAPPMCA1.M111);
			params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
			params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());

			InvokeHTTP.getInstance().invoke(OAPPMCA1.M111, params,
					new InvokeHTTP.InvokeCallback() {
						@Override
						public void execute(Object result) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							if (result != null) {
								resultMap = (Map) result;
								// Only a reply code equal to HttpCode.MCA00000 counts as success;
								// any other code, including a missing one, takes the toast branch.
								if (HttpCode.MCA00000.equals(resultMap
										.get(HttpCode.RETURNCODE))) {
									cardList = (List) resultMap
											.get("REC");
									// Each entry of REC is cast to a string map and added to the
									// adapter in order; a null or empty list leaves the list
									// unchanged.
									if (cardList != null && !cardList.isEmpty()) {
										int size = cardList.size();
										for (int i = 0; i < size; i++) {
											Map<String, String> map = (Map<String, String>) cardList
													.get(i);
											settCardListAdapter.add(map);
										}
									}
								} else {
									// The message comes from resultMap's RETURNCON entry through
									// toString, so this branch needs that entry to be present.
									ApplicationEx.get().alertToast(
											resultMap.get(HttpCode.RETURNCON)
													.toString());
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here avoids closing it after its window is gone when the activity
		// ends before the reply arrives.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
