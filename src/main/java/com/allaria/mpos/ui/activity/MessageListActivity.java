/*
 * Shows a pull-to-refresh message list built from rows generated locally. initView wires the
 * PullToRefreshListView to a HistoryMsgAdapter, whose dataSource only grows through addAll and
 * empties through clear. Pulling down resets the paging counters and clears the adapter; pulling
 * up advances the counters. Both then call refresh, which appends a fresh batch of ten empty rows
 * and ends the refresh indicator. The toolbar button starts a refresh from the top in code.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.ActivityList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息界面
 */
public class MessageListActivity extends BaseActivity {

    /**
     * Holds a row's views so getView looks them up once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        LinearLayout notice_select;
        TextView notice_time;
        TextView notice_time_bottom;
        TextView notice_title;
    }

    class HistoryMsgAdapter extends BaseAdapter {
        List<Map<String, Object>> dataSource = new ArrayList<Map<String, Object>>();

        /**
         * Appends to the existing rows instead of replacing them, and notifies the list so it
         * redraws.
         */
        public void addAll(List<Map<String, Object>> list) {
            this.dataSource.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, such as an index that lands on a header or footer, return
            // null instead of throwing.
            return (position >= 0 && position < dataSource.size()) ? dataSource.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> item = (Map<String, Object>) getItem(position);
            ViewHolder vh = null;
            // A recycled convertView already carries its ViewHolder as its tag, so inflation and
            // view lookups happen only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.home_acc_frag_notice_list_item, null);
                vh = new ViewHolder();
                vh.notice_select = (LinearLayout) convertView.findViewById(R.id.item_select);
                vh.notice_time = (TextView) convertView.findViewById(R.id.item_tv_time);
                vh.notice_time_bottom = (TextView) convertView.findViewById(R.id.item_tv_time_bottom);
                vh.notice_title = (TextView) convertView.findViewById(R.id.item_notice_title);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.notice_time.setText("12");
            vh.notice_time_bottom.setText("12");
            vh.notice_time_bottom.setText("12");

            return convertView;
        }

        /**
         * Empties the rows and notifies the list; pull-down calls this before the first page is
         * loaded again.
         */
        public void clear() {
            this.dataSource.clear();
            notifyDataSetChanged();
        }

    }

    private ImageView iv_mo_msg;
    private PullToRefreshListView msg_list_history_list;
    private ImageButton action_bar_refresh;
    private ListView msg_list_now_week_list;
    /**
     * Scratch list for one batch. refresh clears and refills it before handing it to the adapter.
     */
    private List<Map<String, Object>> historyMsgDataFetcher;
    /**
     * Created here, then replaced in initView before it is attached, so the list uses the second
     * instance.
     */
    private HistoryMsgAdapter historyMsgAdapter = new HistoryMsgAdapter();
    /**
     * Paging counters: pull-down sets them to 0 and 1, and each pull-up adds one to both.
     */
    private int opType = 0;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);
        ActivityList.activityList.add(this);
        initActionBar();
        initView();
    }

    private void initView() {
        iv_mo_msg = (ImageView) findViewById(R.id.iv_mo_msg);
        msg_list_history_list = (PullToRefreshListView) findViewById(R.id.msg_list_history_list);
        action_bar_refresh = (ImageButton) findViewById(R.id.action_bar_refresh);
        // BOTH allows pulling from the top to refresh and from the bottom to load more. The labels
        // below are set separately for each direction to match.
        msg_list_history_list.setMode(PullToRefreshBase.Mode.BOTH);
        historyMsgAdapter = new HistoryMsgAdapter();
        msg_list_history_list.setAdapter(historyMsgAdapter);
        historyMsgDataFetcher = new ArrayList<Map<String, Object>>();
        msg_list_history_list.setPullLabel(getString(R.string.common_list_view_label_load_more), PullToRefreshBase.Mode.PULL_FROM_END);
        msg_list_history_list.setPullLabel(getString(R.string.common_list_view_label_pull_to_refresh), PullToRefreshBase.Mode.PULL_FROM_START);
        msg_list_history_list.setReleaseLabel(getString(R.string.common_list_view_label_release_to_refresh), PullToRefreshBase.Mode.PULL_FROM_START);
        msg_list_history_list.setReleaseLabel(getString(R.string.common_list_view_label_release_to_load_more), PullToRefreshBase.Mode.PULL_FROM_END);
        // item点击
        msg_list_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so the header count is subtracted to get
                // the adapter index. For a header click, getItem returns null.
                Map<String, Object> map = (Map<String, Object>) historyMsgAdapter.getItem(position - ((ListView) msg_list_history_list.getRefreshableView()).getHeaderViewsCount());

                ViewHolder tag = (ViewHolder) view.getTag();
                // The toast shows the raw list position with headers included; for example, with
                // one header view, the first data row reports position 1.
                Toast.makeText(MessageListActivity.this, "索引:" + position, 500).show();
            }
        });
        //监听
        msg_list_history_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                opType = 0;
                page = 1;
                historyMsgAdapter.clear();
                refresh(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // refresh() keeps opType and page as set here, so each pull-up moves on a page.
                opType += 1;
                page += 1;
                refresh(null);
            }
        });
        // First load when the screen opens: page 1, ten rows.
        refresh(null);


        action_bar_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Narrowing the mode to PULL_FROM_START makes setRefreshing run from the top. BOTH
                // is restored afterwards so pull-up works again.
                msg_list_history_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                msg_list_history_list.setRefreshing(true);
                msg_list_history_list.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

    }

    public void refresh(View v) {
        // On every refresh the empty-state image is hidden and the list is shown.
        msg_list_history_list.setVisibility(View.VISIBLE);
        iv_mo_msg.setVisibility(View.GONE);
        // historyMsgDataFetcher is cleared each time, so only the new page is added. The first
        // call shows 10 rows; a second call adds 10 more. After a pull-down clear, it shows 10.
        historyMsgDataFetcher.clear();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<>();
            historyMsgDataFetcher.add(map);
        }

        historyMsgAdapter.addAll(historyMsgDataFetcher);
        // Ends the pull indicator. For the initial call from initView, no pull is in progress.
        msg_list_history_list.onRefreshComplete();
    }

}
