/*
 * Shows a paged list of the merchant's transactions, lets the user tick some, and submits them as
 * a withdrawal, a recharge or, when the hosting intent carries PRO_SIGN, a payment for a product.
 * onCreateView reads the fee rates and purchase extras, builds the view, and calls getMercInfo,
 * which fills the WithdrawAdapter from a paged request. The submit button goes through showDialog,
 * which totals the ticked records into the shared list field; its confirm button calls
 * subWithdrawInfo. In buy mode, when no record matches the order amount, getmoneyre offers a card
 * swipe through startPay, and onActivityResult reloads the list afterwards. The isrecharge and
 * isVIP flags choose which trade codes each request uses.
 */
package com.allaria.mpos.ui.fragment;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.WithdrawDataEntity;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.activity.BusinessStore;
import com.allaria.mpos.ui.activity.PluginMainActivity;
import com.allaria.mpos.ui.adapter.WithdrawAdapter;
import com.allaria.mpos.ui.dialog.LoadingDialog;
import com.allaria.mpos.utils.DateUtil;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.TextUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allaria.mpos.withdraw.WithdrawHistoryActivity;
import com.cybelor.welnovio.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 提现
 * 
 * 
 */
public class HomeWithdrawFragment extends FragmentBase

{
	/**
	 * Inflated once and kept across onCreateView calls, so the fragment's widgets and list state
	 * survive view recreation.
	 */
	private View viewRoot;
	private ImageButton iv_back;
	private Button btn_submit;
	private PullToRefreshListView ptrlv_Update;

	/**
	 * 最后查询记录的分页信息
	 */
	private int curPage;

	/**
	 * 每一次获取到的记录
	 */
	private ArrayList<Map<String, Object>> resultRec = null;
	/**
	 * Last full response map from getMercInfo; the submit callback uses its own local map of the
	 * same name.
	 */
	private Map<String, Object> resultMap = null;
	/**
	 * 自定义Adapter
	 */
	private WithdrawAdapter tradeListAdapter = null;
	/**
	 * Created in onCreateView and shown before the first load; both request callbacks dismiss it,
	 * and subWithdrawInfo shows it again if it is hidden.
	 */
	private LoadingDialog loadingDialog;
	private LinearLayout Ly_NoMsg;
	/**
	 * Starts at 1 so an empty first load shows no "no more data" toast; pull-down sets it to 0 and
	 * pull-up increments it.
	 */
	private int loadDataCount = 1;
	private LinearLayout todaysel;
	/**
	 * Static, so the last notice text fetched by getnotice outlives this instance, and initView in
	 * the next instance shows it before the new request returns.
	 */
	private static String text = null;
	/**
	 * Public flags read when requests are built: isrecharge picks list code M156 and submit code
	 * M155 over the withdrawal codes, and isVIP picks QRY_FLG and the VIP fee rate.
	 */
	public boolean isrecharge = false;
	public boolean isVIP = false;
	/**
	 * Order amount from PRO_MONEY; in buy mode only records whose TXN_AMT equals it exactly are
	 * listed, and it is the amount passed to the card-swipe screen.
	 */
	private double needmoney;
	/**
	 * Fee fraction used by showDialog, copied from nomalrate or VIPrate when the submit button is
	 * pressed; the recharge branch leaves it unchanged.
	 */
	private double rate;
	private double nomalrate;
	private double VIPrate;
	/**
	 * Buy mode, set from the PRO_SIGN extra; the fields that follow hold order details from the
	 * same extras and are sent with the submit only in this mode.
	 */
	private boolean isbuypro;
	private String address;
	private String proname;
	private int pronumber;
	private String procode;
	private String conph;
	private String conname;
	private TextView notice;

	/**
	 * Records ticked in the last showDialog call; subWithdrawInfo reads it, so showDialog must
	 * have run first.
	 */
	protected ArrayList<WithdrawDataEntity> list;
	/**
	 * Trade code of the last showDialog call, read when that dialog's confirm button is pressed.
	 */
	String upwhich;
	AlertDialog.Builder alb = null;

	public HomeWithdrawFragment() {
		super();
		// The pull-down handler resets paging to this same first-page value.
		curPage = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (viewRoot != null) {
			// A view can have only one parent, so the kept root is detached from its old container
			// before it is returned for reattachment.
			ViewGroup parent = (ViewGroup) viewRoot.getParent();
			if (parent != null) {
				parent.removeView(viewRoot);
			}
		} else {
			BusinessStore businessStore = BusinessStore.getCurrentInstance();

			// Rates arrive as percentage strings, so FEE_RAT "0.6" becomes 0.006; an empty FEE_RAT
			// leaves the rate at 0.
			for (String key : businessStore.getRate().keySet()) {
				if (key.equals("提现费率")) {
					if (!businessStore.getRate().get(key).getFEE_RAT()
							.equals(""))
						nomalrate = Double.valueOf(businessStore.getRate()
								.get(key).getFEE_RAT()) / 100;
				}
				if (key.equals("VIP提现费率")) {
					if (!businessStore.getRate().get(key).getFEE_RAT()
							.equals(""))
						VIPrate = Double.valueOf(businessStore.getRate()
								.get(key).getFEE_RAT()) / 100;
				}
			}

			// Buy-mode extras come from the hosting activity's intent and must be set before
			// initView and getMercInfo read isbuypro.
			Bundle bundle = getActivity().getIntent().getExtras();
			isbuypro = bundle.getBoolean("PRO_SIGN", false);
			if (isbuypro) {
				needmoney = bundle.getDouble("PRO_MONEY");
				address = bundle.getString("PRO_ADD");
				pronumber = bundle.getInt("PRO_NB");
				proname = bundle.getString("PRO_NM");
				procode = bundle.getString("PRO_CODE");
				conname = bundle.getString("CON_NAME");
				conph = bundle.getString("CON_PH");
				Log.d("buy", conname + "///" + pronumber + "///" + conph + "///"
						+ procode + "///" + address + "///" + proname);
			}

			viewRoot = inflater.inflate(R.layout.home_withdraw_card, null);
			ActivityList.activityList.add(getActivity());
			initView();
			// 点击事件处理
			onClick();
			loadingDialog = new LoadingDialog(getActivity(),
					R.style.LoadingDialog);
			loadingDialog.show();
			getMercInfo();
			// The notice line is hidden in buy mode, so it is fetched only otherwise.
			if (!isbuypro)
				getnotice();
		}

		return viewRoot;
	}

	/**
	 * Requests the notice text for the VIP or regular group, shows it in the notice view and
	 * caches it in the static text field; the text arrives through the callback, so the return
	 * value is always null.
	 */
	public String getnotice() {
		final String typup;
		Map<String, String> params = null;
		String url = OAPPMCA1.M170;

		if(isVIP )typup="1";
			else typup="0";
		params = new HashMap<String, String>();
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("QRY_FLG",typup);
		
		// 根据不同的接口处理流程的集中化
		InvokeHTTP.getInstance().invoke(url, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				if (result != null) {
					Map<String, String> resultget = (Map<String, String>) result;
					// Only return code MCA00000 counts as success; other codes show the server's
					// RETURNCON text, and a null result is treated as no connection.
					if (HttpCode.MCA00000.equals(resultget
							.get(HttpCode.RETURNCODE))) {
						// 网络请求数据返回
						String st = resultget.get("DESC");
						text = st;
						notice.setText(st);
						Log.d("aa", st);
					} else {
						Toast.makeText(getActivity(),
								resultget.get(HttpCode.RETURNCON),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "请检查当前连接", Toast.LENGTH_SHORT)
							.show();

				}
			}
		});

		return null;

	}

	/**
	 * 实例化View组件
	 */
	private void initView() {

		iv_back = (ImageButton) viewRoot.findViewById(R.id.action_bar_back);
		btn_submit = (Button) viewRoot
				.findViewById(R.id.action_bar_trade_sum);
		todaysel = (LinearLayout) viewRoot.findViewById(R.id.todaysel);
		// The adapter is attached to the list here, so getMercInfo and showDialog must run after
		// initView.
		tradeListAdapter = new WithdrawAdapter(getActivity());
		Ly_NoMsg = (LinearLayout) viewRoot.findViewById(R.id.noadapter);

		ptrlv_Update = (PullToRefreshListView) viewRoot
				.findViewById(R.id.trade_list_view);
		// Both directions are enabled: pull-down reloads page 1 and pull-up requests the next
		// page.
		ptrlv_Update.setMode(PullToRefreshBase.Mode.BOTH);
		TextView title = (TextView) viewRoot.findViewById(R.id.textView);
		notice = (TextView) viewRoot.findViewById(R.id.notice);
		if (text != null)
			notice.setText("" + text);
		TextView history = (TextView) viewRoot.findViewById(R.id.history);
		// Buy mode reuses the withdrawal layout with payment wording and hides the notice.
		if (isbuypro) {
			title.setText("付款");
			notice.setVisibility(View.INVISIBLE);
			history.setText("本月购买历史交易");
			btn_submit.setText("购买商品");
		}
		ptrlv_Update.setAdapter(tradeListAdapter);
	}

	private void onClick() {
		ptrlv_Update
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						curPage = 1;
						tradeListAdapter.clearDataSource();
						getMercInfo();
						loadDataCount = 0;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// getMercInfo clears the adapter on each call, so the next page replaces
						// the rows shown instead of being appended to them.
						curPage++;
						getMercInfo();
						loadDataCount++;
					}
				});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});

		/**
		 * 批量提现
		 */
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("apkhww",""+isrecharge);
				// Withdrawals choose the VIP or regular trade code and copy the matching rate into
				// rate before showDialog uses it; recharges use M155 and set no rate.
				if (!isrecharge) {

					if (isVIP) {
						rate = VIPrate;
						showDialog(OAPPMCA1.M158);
					} else {
						rate = nomalrate;
						showDialog(OAPPMCA1.M146);
					}

				} else {
					showDialog(OAPPMCA1.M155);
				}

			}
		});

		todaysel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WithdrawHistoryActivity.class);
				// The history screen receives the first and last days of the current calendar
				// month as yyyyMMdd bounds, plus the recharge flag.
				Bundle bundle = new Bundle();
				bundle.putBoolean("isrecharge", isrecharge);
				bundle.putString("STARTDATE",
						DateUtil.toDateStr(DateUtil.getFirstDayOfCurMonth(),
								"yyyyMMdd"));
				bundle.putString("ENDDATE",
						DateUtil.toDateStr(DateUtil.getLastDayOfCurMonth(),
								"yyyyMMdd"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Validates the ticked rows, totals them and asks for confirmation; the trade code is kept in
	 * upwhich for the confirm button, which calls subWithdrawInfo.
	 */
	public void showDialog(String typup) {
		upwhich = typup;
		Double sumMoney = 0.0;
		Map<Integer, Boolean> checkMap = tradeListAdapter.getCheckMap();
		// Buy mode accepts exactly one ticked record; this check runs before the empty check, so
		// two or more ticks stop here.
		if (isbuypro && checkMap.size() > 1) {
			ApplicationEx.get().alertToast("请选择一条消费金额");
			return;
		}

		if (checkMap.size() == 0) {
			ApplicationEx.get().alertToast("请选择交易记录");
			return;
		}

		list = new ArrayList<WithdrawDataEntity>();
		// Each ticked row adds TXN_AMT minus MERC_FEE_AMT, and keys with no record are skipped.
		// For example, rows 100.00/0.60 and 50.00/0.30 total 149.10; at rate 0.006 the fee is
		// 0.8946, which rounds half up to 0.89.
		for (Integer key : checkMap.keySet()) {
			// 从列表中获取提现交易
			WithdrawDataEntity itemWithdraw = tradeListAdapter
					.getItemWithdraw(key);
			if (itemWithdraw != null) {
				list.add(itemWithdraw);
				sumMoney += Double.valueOf(Double.parseDouble(itemWithdraw
						.getTXN_AMT())
						- Double.parseDouble(itemWithdraw.getMERC_FEE_AMT()));
			}
		}

		// 手续费
		double sumitmoney = sumMoney * rate;
		// 保留两位小数
		sumitmoney = new BigDecimal(sumitmoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		// Locale.US forces a dot separator so Double.valueOf can parse the formatted total back:
		// 149.1 becomes "149.10" and then 149.1 again.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		sumMoney = Double.valueOf(df.format(sumMoney));

		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		// The withdrawal message adds a fixed 2 yuan to the computed fee; the recharge and
		// purchase wording below replaces the whole message and title.
		ab.setMessage("提现总金额为：" + sumMoney + "\n需扣手续费：" + sumitmoney + "+2元手续费");
		ab.setTitle("是否确定提现");

		if (isrecharge) {
			ab.setMessage("充值总金额为：" + sumMoney);
			ab.setTitle("是否确定充值");
			if (isbuypro) {
				ab.setMessage("付款总金额为：" + sumMoney);
				ab.setTitle("是否确定付款购买");
			}
		}

		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				subWithdrawInfo(upwhich);

			}
		});
		ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ab.show();

	}

	/**
	 * 提现处理
	 */
	protected void subWithdrawInfo(String typup) {

		// Sends the ticked records under the given trade code; on success the hosting activity is
		// finished, otherwise the server's message is shown.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		final String typ = typup;
		Map<String, String> map = new HashMap<String, String>();
		map.put("TRDE_CODE", typ);
		if (isrecharge) {
			// The buy-mode block runs later and overwrites this WD_MERC value with "XZR".
			map.put("WD_MERC", "TZB");
		}
		map.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		map.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		// JNL_NUM is the record count, and each record gets 1-based keys: two records produce
		// JNLLIST_1.LOG_NO, JNLLIST_1.AC_DT, JNLLIST_2.LOG_NO and JNLLIST_2.AC_DT.
		map.put("JNL_NUM", list.size() + "");
		if (isbuypro) {

			map.put("RCV_OPER", conname);
			map.put("WD_COUNT", "" + pronumber);
			map.put("WD_MERC", "XZR");
			map.put("RCV_MOBILE", conph);
			map.put("RCV_POST", procode);
			map.put("RCV_ADDR", address);
			map.put("WD_NAME", proname);
		}
		// 提交多条提现记录
		for (int i = 0; i < list.size(); i++) {
			WithdrawDataEntity withdrawDataEntity = list.get(i);
			map.put("JNLLIST_" + (i + 1) + ".LOG_NO",
					withdrawDataEntity.getLOG_NO());
			map.put("JNLLIST_" + (i + 1) + ".AC_DT",
					withdrawDataEntity.getAC_DT());
		}

		// The trade code is also passed as the first argument of invoke.
		InvokeHTTP.getInstance().invoke(typ, map, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (result != null) {
					Map<String, Object> resultMap = (Map<String, Object>) result;
					if (HttpCode.MCA00000.equals(resultMap
							.get(HttpCode.RETURNCODE))) {
						Toast.makeText(getActivity(), "提交成功，确定", Toast.LENGTH_LONG)
								.show();
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(),
								resultMap.get(HttpCode.RETURNCON).toString(),
								Toast.LENGTH_LONG).show();
					}
				} else {
					ApplicationEx.get().alertToast("请检查当前网络");
				}
			}
		});
	}

	/**
	 * 获取信息
	 */
	private void getMercInfo() {
		// Fetches page curPage, 10 records per page, and rebuilds the list; the list code is M156
		// for recharges and M147 otherwise.
		tradeListAdapter.clearDataSource();
		Log.d("apk",""+tradeListAdapter.getCount());
		String typ;
		
		if (!isrecharge)
			typ = OAPPMCA1.M147;
		else
			typ = OAPPMCA1.M156;
		Log.e("接口", " " + typ);
		LogUtil.d("hw", typ);
		Map<String, String> params = new HashMap<String, String>();
		params.put("DAT_TYP", "0");
		params.put("TRDE_CODE", typ);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo()
				.getTOKEN_ID());
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		params.put("PAG_NUM", String.valueOf(curPage));
		params.put("PAG_SIZ", "10");
		params.put("IS_ORDER", "1");
		// 根据不同的接口处理流程的集中化
		InvokeHTTP.getInstance().invoke(typ, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				// The loading dialog and the pull-to-refresh spinner are both stopped before the
				// result is examined, so failed requests stop them too.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ptrlv_Update.onRefreshComplete();
				if (result != null) {
					resultMap = (Map<String, Object>) result;
					Log.e("log", "execute: " + result);
					if (HttpCode.MCA00000.equals(resultMap
							.get(HttpCode.RETURNCODE))) {
						// 网络请求数据返回
						resultRec = (ArrayList<Map<String, Object>>) resultMap
								.get("REC");
						// 已加载的记录
						int size = resultRec.size();
						// 设置下拉刷新模式
						if (size == 0) {
							ptrlv_Update.setMode(PullToRefreshBase.Mode.BOTH);

							// The "no more data" toast appears only when loadDataCount is not 1.
							if (loadDataCount != 1) {
								ApplicationEx
										.get()
										.alertToast(
												getString(R.string.error_no_more_data));
							}
						} else {
							ptrlv_Update.setMode(PullToRefreshBase.Mode.BOTH);
						}

						for (int i = 0; i < size; i++) {
							Map<String, Object> map = resultRec.get(i);

							WithdrawDataEntity entity = new WithdrawDataEntity();
							// Each field is read with toString, so every listed key must be
							// present in each record.
							entity.setAC_DT(map.get("AC_DT").toString());
							entity.setCRD_NO(map.get("CRD_NO").toString());
							entity.setLOG_NO(map.get("LOG_NO").toString());
							entity.setMERC_FEE_AMT(map.get("MERC_FEE_AMT")
									.toString());
							entity.setRN(map.get("RN").toString());
							entity.setTXN_AMT(map.get("TXN_AMT").toString());
							entity.setTXN_CD(map.get("TXN_CD").toString());
							entity.setTXN_TM(map.get("TXN_TM").toString());

							Log.d("apkhw",map.get("TXN_AMT").toString()
									+ "///" + map.get("ACT_TX_AMT")
									+ "///" + needmoney
									+ "///"
									+ Double.valueOf(map.get("TXN_AMT")
											.toString()).toString()
									+ "///" + isbuypro
									+ "///" + needmoney + "///" + (Double
									.valueOf(map.get("TXN_AMT").toString()) == needmoney));

							// Buy mode keeps only records whose TXN_AMT equals needmoney exactly
							// as a double, and shows them with MERC_FEE_AMT added back to TXN_AMT.
							if (isbuypro
									&& Double.valueOf(map.get("TXN_AMT").toString()) == needmoney) {

								entity.setTXN_AMT(TextUtil
										.toStandardMoneyFormat(Double
												.parseDouble(map.get("TXN_AMT")
														.toString())
												+ Double.parseDouble(map.get(
														"MERC_FEE_AMT")
														.toString())));

								tradeListAdapter.addItemMap(entity);
							} else if (!isbuypro)
								tradeListAdapter.addItemMap(entity);

						}
						// The empty view shows only when no record is listed. In buy mode, having
						// no matching record leads to the card-swipe prompt.
						if (tradeListAdapter.getCount() == 0) {
							// In buy mode, an empty filtered list leads to the card-swipe prompt.
							Ly_NoMsg.setVisibility(View.VISIBLE);
							if (isbuypro) {
								getmoneyre();
							}
						} else {
							Ly_NoMsg.setVisibility(View.GONE);
						}

					} else if(isbuypro){
						// In buy mode, a failed list request also leads to the card-swipe prompt
						// instead of an error toast.
						getmoneyre();
					}else{

						ApplicationEx.get().alertToast(
								resultMap.get(HttpCode.RETURNCON).toString());
					}
				} else {
					ApplicationEx.get().alertToast("请检查当前网络");

				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Tells the user no record matched and offers a card swipe for needmoney; 25 formats as 25.00
	 * where the default locale uses a dot. Only the confirm button starts the payment.
	 */
	public void getmoneyre() {
		DecimalFormat df = new DecimalFormat("###.00");	
		 alb = new android.app.AlertDialog.Builder(getActivity());

						alb.setTitle("温馨提示");
						alb.setMessage("未找到相应记录，请您刷卡，需确保消费金额与订单金额相符。" + "金额："
								+ df.format(needmoney) + "元");
						alb.setPositiveButton("确定刷卡", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startPay();
							}
						});
						alb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
						alb.show();
					}

	/**
	 * Opens the payment plugin for needmoney only when the account state for function 2010020
	 * allows it, using request code 0x66 so that onActivityResult reloads the list.
	 */
	public void startPay() {
		boolean state_2010020 = this.checkFunctionIsOpen(AuthInfo
				.getCurrentAuthInfo().getState2010020(), null, "2010020");

		if (state_2010020) {
			Bundle bundle = new Bundle();
			bundle.putString("KEY", "GATHER");

			Intent intentee = new Intent(getActivity(), PluginMainActivity.class);
			bundle.putDouble("MONEY", needmoney);
			intentee.putExtras(bundle);
			startActivityForResult(intentee, 0x66);
		}
	}

	/**
	 * The first character of typeString selects a state, and the rest is appended to any message.
	 * For example, "2xyz" shows the not-opened message followed by xyz and returns false, while
	 * any string starting with "0" returns true with no message.
	 */
	private boolean checkFunctionIsOpen(String typeString, String msgType,
			String funcName) {

		int stateCode = -1;
		String typeString_0 = typeString.substring(0, 1);
		String typeString_1 = typeString.substring(1);
		String err = typeString_1;

		// Characters other than 0 to 4 give -1, which no case handles, so the result is false and
		// no dialog appears.
		switch (typeString_0) {
		case "0":
			stateCode = 0;
			break;
		case "1":
			stateCode = 1;
			break;
		case "2":
			stateCode = 2;
			break;
		case "3":
			stateCode = 3;
			break;
		case "4":
			stateCode = 4;
			break;

		default:
			stateCode = -1;
			break;
		}
		boolean isOpen = false;
		switch (stateCode) {
		case 0:
			isOpen = true;
			break;
		case 1:
			isOpen = false;

			if (TextUtils.isEmpty(msgType)) {
				msgType = "1";
				this.showToast(msgType, null);
			} else {
				this.showToast(msgType, err);
			}
			break;
		case 2:
			isOpen = false;
			this.showToast("2", err);
			break;
		case 3:
			// State 3 counts as open only for funcName M142; startPay passes 2010020, so it shows
			// the state-3 message there.
			if (TextUtils.equals(funcName, "M142")) {
				isOpen = true;
			} else {
				isOpen = false;
				this.showToast("3", err);
			}
			break;

		case 4:
			isOpen = false;

			this.showToast("4", err);
			break;

		}
		return isOpen;
	}

	/**
	 * Maps message types 1 to 5 to fixed texts, an empty type to the default no-merchant text, and
	 * any other value to itself, then shows the text in a dialog.
	 */
	private void showToast(String msgType, String err) {
		String msg;
		if (TextUtils.isEmpty(msgType))
			msg = "该用户未开通商户，请先开通商户";
		else if (TextUtils.equals("1", msgType))
			msg = "已成功提交系统审核，请您耐心等待！";
		else if (TextUtils.equals("2", msgType))
			msg = "您尚未开通此功能";
		else if (TextUtils.equals("3", msgType))
			msg = "该功能审核未成功，请联系客服";
		else if (TextUtils.equals("4", msgType))
			msg = "该功能不可用";
		else if (TextUtils.equals("5", msgType))
			msg = "此功能尚在维护中";
		else
			msg = msgType;
		if (err != null) {

			msg += err;
		}
		alertAlertDialog(this.getActivity(), "提示", msg,
				android.R.drawable.ic_dialog_info, null);
	}

	/***
	 * alertAlertDialog
	 * 
	 */
	public void alertAlertDialog(Context context, String strTitle,
			String strText, int icon, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		// Not cancellable, so the single button, which runs listener (null from showToast), is the
		// only way to close it.
		tDialog.setCancelable(false);
		tDialog.setPositiveButton(R.string.ensure, listener);

		tDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0x37 from any request other than 0x66 finishes the hosting activity.
		if (requestCode != 0x66 && resultCode == 0x37) {
			getActivity().finish();
		}
		// After the card swipe, the list is reloaded so that a record matching the order amount
		// can now be found.
		if (requestCode == 0x66) {
			tradeListAdapter.clearDataSource();
			getMercInfo();
		}
	}

}
