/*
 * Lists the merchant's trade records so some can be picked and submitted for withdrawal, for
 * recharge, or, in payment mode, for buying a product. The first onCreateView reads fee rates from
 * HomeFaceConfig and the product data from the host intent. It then builds the views, loads the
 * first page, and queries records unless in payment mode. submitWithdraw turns the checked rows
 * into selectedEntities and shows a confirm dialog; postRequest sends those entities, so it
 * depends on submitWithdraw having run first. startGather checks the 2010020 function state before
 * launching the card-swipe plugin with request code 102, and the result reloads the list.
 */
package com.pritetec.mpos.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.data.entity.WithdrawDataEntity;
import com.pritetec.mpos.ui.activity.PluginMainActivity;
import com.pritetec.mpos.ui.adapter.WithdrawAdapter;
import com.pritetec.mpos.ui.dialog.LoadingDialog;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.allaria.mpos.homeface.FeeRate;
import com.allaria.mpos.homeface.HomeFaceConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class HomeWithdrawFragment extends FragmentBase {

	private View rootView;
	private LinearLayout footerLayout;
	private ImageButton backButton;
	PullToRefreshListView listView;
	ArrayList<Map<String, Object>> records = null;
	Map<String, Object> params = null;
	WithdrawAdapter adapter = null;
	LinearLayout bottomLayout;

	TextView tipText;

	private Button actionButton;
	LoadingDialog loadingDialog;

	/**
	 * Filled by submitWithdraw from the checked adapter rows and read by postRequest to build the
	 * numbered JNLLIST parameters.
	 */
	protected ArrayList<WithdrawDataEntity> selectedEntities;
	double feeRateValue;
	/**
	 * Fee rates are kept as fractions; both stay 0.0 when the config has no value for them.
	 */
	double feeRate;

	double vipFeeRate;
	String selectedCode;

	double money;
	// 下面是购买商品信息
	boolean isPayment;
	private String productAddress;
	private int productCount;
	private String productName;
	private String productCode;
	private String contactName;
	private String contactPhone;

	public boolean isRecharge = false;

	public boolean isQuery = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {

			HomeFaceConfig mHomeFaceConfig = HomeFaceConfig.getInstance();
			Iterator<String> it = mHomeFaceConfig.getConfigMap().keySet()
					.iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Config values are percentages, so dividing by 100 turns "0.6" into 0.006. An
				// empty value is skipped, and the rate keeps its previous value.
				if (key.equals("提现费率")) {
					if (!((FeeRate) mHomeFaceConfig.getConfigMap().get(key)).getValue()
							.equals("")) {
						feeRate = Double.valueOf(((FeeRate) mHomeFaceConfig.getConfigMap()
								.get(key)).getValue()) / 100;
					}
				}
				if (key.equals("VIP提现费率")) {
					if (!((FeeRate) mHomeFaceConfig.getConfigMap().get(key)).getValue()
							.equals("")) {
						vipFeeRate = Double.valueOf(((FeeRate) mHomeFaceConfig
								.getConfigMap().get(key)).getValue()) / 100;
					}
				}
			}
			Intent intent = getActivity().getIntent();
			Bundle bundle = intent.getExtras();
			// isPayment must be set before bindViews runs, because bindViews relabels the screen
			// from it.
			isPayment = bundle.getBoolean("PRO_SIGN", false);

			if (isPayment) {
				this.money = bundle.getDouble("PRO_MONEY");
				this.productAddress = bundle.getString("PRO_ADD");
				this.productCount = bundle.getInt("PRO_NB");
				this.productName = bundle.getString("PRO_NM");
				this.productCode = bundle.getString("PRO_CODE");
				this.contactName = bundle.getString("CON_NAME");
				this.contactPhone = bundle.getString("CON_PH");

				Log.d("buy", contactName + "///" + this.productCount + "///"
						+ contactPhone + "///" + this.productCode + "///"
						+ this.productAddress + "///" + this.productName);
			}
			rootView = inflater.inflate(R.layout.fragment_home_withdraw, null);

			ActivityList.activityList.add(getActivity());
			bindViews();
			bindListeners();

			loadingDialog = new LoadingDialog(getActivity(),
					R.style.loadingDialogTheme);
			loadingDialog.show();

			loadPage();
			// In payment mode only the page list is loaded; the separate record query is skipped.
			if (!isPayment) {
				queryRecords();
			}

		}
		else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

		}

		return rootView;
	}

	/**
	 * Sends QRY_FLG "1" or "0" from the isQuery field, which the local string shadows. The result
	 * arrives through WithdrawQueryCallback, and the method itself always returns null.
	 */
	public String queryRecords() {
		String isQuery = this.isQuery ? "1" : "0";
		Map<String, String> params = new HashMap<String, String>();
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("QRY_FLG", isQuery);
		ApiClient.getInstance().request(TradeCodes.QUERY_RECORDS, params,
				new WithdrawQueryCallback(this));
		return null;
	}

	private void bindViews() {
		backButton = (ImageButton) rootView.findViewById(R.id.btn_reture);
		actionButton = (Button) rootView.findViewById(R.id.btn_next);

		footerLayout = (LinearLayout) rootView.findViewById(R.id.layout_footer);
		adapter = new WithdrawAdapter(getActivity());

		bottomLayout = (LinearLayout) rootView.findViewById(R.id.rl_footer);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_items);

		// Mode.BOTH lets the list be pulled from the top and from the bottom.
		listView.setMode(Mode.BOTH);

		TextView destText = (TextView) rootView.findViewById(R.id.tv_desc);
		tipText = (TextView) rootView.findViewById(R.id.tv_tip);
		TextView labelText = (TextView) rootView.findViewById(R.id.tv_list_label);
		if (isPayment) {
			destText.setText("付款");
			tipText.setVisibility(View.INVISIBLE);
			labelText.setText("本月购买历史交易");
			actionButton.setText("购买商品");
			
		}
		listView.setAdapter(adapter);
	}

	private void bindListeners() {
		listView.setOnRefreshListener(new RefreshListener(this));

		backButton.setOnClickListener(new BackClickListener2(this));
		actionButton.setOnClickListener(new ActionClickListener(this));

		footerLayout.setOnClickListener(new FooterClickListener(this));

	}

	/**
	 * submitCode is stored in selectedCode. In payment mode more than one checked row is refused,
	 * and no checked row is refused in every mode. Each checked row that still maps to an item
	 * adds TXN_AMT minus MERC_FEE_AMT to the total; for example, 100.00 and 0.60 give 99.40.
	 */
	public void submitWithdraw(String submitCode) {
		selectedCode = submitCode;

		Double totalAmount = Double.valueOf(0);

		Map<Integer, Boolean> selected = adapter.getCheckedStates();
		if (isPayment) {
			if (selected.size() > 1) {
				ApplicationEx.getInstance().showToast("请选择一条消费金额");
				return;
			}
		}
		if (selected.size() == 0) {
			ApplicationEx.getInstance().showToast("请选择交易记录");
			return;
		}
		selectedEntities = new ArrayList<WithdrawDataEntity>();

		for (Integer key : selected.keySet()) {

			WithdrawDataEntity entity = adapter.getItemAt(key);
			if (entity != null) {
				selectedEntities.add(entity);
				totalAmount += Double.parseDouble(entity.getTXN_AMT())
						- Double.parseDouble(entity.getMERC_FEE_AMT());
			}
		}

		// Locale.US symbols make the formatter write '.' as the decimal separator, so
		// Double.valueOf can parse its output in any device locale.
		DecimalFormat myformat = new DecimalFormat("#.00",
				new DecimalFormatSymbols(Locale.US));
		totalAmount = Double.valueOf(myformat.format(totalAmount));
		String fee = "";
		double fees = Double.valueOf(totalAmount * feeRate);
		// 手续费只保留两位小数（截断）
		int serviceFeeIndex = (fees + "").toString().indexOf(".");
		if ((fees + "").toString().length() >= serviceFeeIndex + 3) {
			fee = (fees + "").toString().substring(0, serviceFeeIndex + 3);
		} else {
			fee = (fees + "").toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("提现总金额为：" + totalAmount.toString() + "\n需扣手续费："
				+ fee + "+2元手续费");
		builder.setTitle("是否确定提现");
		// The recharge text replaces the withdrawal text, and the payment text replaces both only
		// when isRecharge is also set; otherwise the withdrawal message with the fee is shown.
		if (isRecharge) {
			builder.setMessage("充值总金额为：" + totalAmount.toString());
			builder.setTitle("是否确定充值");
			if (isPayment) {
				builder.setMessage("付款总金额为：" + totalAmount.toString());
				builder.setTitle("是否确定付款购买");
			}

		}
		builder.setPositiveButton("确定", new PositiveClickListener(this));
		builder.setNegativeButton("取消", new NegativeClickListener(this));

		builder.show();

	}

	/**
	 * Reuses the loading dialog, showing it only if it is hidden. In payment mode, WD_MERC is set
	 * to "XZR", which replaces the "TZB" value a recharge would set.
	 */
	protected void postRequest(String code) {

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", code);
		if (isRecharge) {
			params.put("WD_MERC", "TZB");
		}
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo()
				.getMERC_ID());
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo()
				.getTOKEN_ID());

		params.put("JNL_NUM", selectedEntities.size() + "");

		if (isPayment) {
			params.put("RCV_OPER", this.contactName);
			params.put("WD_COUNT", this.productCount + "");
			params.put("WD_MERC", "XZR");
			params.put("RCV_MOBILE", this.contactPhone);
			params.put("RCV_POST", this.productCode);
			params.put("RCV_ADDR", this.productAddress);
			params.put("WD_NAME", this.productName);

		}

		// Journal entries are numbered from 1, so the first selected entity becomes
		// JNLLIST_1.LOG_NO and JNLLIST_1.AC_DT, and JNL_NUM carries the count.
		for (int i = 0; i < selectedEntities.size(); i++) {
			WithdrawDataEntity entity = selectedEntities.get(i);
			params.put("JNLLIST_" + (i + 1) + ".LOG_NO",
					entity.getLOG_NO());
			params.put("JNLLIST_" + (i + 1) + ".AC_DT", entity.getAC_DT());
		}

		ApiClient.getInstance().request(code, params, new SubmitCallback(this));

	}

	/**
	 * Empties the adapter and then requests page pageNo, ten rows per page, choosing the list code
	 * from isRecharge. PageLoadCallback receives the rows.
	 */
	final void loadPage() {
		adapter.clear();
		Log.d("apk", adapter.getCount() + "");
		String code = null;
		if (isRecharge) {
			code = TradeCodes.RECHARGE_LIST;
		} else {
			code = TradeCodes.WITHDRAW_LIST;
		}
		LogUtil.d("hw", code);
		Map<String, String> params = new HashMap<String, String>();

		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", code);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo()
				.getTOKEN_ID());
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo()
				.getMERC_ID());
		params.put("PAG_NUM", String.valueOf(pageNo));
		params.put("PAG_SIZ", "10");
		params.put("IS_ORDER", "1");

		ApiClient.getInstance().request(code, params, new PageLoadCallback(this));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	int pageNo = 1;
	int pageSize = 1;

	/**
	 * Tells the user that no matching record exists and shows the order amount; for example, 12.5
	 * prints as "12.50". Confirming starts the card swipe through startGather, and cancelling does
	 * nothing.
	 */
	public void showWarningDialog() {
		DecimalFormat myformat = new DecimalFormat("###.00");
		String amount = myformat.format(money);
		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("未找到相应记录，请您刷卡，需确保消费金额与订单金额相符。" + "金额：" + amount);
		builder.setPositiveButton("确定刷卡",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startGather();

					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();

	}

	AlertDialog.Builder builder = null;

	/**
	 * The plugin is launched only when checkFunctionState allows function 2010020. It gets KEY
	 * "GATHER" and the order amount, and request code 102 sends its result to the reload branch of
	 * onActivityResult.
	 */
	public void startGather() {
		if (checkFunctionState(AuthInfo.getCurrentAuthInfo().getState2010020(),
				null, "2010020")) {
			Bundle NextBundle = new Bundle();
			NextBundle.putString("KEY", "GATHER");
			Intent NextIntent = null;
			NextIntent = new Intent(getActivity(), PluginMainActivity.class);
			NextBundle.putDouble("MONEY", money);
			NextIntent.putExtras(NextBundle);
			startActivityForResult(NextIntent, 102);
		}
	}

	/**
	 * The first character of state is a control code and the rest is appended to any message. "0"
	 * allows, "3" allows only for product "M142", and "1", "2" and "4" show a message and refuse.
	 * Any other code refuses without a message. For example, "2abc" shows the not-opened text
	 * followed by "abc".
	 */
	private boolean checkFunctionState(String state, String reason,
			String productId) {
		String control = state.substring(0, 1);
		boolean flag = false;
		String content = state.substring(1);
		switch (control) {
		case "0":
			flag = true;
			break;
		case "1":
			if (TextUtils.isEmpty(reason)) {
				showStateMessage("1", null);
			} else {
				showStateMessage(reason, content);
			}

			break;
		case "2":
			showStateMessage("2", content);
			break;
		case "3":
			if (TextUtils.equals(productId, "M142")) {
				flag = true;
			} else {
				showStateMessage("3", content);
			}
			break;
		case "4":
			showStateMessage("4", content);
			break;
		default:
			break;
		}

		return flag;
	}

	/**
	 * Codes "1" to "5" choose a fixed message, an empty reason chooses the merchant-not-opened
	 * message, and any other reason is shown as the message text itself.
	 */
	private void showStateMessage(String reason, String content) {
		String message = null;
		if (TextUtils.isEmpty(reason)) {
			message = "该用户未开通商户，请先开通商户";
		} else {
			if (TextUtils.equals("1", reason)) {
				message = "已成功提交系统审核，请您耐心等待！";

			} else if (TextUtils.equals("2", reason)) {
				message = "您尚未开通此功能";
			} else if (TextUtils.equals("3", reason)) {
				message = "该功能审核未成功，请联系客服";
			} else if (TextUtils.equals("4", reason)) {
				message = "该功能不可用";
			} else if (TextUtils.equals("5", reason)) {
				message = "该功能暂未开通，敬请期待";
			} else {
				message = reason;
			}
		}

		if (content != null) {
			message = message + content;
		}

		showAlert(getActivity(), "提示", message,
				android.R.drawable.ic_dialog_info, null);

	}

	public void showAlert(Context context, String title, String message,
			int icon, DialogInterface.OnClickListener okListener) {

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setIcon(icon);
		b.setTitle(title);
		b.setMessage(message);
		// The alert cannot be cancelled, so it closes only through the OK button, which has no
		// listener here.
		b.setCancelable(false);
		b.setPositiveButton(R.string.ok, okListener);
		b.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For any request other than the card swipe, result code 55 closes the host activity. A
		// return from the card swipe (102) reloads the first list state whatever its result code.
		if (requestCode != 102) {
			if (resultCode == 55) {
				getActivity().finish();

			}
		}
		if (requestCode == 102) {
			adapter.clear();

			loadPage();

		}
	}

}
