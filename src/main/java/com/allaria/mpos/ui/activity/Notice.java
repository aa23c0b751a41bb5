/*
 * Shows a list of notices fetched from the server; tapping a row opens NoticeWebView at that
 * notice's address. getNotice sends M210 with the token and PHONE_TYP "A". Its callback turns each
 * REC entry into a MyNotice and appends it to noticeList. It then messages the handler, which
 * tells the adapter to redraw. The adapter shows noticeList in reverse order and serves as the
 * click listener for every row.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知列表界面。点击每一条通知项，打开webView显示该条通知的详细内容
 * （所有通知消息详细内容都显示在一个webView界面）
 */
public class Notice extends BaseActivity implements View.OnClickListener{

    ListView listview; // 自定义通知条目列表
    private MyBaseAdapter mb; // ListView适配器
    private ImageButton back; // 返回按钮
    /**
     * Shared between the request callback, which appends to it, and the adapter, which reads it;
     * it is never cleared.
     */
    List<MyNotice> noticeList; // 通知列表，包含多个自定义通知对象，每个自定义通知对象与通知相对应
    // 获取到数据后，利用该handler通知主线程进行UI刷新
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mb.notifyDataSetChanged();
        }
    };
    // 初始化方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.noticew);
        // 初始化通知列表
        noticeList = new ArrayList<MyNotice>();
        // 通知列表ListView初始化
        listview = (ListView) this.findViewById(R.id.noticelist);
        mb = new MyBaseAdapter();
        listview.setAdapter(mb);
        // 获取返回按钮，并设置监听
        back=(ImageButton)this.findViewById(R.id.backbutton);
        back.setOnClickListener(this);
        // 获取所有公告详情
        getNotice();

    }
    // 获取所有公告详情
    public void getNotice(){
        // Hidden again in the callback before the result is checked.
        loadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // 根据token_id和PHONE_TYP字段获取所有公告详情
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("PHONE_TYP", "A");

        InvokeHTTP.getInstance().invoke(OAPPMCA1.M210, params, new InvokeHTTP.InvokeCallback() {

            @Override
            public void execute(Object result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    // hide() keeps the dialog object for reuse rather than dismissing it.
                    loadingDialog.hide();
                }
                if (result != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultget = (Map<String, Object>) result;
                    // 获取结果key(即返回码为“成功”)
                    if (resultget.get("RETURNCODE").equals(HttpCode.MCA00000)) {
                        @SuppressWarnings("unchecked")
                        List<Map<String, String>> resultw = (List<Map<String, String>>) resultget.get("REC");
                        Map<String,String> resultnot;
                        // 将获得的数据重新组装到自定义通知对象，并添加到自定义通知列表中
                        for(int i=0;i<resultw.size();i++){
                            resultnot=resultw.get(i);
                            noticeList.add(new MyNotice(resultnot.get("ADD_DT")
                                                ,resultnot.get("PNT_NM"),resultnot.get("PNT_ADS")));
                        }
                        // 通知主线程刷新UI
                        handler.sendEmptyMessage(1);
                    }else{
                        Toast.makeText(getApplicationContext(), ""+resultget.get("RETURNCON"),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请检查当前网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    // 自定义适配器
    class MyBaseAdapter extends BaseAdapter implements View.OnClickListener{

        @Override
        public int getCount() {
            //获得自定义通知列表的长度，作为ListView的长度
            return noticeList.size();

        }

        @Override
        public Object getItem(int position) {

            // Row clicks use the row's own listener and never call getItem or getItemId, so these
            // placeholder values are not read.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * 设置自定义ListView的每一个条目项的值和相关监听
         */
        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            View v=convertView;
            // 初始化
            if(convertView==null){
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.noticestyle,null);
            }
            TextView title=(TextView)v.findViewById(R.id.title);
            TextView time=(TextView)v.findViewById(R.id.time);
            TextView uri=(TextView)v.findViewById(R.id.uri);
            TextView noticeday=(TextView)v.findViewById(R.id.day);
            TextView noticeyear=(TextView)v.findViewById(R.id.year);
             // 倒序获取自定义通知列表中的元素
            MyNotice mn=noticeList.get(noticeList.size()-position-1);
            //为layout模板中的各个组件设置相关数值
            title.setText(mn.title);
            time.setText(mn.time);
            uri.setText(mn.uri);
            // Assumes time has at least ten characters, with the year at 0–3, the month at 5–6 and
            // the day at 8–9. For example, "YYYY-MM-DD" gives "YYYY.MM" and "DD".
            noticeyear.setText(mn.time.substring(0,4)+"."+mn.time.substring(5,7));
            noticeday.setText(mn.time.substring(8,10));
            // 设置监听
            v.setOnClickListener(this);
            return v;
        }
        /**
         *	通知条目点击事件，打开webView显示该条通知
         */
        @Override
        public void onClick(View v) {
            // 获取该条通知的地址
            String uri=""+((TextView)v.findViewById(R.id.uri)).getText();
            // 设置意图
            Intent intent=new Intent(getApplicationContext(),NoticeWebView.class);
            // 传递该条通知的地址
            intent.putExtra("NoticeURL", uri);
            // 启动webView，显示该条通知内容
            startActivity(intent);

        }

    }
    /**
     * 获取返回按钮的监听，关闭当前Activity
     */
    @Override
    public void onClick(View v) {

        // Only the back button is registered with this listener, so any click here closes the
        // screen.
        finish();
    }

}
