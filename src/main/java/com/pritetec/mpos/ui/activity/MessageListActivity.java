/*
 * Shows a pull-to-refresh list of message rows whose content is filled locally by refresh(). The
 * ten-row batch built in refresh() is appended to HistoryMsgAdapter, so each call grows the list
 * by ten rows. A pull-down clears the adapter and resets opType and page before reloading. A
 * pull-up increments both and appends another batch. The action-bar button starts a pull-down
 * refresh from code, and the static listener classes reach the activity's package-private fields
 * through a stored reference.
 */
package com.pritetec.mpos.ui.activity;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

	/**
	 * This instance is replaced in initView before it is attached to the list, and the listeners
	 * always read whichever instance the field holds.
	 */
	HistoryMsgAdapter historyMsgAdapter = new HistoryMsgAdapter(
			this);

	/**
	 * Scratch list reused by every refresh call; ArrayList.addAll copies its entries into the
	 * adapter's own list, so clearing it here later does not empty the adapter.
	 */
	private List<Map<String, Object>> historyMsgDataFetcher;

	/**
	 * Reset to 0 by a pull-down and incremented by each pull-up.
	 */
	int opType = 0;

	/**
	 * Reset to 1 by a pull-down and incremented by each pull-up.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		// Adds this activity to the static ActivityList.activityList collection.
		ActivityList.activityList.add(this);
		initActionBar();
		initView();
	}

	private void initView() {
		iv_mo_msg = (ImageView) findViewById(R.id.iv_mo_msg);
		msg_list_history_list = (PullToRefreshListView) findViewById(R.id.msg_list_history_list);
		action_bar_refresh = (ImageButton) findViewById(R.id.action_bar_refresh);
		// BOTH enables the header (pull from start) and the footer (pull from end); the labels
		// below are set separately for each direction.
		msg_list_history_list.setMode(PullToRefreshBase.Mode.BOTH);
		historyMsgAdapter = new HistoryMsgAdapter(this);
		msg_list_history_list.setAdapter(historyMsgAdapter);
		historyMsgDataFetcher = new ArrayList<Map<String, Object>>();

		msg_list_history_list.setPullLabel(getString(R.string.pull_to_load),
				PullToRefreshBase.Mode.PULL_FROM_END);
		msg_list_history_list.setPullLabel(getString(R.string.pull_to_refresh),
				PullToRefreshBase.Mode.PULL_FROM_START);
		msg_list_history_list.setReleaseLabel(
				getString(R.string.release_to_refresh), PullToRefreshBase.Mode.PULL_FROM_START);
		msg_list_history_list.setReleaseLabel(
				getString(R.string.release_to_load), PullToRefreshBase.Mode.PULL_FROM_END);
		msg_list_history_list.setOnItemClickListener(new HistoryItemClickListener(this));

		// 监听刷新动作
		msg_list_history_list
				.setOnRefreshListener(new HistoryRefreshListener(this));
		// The first load runs here, so it must come after historyMsgDataFetcher is created above,
		// or refresh would hit a null list.
		refresh(null);
		action_bar_refresh.setOnClickListener(new RefreshClickListener(this));
	}

	/**
	 * Does not clear the adapter itself, so each call appends ten rows: the start gives 10, a
	 * pull-up gives 20, and a pull-down (which clears first) gives 10 again. onRefreshComplete
	 * stops the header or footer animation.
	 */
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

	static class HistoryItemClickListener
		implements AdapterView.OnItemClickListener
	{
		final MessageListActivity activity;

		HistoryItemClickListener(MessageListActivity activity)
		{
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions count the inner ListView's header views, so the header count is subtracted
			// to get an adapter index; with one header, tapping position 0 gives -1, and getItem
			// returns null.
			Map item = (Map)this.activity.historyMsgAdapter.getItem(position - ((ListView)this.activity.msg_list_history_list.getRefreshableView()).
			getHeaderViewsCount());
			ViewHolder holder = (ViewHolder)view.getTag();
			// Shows the raw position, header views included.
			Toast.makeText(this.activity, "索引:" + position, 500).show();
		}
	}

	static class HistoryRefreshListener
		implements PullToRefreshBase.OnRefreshListener2<ListView>
	{
		final MessageListActivity activity;

		HistoryRefreshListener(MessageListActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			this.activity.opType = 0;
			this.activity.page = 1;
			this.activity.historyMsgAdapter.clear();
			this.activity.refresh(null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			this.activity.opType = (1 + this.activity.opType);
			this.activity.page = (1 + this.activity.page);
			this.activity.refresh(null);
		}
	}

	static class RefreshClickListener
		implements View.OnClickListener
	{
		final MessageListActivity activity;

		RefreshClickListener(MessageListActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			// The mode is narrowed to PULL_FROM_START so setRefreshing(true) scrolls to the header
			// and the library then runs onPullDownToRefresh; BOTH is restored afterward so manual
			// pulls work in either direction.
			this.activity.msg_list_history_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			this.activity.msg_list_history_list.setRefreshing(true);
			this.activity.msg_list_history_list.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	static class HistoryMsgAdapter extends BaseAdapter
	{

		final MessageListActivity activity;

		@SuppressWarnings("rawtypes")
		List<Map<String, Object>> dataSource = new ArrayList();

		HistoryMsgAdapter(MessageListActivity activity) {
			this.activity = activity;
		}

		public void addAll(List<Map<String, Object>> list) {
			this.dataSource.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions, including negatives from header offsets, give null instead
			// of throwing.
			if (position < 0 || position >= this.dataSource.size())
				return null;
			return this.dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = (Map) getItem(position);
			ViewHolder holder;
			// Row views are recycled: child lookups happen once per inflated row, and the
			// ViewHolder stored in the tag is reused after that.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.activity)
						.inflate(R.layout.list_item_message, null);
				holder = new ViewHolder(this.activity);
				holder.notice_select = ((LinearLayout) convertView
						.findViewById(R.id.notice_select));
				holder.notice_time = ((TextView) convertView
						.findViewById(R.id.notice_time));
				holder.notice_time_bottom = ((TextView) convertView
						.findViewById(R.id.notice_time_bottom));
				holder.notice_title = ((TextView) convertView
						.findViewById(R.id.notice_title));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row gets the same fixed text whatever its item holds.
			holder.notice_time.setText("12");
			holder.notice_time_bottom.setText("12");
			holder.notice_time_bottom.setText("12");
			return convertView;
		}

		/**
		 * Called by the pull-down path before refresh, so the list restarts from one batch.
		 */
		public void clear() {
			this.dataSource.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views and is stored as that row's tag.
	 */
	static class ViewHolder
	{
		TextView notice_time;
		TextView notice_time_bottom;
		TextView notice_title;
		LinearLayout notice_select;
		final MessageListActivity activity;

		ViewHolder(MessageListActivity activity)
		{
			this.activity = activity;
		}
	}

}
