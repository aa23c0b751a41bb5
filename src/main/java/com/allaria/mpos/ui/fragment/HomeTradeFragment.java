/*
 * Shows the merchant's trade totals for today and for the current month, fetched from the server,
 * and opens trade-list or history screens from tiles on the page. onCreateView inflates and wires
 * the layout only once, then keeps reusing the same view. getMercInfo sends the M119 request, and
 * its callback fills the two amounts and tradeInfoBean with per-day items sorted oldest first.
 * Tiles pass yyyyMMdd date ranges to the screens they open, and a return with result code 55
 * fetches the data again. The chart helpers need drawchart to run before addchartpoint, because
 * addchartpoint adds points to the series and view that drawchart creates.
 */
package com.allaria.mpos.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.TradeHomeInfo;
import com.allaria.mpos.data.entity.TradeHomeInfoItem;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.activity.ListViewActivity;
import com.allaria.mpos.ui.activity.TradeListActivity;
import com.allaria.mpos.ui.dialog.LoadingDialog;
import com.allaria.mpos.utils.DateUtil;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.TextUtil;
import com.allaria.mpos.withdraw.WithdrawHistoryActivity;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * <p>
 * 简易交易信息TAB
 * </p>
 *
 */
public class HomeTradeFragment extends FragmentBase {
	/**
	 * Set from the first REC record of each successful response; a missing or empty value becomes
	 * 0.0 through isStringNull.
	 */
	protected Double MONTHTRDE;
	protected Double DAYTRDE;
	/**
	 * Kept across onCreateView calls so that inflation, listener setup and the first fetch happen
	 * once per fragment instance.
	 */
	private View viewRoot;
	private ImageButton imgBtn_Back;
	private ImageButton imgBtn_Update;
	private TextView tv_HomeTradeFragCurMonthAmount;
	private TextView tv_HomeTradeFragTodayAmount;
	private RelativeLayout home_online;
	private RelativeLayout home_trade_buy;
	private RelativeLayout RLy_TodayTrade;
	private RelativeLayout RLy_CurMonthTrade;
	private LoadingDialog loadingDialog;
	private List orderList = null;
	private Map<String, Object> resultMap = null;
	private ArrayList<Map<String, Object>> resultRec = null;
	/**
	 * A single instance that each successful response overwrites with new totals and a new
	 * TRDELIST.
	 */
	private TradeHomeInfo tradeInfoBean = new TradeHomeInfo();
	private Activity ac;
	
	private GraphicalView grv;
	
	/**
	 * Created by drawchart; addchartpoint appends to series and repaints grv, so calling it first
	 * would dereference null.
	 */
	private TimeSeries series;
	private XYMultipleSeriesDataset muldata;
	private XYMultipleSeriesRenderer mulrender;
	private XYSeriesRenderer srenderer;
	
	private GraphicalView mChartView;
	
	private TextView tv_ClickinfoDate;
	private TextView tv_ClickinfoValue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ac = getActivity();
		// A view can have only one parent, so the kept view is detached from its previous
		// container before it is returned again.
		if (viewRoot != null) {
			ViewGroup parent = (ViewGroup) viewRoot.getParent();
			if (parent != null) {
				parent.removeView(viewRoot);
			}
		} else {
			viewRoot = inflater.inflate(R.layout.home_trade_frag, null);
			ActivityList.activityList.add(getActivity());
			initView();
			onClick();
			// The dialog is shown before the first fetch; the response callback dismisses it
			// whether or not the call succeeded.
			loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
			loadingDialog.show();
			getMercInfo();
		}
		return viewRoot;
	}
	
	/**
	 * Parallel lists filled by addchartpoint, where index i in each refers to the same trade item.
	 */
	ArrayList<Double> money  = new ArrayList<Double>();
	ArrayList<Date> date = new ArrayList<Date>();
	ArrayList<String> datedemo = new ArrayList<String>();
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
			}
		}
	};
	
	/**
	 * Each ACDT is read as yyyyMMdd: the deprecated Date constructor takes the year minus 1900, a
	 * zero-based month (digits minus one) and the day of month.
	 */
	public void addchartpoint(TradeHomeInfo bean){
		
		List<TradeHomeInfoItem> list=bean.getTRDELIST();
		
		for(TradeHomeInfoItem o:list){
			date.add(new Date((Integer.valueOf(o.getACDT().substring(0, 4))-1900),(Integer.valueOf(o.getACDT().substring(4, 6)))-1,(Integer.valueOf(o.getACDT().substring(6, 8)))));
			money.add(Double.valueOf(o.getBLANCE()));
			datedemo.add(o.getACDT());
		}
		
		String a="";
		// Each point is added to the series with its parsed date as x and its amount as y, and the
		// view repaints after every point.
		for(int i=0;i<money.size();i++){
			 a+="第"+i+"次："+money.get(i)+"时间："+date.get(i)+"///原样:"+datedemo.get(i)+"///"+datedemo.get(i).substring(0,4)+"//"+datedemo.get(i).substring(4,6)+"///"+datedemo.get(i).substring(6,8);
			series.add(date.get(i), money.get(i));
			grv.repaint();
		}
		
	}
	
	public void drawchart(TradeHomeInfo bean){
		// Builds a new renderer and dataset with one empty TimeSeries, so each call replaces the
		// previous chart objects.
		mulrender = new XYMultipleSeriesRenderer();
		muldata =new XYMultipleSeriesDataset();
		
		
		mulrender.setShowGrid(true);
		mulrender.setApplyBackgroundColor(true);
		mulrender.setBackgroundColor(Color.WHITE);
		mulrender.setAxesColor(Color.BLACK);
		mulrender.setDisplayValues(true);
		//上 左 下 右 的边距
		mulrender.setMargins(new int[] {10, 10, 50, 10 });
		
		mulrender.setChartTitleTextSize(15f);
		mulrender.setAxisTitleTextSize(15f);
		//背景色
		mulrender.setMarginsColor(Color.WHITE);
		mulrender.setLabelsTextSize(30f);
		
		mulrender.setYLabelsPadding(-30f);
		mulrender.setXLabelsColor(Color.BLACK);
	
		mulrender.setYLabelsColor(0, Color.BLACK);
		//缩放
		mulrender.setZoomEnabled(true, false);
		// The array is min x, max x, min y, max y; 1.7E308 is close to Double.MAX_VALUE, so
		// panning is bounded only below, at 0 on x and -20 on y.
		mulrender.setPanLimits(new double[] { 0, 1.7E308, -20, 1.7E308 }); 
		mulrender.setPanEnabled(true, true);
		mulrender.setExternalZoomEnabled(true);
		mulrender.setPointSize(4f);
		mulrender.setShowLegend(false);
		//控制X轴显示标签的个数
		mulrender.setXLabels(10);
		
		mulrender.setXLabelsAngle(30f);
		
		series = new TimeSeries("消费");
	
		muldata.addSeries(series);

		srenderer = new XYSeriesRenderer();

		mulrender.addSeriesRenderer(srenderer);
		
		
		srenderer.setPointStyle(PointStyle.CIRCLE);
		srenderer.setFillPoints(false);
		srenderer.setDisplayChartValues(true);
		srenderer.setDisplayChartValuesDistance(45);
		srenderer.setChartValuesTextSize(20f);
		srenderer.setColor(0xFF009FE7);
		srenderer.setLineWidth(2f);
		
		// Axis labels on the time chart use the "MM-dd" pattern.
		grv = ChartFactory.getTimeChartView(getActivity(), muldata, mulrender, "MM-dd");
		
		mulrender.setClickEnabled(true);
		mulrender.setSelectableBuffer(20); 
		
		grv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		grv.repaint();
	}

	/**
	 * Must run after inflation and before onClick, which sets listeners on these fields.
	 */
	private void initView() {
		home_trade_buy=(RelativeLayout) viewRoot.findViewById(R.id.home_trade_buy);
		tv_HomeTradeFragCurMonthAmount = (TextView) viewRoot.findViewById(R.id.home_trade_frag_cur_month_amount);
		imgBtn_Back = (ImageButton) viewRoot.findViewById(R.id.action_bar_back);
		
		tv_ClickinfoDate = (TextView) viewRoot.findViewById(R.id.clickinfodate);
		tv_ClickinfoValue = (TextView) viewRoot.findViewById(R.id.clickinfopoint);
		
		tv_HomeTradeFragTodayAmount = (TextView) viewRoot.findViewById(R.id.home_trade_frag_today_amount);
		RLy_TodayTrade = (RelativeLayout) viewRoot.findViewById(R.id.home_trade_frag_today_detail);
		RLy_CurMonthTrade = (RelativeLayout) viewRoot.findViewById(R.id.home_trade_frag_cur_month);
		imgBtn_Update=(ImageButton) viewRoot.findViewById(R.id.action_bar_search);
		home_online=(RelativeLayout) viewRoot.findViewById(R.id.home_online);
	}

	private void onClick() {
		home_online.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 startActivity(new Intent(getActivity(),ListViewActivity.class));
			}
		});
		home_trade_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),WithdrawHistoryActivity.class);//跳转到充值记录的页面
				Bundle bundle=new Bundle();
				// The history screen gets isrecharge=true and the current month's first and last
				// day as yyyyMMdd strings.
				bundle.putBoolean("isrecharge", true);
				bundle.putString("STARTDATE",DateUtil.toDateStr(DateUtil.getFirstDayOfCurMonth(), "yyyyMMdd"));
				bundle.putString("ENDDATE",DateUtil.toDateStr(DateUtil.getLastDayOfCurMonth(), "yyyyMMdd"));
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
		});
		RLy_CurMonthTrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动交易列表Activity,起始时间为当月1号,结束时间为当月最后一天.
				Intent intent = new Intent(getActivity(), TradeListActivity.class);
				intent.putExtra("STARTDATE", DateUtil.toDateStr(DateUtil.getFirstDayOfCurMonth(), "yyyyMMdd"));
				intent.putExtra("ENDDATE", DateUtil.toDateStr(DateUtil.getLastDayOfCurMonth(), "yyyyMMdd"));

				// Request code 55; onActivityResult tests the returned result code against 55, so
				// a refresh happens only when the list screen sets that result.
				startActivityForResult(intent, 55);
			}
		});
		RLy_TodayTrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动交易列表Activity,起始时间与结束时间均为当日.
				Intent intent = new Intent(getActivity(), TradeListActivity.class);
				intent.putExtra("STARTDATE", DateUtil.toDateStr(new Date(), "yyyyMMdd"));
				intent.putExtra("ENDDATE", DateUtil.toDateStr(new Date(), "yyyyMMdd"));

				startActivityForResult(intent, 55);
			}
		});
		imgBtn_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Fetches again without showing the loading dialog; the callback dismisses it only if it
		// is showing.
		imgBtn_Update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMercInfo();
			}
		});
	}

	/**
	 * Sends the M119 request with the current token and merchant id; the callback handles a null
	 * result, the success code and any other code.
	 */
	private void getMercInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", OAPPMCA1.M119);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		InvokeHTTP.getInstance().invoke(OAPPMCA1.M119, params, new InvokeHTTP.InvokeCallback() {
			@Override
			public void execute(Object result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A null result means the call failed, so the detail tiles are disabled until a
				// later successful response enables them again.
				if (null == result) {
					RLy_CurMonthTrade.setClickable(false);
					RLy_TodayTrade.setClickable(false);
					ApplicationEx.get().alertToast("请检查当前网络");
				} else {
					resultMap = (Map<String, Object>) result;
					Object returnCode = resultMap.get(HttpCode.RETURNCODE);
					if (HttpCode.MCA00000.equals(returnCode)) {
						RLy_CurMonthTrade.setClickable(true);
						RLy_TodayTrade.setClickable(true);
						resultRec = (ArrayList<Map<String, Object>>) resultMap.get("REC");
						// A null value is turned into a null string and then "0" by isStringNull,
						// so Double.valueOf sees no null; a non-numeric string would still throw
						// NumberFormatException.
						MONTHTRDE = Double.valueOf(isStringNull(resultRec.get(0).get("MONTHTRDE") == null ? null : resultRec.get(0).get("MONTHTRDE").toString()));
						DAYTRDE = Double.valueOf(isStringNull(resultRec.get(0).get("DAYTRDE") == null ? null : resultRec.get(0).get("DAYTRDE").toString()));

						handler.sendEmptyMessage(1);
						
						List<TradeHomeInfoItem> TRDELIST=new ArrayList<TradeHomeInfoItem>();
						orderList = (List) resultRec.get(0).get("TRDELIST");
						int size = orderList.size();
						LogUtil.v("apk--orderList-", ""+String.valueOf(orderList));
						// An empty TRDELIST gives an empty list. yyyyMMdd read as an int orders the same
						// way as the dates, so comparing the first and last entries shows the
						// list's direction.
						int firstDate = size == 0 ? 0 : Integer.parseInt(((String)((Map) orderList.get(0)).get("ACDT")).toString());
						int lastDate = size == 0 ? 0 : Integer.parseInt(((String)((Map) orderList.get(size-1)).get("ACDT")).toString());
						// 按日期升序整理交易列表
						if(firstDate>lastDate){
							for (int i = size-1; i >= 0; i--) {
								Map<String,String> map= (Map<String, String>) orderList.get(i);
								TradeHomeInfoItem tradeInfoItemBean=new TradeHomeInfoItem();
								tradeInfoItemBean.setACDT(isStringNull(map.get("ACDT")));
								// A missing or empty BLANCE is stored as 0.0.
								tradeInfoItemBean.setBLANCE(Double.valueOf(isStringNull(map.get("BLANCE"))));
								TRDELIST.add(tradeInfoItemBean);
							}
						}else{
							for (int i = 0; i < size; i++) {
								Map<String,String> map= (Map<String, String>) orderList.get(i);
								TradeHomeInfoItem tradeInfoItemBean=new TradeHomeInfoItem();
								tradeInfoItemBean.setACDT(isStringNull(map.get("ACDT")));
								tradeInfoItemBean.setBLANCE(Double.valueOf(isStringNull(map.get("BLANCE"))));
								TRDELIST.add(tradeInfoItemBean);
							}
						}
						
						// The bean only stores the parsed data here; this callback updates the
						// text views but not the chart.
						tradeInfoBean.setDAYTRDE(DAYTRDE);
						tradeInfoBean.setMONTHTRDE(MONTHTRDE);
						tradeInfoBean.setTRDELIST(TRDELIST);
						
						tv_HomeTradeFragTodayAmount.setText(TextUtil.toStandardMoneyFormat(DAYTRDE));
						tv_HomeTradeFragCurMonthAmount.setText(TextUtil.toStandardMoneyFormat(MONTHTRDE));
					} else {
						RLy_CurMonthTrade.setClickable(false);
						RLy_TodayTrade.setClickable(false);
						// MCA20184 means nothing matched and shows a fixed message; any other
						// failure code shows the server's RETURNCON text.
						if (HttpCode.MCA20184.equals(resultMap.get(HttpCode.RETURNCODE))) {
							ApplicationEx.get().alertToast("没有找到符合条件的数据");
						} else {
							ApplicationEx.get().alertToast(resultMap.get(HttpCode.RETURNCON).toString());
						}
					}
				}
			}
		});
	}

	/**
	 * Returns "0" for null or "", as TextUtils.isEmpty reports both as empty; any other string,
	 * including spaces, is returned unchanged.
	 */
	private String isStringNull(String result) {
		if (TextUtils.isEmpty(result)) {
			return "0";
		} else {
			return result;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This tests the result code, not the request code, so any launched screen that returns 55
		// triggers a new fetch.
		if (resultCode==55) {
			getMercInfo();
		}
	}
}
