package com.pritetec.mpos.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase$Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritetec.mpos.R;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.ActivityList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 我的消息（公告）页面
 * 
 */
public class MessageListActivity extends BaseActivity {

	private ImageButton action_bar_refresh;

	private ImageView iv_mo_msg;

	PullToRefreshListView msg_list_history_list;

	private ListView msg_list_now_week_list;

	MessageListActivity$HistoryMsgAdapter historyMsgAdapter = new MessageListActivity$HistoryMsgAdapter(
			this);

	private List<Map<String, Object>> historyMsgDataFetcher;

	int opType = 0;

	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		ActivityList.activityList.add(this);
		initActionBar();
		initView();
	}

	private void initView() {
		iv_mo_msg = (ImageView) findViewById(R.id.iv_mo_msg);
		msg_list_history_list = (PullToRefreshListView) findViewById(R.id.msg_list_history_list);
		action_bar_refresh = (ImageButton) findViewById(R.id.action_bar_refresh);
		msg_list_history_list.setMode(PullToRefreshBase$Mode.BOTH);
		historyMsgAdapter = new MessageListActivity$HistoryMsgAdapter(this);
		msg_list_history_list.setAdapter(historyMsgAdapter);
		historyMsgDataFetcher = new ArrayList<Map<String, Object>>();

		msg_list_history_list.setPullLabel(getString(R.string.pull_to_load),
				PullToRefreshBase$Mode.PULL_FROM_END);
		msg_list_history_list.setPullLabel(getString(R.string.pull_to_refresh),
				PullToRefreshBase$Mode.PULL_FROM_START);
		msg_list_history_list.setReleaseLabel(
				getString(R.string.release_to_refresh), PullToRefreshBase$Mode.PULL_FROM_START);
		msg_list_history_list.setReleaseLabel(
				getString(R.string.release_to_load), PullToRefreshBase$Mode.PULL_FROM_END);
		msg_list_history_list.setOnItemClickListener(new MessageListActivity$1(this));

		// 监听刷新动作
		msg_list_history_list
				.setOnRefreshListener(new MessageListActivity$2(this));
		refresh(null);
		action_bar_refresh.setOnClickListener(new MessageListActivity$3(this));
	}

	public void refresh(View v) {
		msg_list_history_list.setVisibility(View.VISIBLE);
		iv_mo_msg.setVisibility(View.GONE);
		Map<String, Object> map;
		historyMsgDataFetcher.clear();
		for (int i = 0; i < 10; i++) {
			map = new HashMap<String, Object>();
			historyMsgDataFetcher.add(map);
		}
		historyMsgAdapter.addAll(historyMsgDataFetcher);
		msg_list_history_list.onRefreshComplete();
	}

}
