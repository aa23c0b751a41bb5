/*
 * Shows a merchant's settlement summary: it requests today's total, the current month's total and
 * a list of per-day settlement entries, writes the two totals into text views and plots the
 * entries as a time line chart. onCreateView inflates the layout once, binds the views, shows a
 * loading dialog and calls getMercInfo. The HTTP callback fills the shared settHomeInfoBean, which
 * the chart code and both summary-row click handlers later read. The refresh button, and onResume
 * when the last successful load is over an hour old, run the same request again. A failed reply
 * opens a message activity, and returning from it finishes the host activity.
 */
package com.allaria.mpos.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allaria.mpos.base.Database;
import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.SettHomeInfo;
import com.allaria.mpos.data.entity.SettHomeInfoItem;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.ui.activity.SettlementDetailActivity;
import com.allaria.mpos.ui.activity.SettlementListActivity;
import com.allaria.mpos.ui.dialog.FindPswDialog;
import com.allaria.mpos.ui.dialog.LoadingDialog;
import com.allaria.mpos.utils.AChartUtil;
import com.allaria.mpos.utils.DateUtil;
import com.allaria.mpos.utils.LogUtil;
import com.allaria.mpos.utils.TextUtil;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HomeSettlementFragment extends FragmentBase{
    private LoadingDialog loadingDialog;
    /**
     * Cached root view, kept so that a recreated fragment view shows the data already loaded
     * instead of inflating and fetching again.
     */
    private View V_Root;
    private TextView tv_HomeSettFragTodayAmount;
    private TextView tv_HomeSettFragCurMonthAmount;
    private RelativeLayout RLy_CurMonthTrade;
    private RelativeLayout RLy_TodayTrade;
    private GraphicalView gv_Chart;
    private TextView tv_ClickinfoDate,tv_ClickinfoValue;
    private ImageButton imgBtn_Refresh;
    private ImageButton imgBtn_Back;
    /**
     * Holds the last successful reply; it starts empty, so its list is read by the click handlers
     * and the chart only after the first load succeeds.
     */
    private SettHomeInfo settHomeInfoBean = new SettHomeInfo();
    private List orderList = null;
    private Map<String,Object> resultMap = null;
    private ArrayList<Map<String,Object>> resultRec = null;
    private LinearLayout ll ;
    private GraphicalView grv;
    private  TimeSeries series;
    private XYMultipleSeriesRenderer mulrender ;
    private XYMultipleSeriesDataset muldata;
    private XYSeriesRenderer srenderer;
    /**
     * Parallel lists filled by addchartpoint, where index i pairs a date with its balance; they
     * are cleared on every call so points from an earlier load are not plotted again.
     */
    ArrayList<Double> money = new ArrayList<Double>();
    ArrayList<Date> date = new ArrayList<Date>();
    ArrayList<String> datedemo = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so the cached root is detached from its old container
        // before being returned for reuse.
        if (V_Root != null){
            ViewGroup parent = (ViewGroup)V_Root.getParent();
            if (parent != null)
            {
                parent.removeView(V_Root);
            }
        }else
        {
            // The inflate, the dialog and the first request run only on the first call, because
            // later calls take the branch above.
            V_Root = inflater.inflate(R.layout.home_sett_frag, null);
            ActivityList.activityList.add(getActivity());
            initView(V_Root);
            loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
            loadingDialog.show();
            getMercInfo();
            onClick();
        }
        return V_Root;
    }

    /**
     * Reads settHomeInfoBean rather than the tradeHome argument, and appends to the series that
     * drawchart has just created, so it must run after drawchart.
     */
    public void addchartpoint(SettHomeInfo tradeHome){
        date.clear();
        money.clear();
        for (SettHomeInfoItem listItem: settHomeInfoBean.getSTLLIST()) {
            // STLDATE is taken as yyyyMMdd digits: the first four give the year, minus 1900
            // because this Date constructor counts years from 1900, and the next two give the
            // month, minus 1 because it counts months from 0.
            date.add(new Date(Integer.valueOf(listItem.getSTLDATE().substring(0,4))-1900, Integer.valueOf(listItem.getSTLDATE().substring(4,6))-1, Integer.valueOf(listItem.getSTLDATE().substring(6,8))));
            money.add(listItem.getSTLBALENCE());
        }
        for (int i = 0; i < money.size(); i++) {
            series.add(date.get(i),money.get(i));
            // The chart view is repainted after each added point, so the line is redrawn once per
            // entry.
            grv.repaint();
        }
    }

    /**
     * Builds a new renderer, dataset and empty time series on every call, swaps the chart view
     * inside ll, and only then fills in the points.
     */
    public void drawchart(SettHomeInfo tradeHome){

        mulrender = new XYMultipleSeriesRenderer();
        // Creating a dataset to hold each series
        muldata = new XYMultipleSeriesDataset();

        mulrender.setShowGrid(true);
        mulrender.setApplyBackgroundColor(true);
        mulrender.setBackgroundColor(Color.WHITE);
        mulrender.setAxesColor(Color.BLACK);
        mulrender.setDisplayValues(true);
        // achartengine reads the margins as top, left, bottom, right; the larger bottom margin
        // leaves room for the X labels drawn at 30 degrees.
        mulrender.setMargins(new int[] {10, 10, 50, 10 });
        mulrender.setChartTitleTextSize(15);
        mulrender.setAxisTitleTextSize(15);
        mulrender.setMarginsColor(Color.WHITE);
        mulrender.setLabelsTextSize(30);
        mulrender.setYLabelsPadding(-20f);
        mulrender.setXLabelsColor(Color.BLACK);
        mulrender.setYLabelsColor(0, Color.BLACK);
        mulrender.setPanEnabled(true, true);
        mulrender.setExternalZoomEnabled(true);
        mulrender.setPointSize(4);
        mulrender.setShowLegend(false);
        mulrender.setXLabels(10);
        mulrender.setXLabelsAngle(30);
        series = new TimeSeries("消费");
        muldata.addSeries(series);

        srenderer = new XYSeriesRenderer();
        mulrender.addSeriesRenderer(srenderer);
        srenderer.setPointStyle(PointStyle.CIRCLE);
        srenderer.setFillPoints(false);
        srenderer.setDisplayChartValues(true);
        srenderer.setDisplayChartValuesDistance(45);
        srenderer.setChartValuesTextSize(20);
        srenderer.setColor(0xFF009FE7);
        srenderer.setLineWidth(2);

        // Removing the previous chart first keeps repeated refreshes from stacking charts inside
        // ll.
        if (grv != null) ll.removeView(grv);
        // The time chart formats each point's Date on the X axis with the "MM-dd" pattern.
        grv = ChartFactory.getTimeChartView(getActivity(), muldata, mulrender,
                "MM-dd");
        ll.addView(grv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        mulrender.setClickEnabled(true);
        // Lets a tap within 20 pixels of a point count as selecting it.
        mulrender.setSelectableBuffer(20);
        grv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        grv.repaint();
        addchartpoint(tradeHome);

    }

    private void initView(View view){
        tv_HomeSettFragTodayAmount = (TextView) view.findViewById(R.id.home_sett_frag_today_amount);
        tv_HomeSettFragCurMonthAmount = (TextView) view.findViewById(R.id.home_sett_frag_cur_month_amount);
        RLy_TodayTrade = (RelativeLayout) view.findViewById(R.id.home_sett_frag_today_detail);
        RLy_CurMonthTrade = (RelativeLayout) view.findViewById(R.id.home_sett_frag_cur_month);
        tv_ClickinfoDate = (TextView)view.findViewById(R.id.clickinfodate);
        tv_ClickinfoValue =(TextView)view.findViewById(R.id.clickinfopoint);
        imgBtn_Refresh = (ImageButton) view.findViewById(R.id.action_bar_search);
        imgBtn_Back = (ImageButton) view.findViewById(R.id.action_bar_back);
        ll = (LinearLayout) view.findViewById(R.id.chart2);
    }
    /**
     * Both summary rows turn themselves unclickable on a tap and turn clickable again 1000 ms
     * later, so a second tap inside that second does not open the screen twice.
     */
    private void onClick(){
        RLy_CurMonthTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v != null) v.setClickable(true);
                    }
                }, 1000);
                Intent intent = new Intent(getActivity(),SettlementListActivity.class);
                // The month screen gets the first and last day of the current month as yyyyMMdd
                // strings.
                intent.putExtra("STARTDATE",DateUtil.toDateStr(DateUtil.getFirstDayOfCurMonth(),"yyyyMMdd"));
                intent.putExtra("ENDDATE", DateUtil.toDateStr(DateUtil.getLastDayOfCurMonth(), "yyyyMMdd"));
                startActivity(intent);
            }
        });
        RLy_TodayTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v != null) v.setClickable(true);
                    }
                }, 1000);
                List<SettHomeInfoItem> stllist = settHomeInfoBean.getSTLLIST();
                // Passes the STLID of the last list entry as the server ordered it, or null when
                // the list is empty, for example before any load has succeeded.
                String s = stllist.size()>0 ? stllist.get(stllist.size()-1).getSTLID():null;
                Intent intent = new Intent(getActivity(),SettlementDetailActivity.class);
                intent.putExtra("STLID",s);
                startActivity(intent);
            }
        });
        imgBtn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        imgBtn_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh does not show the loading dialog; the dismiss in the callback is
                // guarded, so it does nothing then.
                getMercInfo();
            }
        });
    }
    /**
     * Sends trade code M116 with the token and merchant id of the current AuthInfo; the callback
     * receives the parsed reply as a map, or null when there is no reply.
     */
    private void getMercInfo (){
        Map<String,String> params = new HashMap<String,String>();
        params.put("TRDE_CODE", OAPPMCA1.M116);
        params.put("TOKEN_ID",AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("MERC_ID",AuthInfo.getCurrentAuthInfo().getMERC_ID());

        InvokeHTTP.getInstance().invoke(OAPPMCA1.M116,params,new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if(loadingDialog!=null&&loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (result!=null) {
                    // A successful reply keeps its totals and STLLIST inside the first element of
                    // the REC list.
                    resultMap = (Map<String,Object>)result;
                    //request succeeded
                    if(HttpCode.MCA00000.equals(resultMap.get(HttpCode.RETURNCODE))){
                        RLy_CurMonthTrade.setClickable(true);
                        RLy_TodayTrade.setClickable(true);
                        resultRec = (ArrayList<Map<String, Object>>) resultMap.get("REC");
                        // isStringNull turns an empty value into "0", so Double.valueOf gets 0.0
                        // instead of failing on an empty string.
                        double MONTHSTLBALENCE = Double.valueOf(isStringNull(resultRec.get(0).get("MONTHSTLBALENCE").toString()));
                        double DAYSTLBALENCE = Double.valueOf(isStringNull(resultRec.get(0).get("DAYSTLBALENCE").toString()));

                        List<SettHomeInfoItem> STLLIST= new ArrayList<SettHomeInfoItem>();

                        orderList = (List) resultRec.get(0).get("STLLIST");
                        int size = orderList.size();
                        LogUtil.v("apk--orderList-",""+orderList);
                        for(int i=0;i<size;i++)
                        {
                            // Each STLLIST entry is a map of strings; a missing balance becomes
                            // 0.0, and a missing date or id becomes the string "0".
                            Map<String,String> map1 = (Map<String, String>) orderList.get(i);
                            SettHomeInfoItem settInfoItemBean = new SettHomeInfoItem();
                            settInfoItemBean.setSTLBALENCE(Double.valueOf(isStringNull(map1.get("STLBALENCE"))));
                            settInfoItemBean.setSTLDATE(isStringNull(map1.get("STLDATE")));
                            settInfoItemBean.setSTLID(isStringNull(map1.get("STLID")));
                            STLLIST.add(settInfoItemBean);
                        }
                        // The bean is updated before drawchart runs because addchartpoint reads
                        // its list, not the argument.
                        settHomeInfoBean.setMONTHSTLBALENCE(MONTHSTLBALENCE);
                        settHomeInfoBean.setDAYSTLBALENCE(DAYSTLBALENCE);
                        settHomeInfoBean.setSTLLIST(STLLIST);

                        tv_HomeSettFragCurMonthAmount.setText(TextUtil.toStandardMoneyFormat(MONTHSTLBALENCE));
                        tv_HomeSettFragTodayAmount.setText(TextUtil.toStandardMoneyFormat(DAYSTLBALENCE));

                        //add chartpoint
                        drawchart(settHomeInfoBean);
                        // Saved only after a successful load, so a failed load leaves the earlier
                        // time that onResume compares against.
                        Database.setHomeSettTime(new Date().getTime());
                    }else {
                        // With the rows unclickable, the taps that read the bean's list are
                        // blocked while the load has failed.
                        RLy_CurMonthTrade.setClickable(false);
                        RLy_TodayTrade.setClickable(false);
                        String msg;
                        // Return code MCA20184 gets the fixed no-matching-data message; any other
                        // failure shows the server's RETURNCON text.
                        if (HttpCode.MCA20184.equals(resultMap.get(HttpCode.RETURNCODE)))
                            msg = "没有找到符合条件的数据";
                        else
                            msg = resultMap.get(HttpCode.RETURNCON).toString();
                        popMsg(msg);
                    }


                }else {
                    RLy_CurMonthTrade.setClickable(false);
                    RLy_TodayTrade.setClickable(false);
                    // A null result is treated as a network problem and shown as a toast, with no
                    // message activity, so the host activity stays open.
                    ApplicationEx.get().alertToast("请检查当前网络");
                }
            }
        });
    }

    /**
     * Returns "0" for null or empty input and the input unchanged otherwise.
     */
    private String isStringNull(String result) {
        if(TextUtils.isEmpty(result)){
            return "0";
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 3600000 ms = 60 × 60 × 1000, one hour since the last successful load.
        // Skipped while the first load started in onCreateView is still showing its dialog.
        if (System.currentTimeMillis() - Database.getHomeSettTime() > 3600000L
                && !(loadingDialog != null && loadingDialog.isShowing())){
            getMercInfo();
        }
    }

    /**
     * Looks up the tapped point in gv_Chart and shows that entry's date and balance; the point
     * index works as an index into STLLIST because the points were added in list order.
     */
    class ChartClickListener implements View.OnClickListener {

        LinkedList<AChartUtil.ChartDataItem> dataItems;

        ChartClickListener(LinkedList<AChartUtil.ChartDataItem> dataItems) {
            this.dataItems = dataItems;
        }

        @Override
        public void onClick(View v) {
            SeriesSelection seriesSelection = gv_Chart.getCurrentSeriesAndPoint();

            if (seriesSelection != null) {
                seriesSelection.getPointIndex();
                gv_Chart.setOnClickListener(this);
                // Reformats the entry's yyyyMMdd date as yyyy-MM-dd for the info line.
                String dates = DateUtil.formatDateStr("yyyyMMdd", "yyyy-MM-dd",
                        settHomeInfoBean.getSTLLIST().get(seriesSelection.getPointIndex()).getSTLDATE());
                tv_ClickinfoDate.setText(dates + " ");
                tv_ClickinfoValue.setText(TextUtil.toStandardMoneyFormat(settHomeInfoBean.getSTLLIST().get(seriesSelection.getPointIndex()).getSTLBALENCE()));
            }
        }
    }

    /**
     * An empty message falls back to the fixed no-matching-data text before the dialog activity is
     * opened.
     */
    private void popMsg(String msg) {
        String OPER_MSG = "";
        if (TextUtils.isEmpty(msg)){
            OPER_MSG = "没有找到符合条件的数据";
        }else {
            OPER_MSG = msg;
        }

        Intent intent = new Intent(getActivity(), FindPswDialog.class);
        intent.putExtra("OPER_FLG", "3");
        intent.putExtra("OPER_MSG", OPER_MSG);
        // Request code 1 ties this dialog to the case in onActivityResult that finishes the host
        // activity.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {//请求码，可以根据业务需求自己编号
            // Any result from the message dialog, whatever its resultCode, closes the host
            // activity.
            case 1:
                getActivity().finish();
               break;
            default:
                break;
        }
    }
}
