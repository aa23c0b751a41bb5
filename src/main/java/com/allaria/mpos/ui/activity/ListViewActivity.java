/*
 * Fetches the current merchant's transactions from a fixed start date through today and shows them
 * in a list. onCreate sets the layout and title, then setSN sends the query through InvokeHTTP.
 * Its callback turns each RESULTLIST entry into a Trading and puts the result into a new
 * GoodsAdapter on the ListView. A non-success return code shows the server's message, and a null
 * result shows a network toast. GoodsAdapter draws each row, setting the formatted amount, the
 * date, a coloured status and an icon chosen by business code.
 */
package com.allaria.mpos.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.Trading;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.utils.DateUtil;
import com.cybelor.welnovio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewActivity extends BaseActivity {

    private ListView listView;
    private GoodsAdapter goodadapter;
    /**
     * Reassigned in the callback on every non-null result, including error responses. The adapter
     * on screen keeps whichever list it was built with.
     */
    private List<Trading> list = new ArrayList<Trading>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_listview);
        listView = (ListView) this.findViewById(R.id.listView);
        setTitleText("交易查询");
        setSN();
    }

    private void setSN() {
        Map<String, String> params = new HashMap<String, String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date d = new Date();
        // The trade code goes both into the request map and into invoke's first argument.
        params.put("TRDE_CODE", OAPPMCA1.M288);
        params.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
        params.put("STARTDATE", "20160801");
        // The end date is today's date as eight digits (year, month, day) in the device's default
        // time zone. The start date is a fixed literal.
        params.put("ENDDATE", sdf.format(d));
        Log.i("截止日期","setSN: "+sdf.format(d));
        InvokeHTTP.getInstance().invoke(OAPPMCA1.M288, params, new InvokeHTTP.InvokeCallback() {
            @Override
            public void execute(Object result) {
                if (result != null) {
                    Log.i("绑定SN号后台数据", "execute: " + result);
                    // The result is read as a string map here and cast to Gson's LinkedTreeMap
                    // below, so the callback must receive a LinkedTreeMap or the cast throws.
                    Map<String, String> resultget = (Map<String, String>) result;
                    // The list is cleared before the return code is checked, so a failed response
                    // leaves this field empty.
                    list = new ArrayList<Trading>();
                    if (HttpCode.MCA00000
                            .equals(resultget.get(HttpCode.RETURNCODE))) {
                        List li = (List) ((LinkedTreeMap) result).get("RESULTLIST");
                        if (li != null) {
                            // Each entry must be a map. A key missing from an entry leaves that
                            // Trading field null.
                            for (int i = 0; i < li.size(); i++) {
                                Trading sn = new Trading();
                                Map<String, String> masim = (Map<String, String>) li
                                        .get(i);
                                sn.setBIZ_CODE(masim.get("BIZ_CODE"));
                                sn.setOUT_TRADE_NO(masim.get("OUT_TRADE_NO"));
                                sn.setTXN_AMT(masim.get("TXN_AMT"));
                                sn.setTXN_DT(masim.get("TXN_DT"));
                                sn.setTXN_STS(masim.get("TXN_STS"));
                                list.add(sn);
                            }
                            if (ListViewActivity.this != null) {
                                goodadapter = new GoodsAdapter(ListViewActivity.this, list);
                                // A new adapter is built on each success instead of updating the
                                // old one, so the rows always match the latest response.
                                listView.setAdapter(goodadapter);
                            }
                        }
                    } else {
                        // On a non-success code, the server's message text under RETURNCON is
                        // shown as-is.
                        alertToast(resultget.get(HttpCode.RETURNCON));
                    }
                } else {
                    // A null result is treated as a network failure.
                    alertToast("请检查网络");
                }
            }
        });
    }

    /**
     * Inner, non-static class, so getView can call the activity's getResources and format.
     */
    class GoodsAdapter extends BaseAdapter {

        private Context context;
        private List<Trading> list = new ArrayList<Trading>();
        private LayoutInflater inflater;

        public GoodsAdapter(Context context, List<Trading> list) {
            // The caller's list is kept by reference, so changes made here are visible to the
            // activity while its field still points to this list.
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        /**
         * 添加一项数据
         *
         * @param data
         */
        public void addItemMap(Trading data) {
            list.add(data);
            // notifyDataSetChanged makes the ListView ask for its rows again, so the new item
            // appears.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions and are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            ViewHolder holder = null;
            // Row views are recycled. Child lookups happen only when a row is first inflated, and
            // the holder is stored in the tag for later reuse. Every visible field must therefore
            // be set on every call, or a reused row would show stale values.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the row layout's own layout parameters relative
                // to the list are not applied.
                convertView = inflater.inflate(R.layout.adapter_jiaoyi, null);
                holder.BIZ_CODE = (TextView) convertView.findViewById(R.id.yewuv);
                holder.OUT_TRADE_NO = (TextView) convertView
                        .findViewById(R.id.ddhv);
                holder.TXN_AMT = (TextView) convertView.findViewById(R.id.jev);
                holder.TXN_DT = (TextView) convertView.findViewById(R.id.timev);
                holder.TXN_STS = (TextView) convertView.findViewById(R.id.ztaiv);
                holder.BIZ_IMAGE = (ImageView) convertView.findViewById(R.id.imageView14);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.BIZ_CODE.setText(list.get(position).getBIZ_CODE());
            holder.OUT_TRADE_NO.setText(list.get(position).getOUT_TRADE_NO());
            try {
                // If the formatted amount starts with a dot, a zero is put before it. For example,
                // a formatted ".5" is shown as "￥0.5".
                if (format(Double.parseDouble(list.get(position).getTXN_AMT())).indexOf(".") == 0) {
                    holder.TXN_AMT.setText("￥" + 0 + format(Double.parseDouble(list.get(position).getTXN_AMT())));
                } else {
                    holder.TXN_AMT.setText("￥" + format(Double.parseDouble(list.get(position).getTXN_AMT())));
                }
            } catch (Exception e) {
                // A non-numeric or null amount makes parseDouble throw. The raw amount text is
                // then shown after the currency sign.
                holder.TXN_AMT.setText("￥" + list.get(position).getTXN_AMT());
            }
            // Dates of 14 or more characters go through DateUtil.dayFormay; shorter ones are shown
            // unchanged.
            if (list.get(position).getTXN_DT().length() >= 14) {
                holder.TXN_DT.setText(DateUtil.dayFormay(list.get(position).getTXN_DT()));
            } else {
                holder.TXN_DT.setText(list.get(position).getTXN_DT());
            }

            // Statuses "0", "1" and "2" get their own text and colours. Any other value clears the
            // status text and takes the business code's text colours, as a new row has.
            if (list.get(position).getTXN_STS().equals("0")) {
                holder.TXN_STS.setText("未支付");
                holder.TXN_STS.setTextColor(Color.RED);
                holder.TXN_AMT.setTextColor(Color.RED);
            } else if (list.get(position).getTXN_STS().equals("1")) {
                holder.TXN_STS.setText("支付成功");
                holder.TXN_STS.setTextColor(getResources().getColor(R.color.green));
                holder.TXN_AMT.setTextColor(getResources().getColor(R.color.green));
            } else if (list.get(position).getTXN_STS().equals("2")) {
                holder.TXN_STS.setText("支付失败");
                holder.TXN_STS.setTextColor(Color.RED);
                holder.TXN_AMT.setTextColor(Color.RED);
            } else {
                holder.TXN_STS.setText("");
                holder.TXN_STS.setTextColor(holder.BIZ_CODE.getTextColors());
                holder.TXN_AMT.setTextColor(holder.BIZ_CODE.getTextColors());
            }

            // Each business code maps to one of three drawables. Codes 1007 to 1010 share their
            // drawable with any unmatched code. Codes 2001 to 2004 share a second drawable, and
            // 3001 and 3002 a third. Every branch sets an image, so recycled rows never keep an
            // old icon.
            if ((list.get(position).getBIZ_CODE().equals("1007"))
                    | (list.get(position).getBIZ_CODE().equals("1008"))
                    | (list.get(position).getBIZ_CODE().equals("1009"))) {
                holder.BIZ_IMAGE.setImageResource(R.drawable.imageweixina);
            } else if ((list.get(position).getBIZ_CODE().equals("1010"))) {
                holder.BIZ_IMAGE.setImageResource(R.drawable.imageweixina);
            } else if ((list.get(position).getBIZ_CODE().equals("2001"))
                    | (list.get(position).getBIZ_CODE().equals("2002"))
                    | (list.get(position).getBIZ_CODE().equals("2003"))) {
                holder.BIZ_IMAGE.setImageResource(R.drawable.imagezhifubaoa);
            } else if ((list.get(position).getBIZ_CODE().equals("2004"))) {
                holder.BIZ_IMAGE.setImageResource(R.drawable.imagezhifubaoa);
            } else if ((list.get(position).getBIZ_CODE().equals("3001"))
                    | (list.get(position).getBIZ_CODE().equals("3002"))) {
                holder.BIZ_IMAGE.setImageResource(R.drawable.imagenocarda);
            } else {
                holder.BIZ_IMAGE.setImageResource(R.drawable.imageweixina);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so that each recycled row avoids repeated findViewById
         * calls.
         */
        public class ViewHolder {
            private TextView BIZ_CODE;
            private TextView OUT_TRADE_NO;
            private TextView TXN_DT;
            private TextView TXN_AMT;
            private ImageView BIZ_IMAGE;
            private TextView TXN_STS;
        }
    }

}
