package com.pritetec.mpos.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MessageListActivity$HistoryMsgAdapter extends BaseAdapter
{

	final MessageListActivity this$0;

	@SuppressWarnings("rawtypes")
	List<Map<String, Object>> dataSource = new ArrayList();

	MessageListActivity$HistoryMsgAdapter(MessageListActivity activity) {
		this.this$0 = activity;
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
		MessageListActivity$ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.this$0)
					.inflate(R.layout.list_item_message, null);
			holder = new MessageListActivity$ViewHolder(this.this$0);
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
			holder = (MessageListActivity$ViewHolder) convertView.getTag();
		}
		holder.notice_time.setText("12");
		holder.notice_time_bottom.setText("12");
		holder.notice_time_bottom.setText("12");
		return convertView;
	}

	public void clear() {
		this.dataSource.clear();
		notifyDataSetChanged();
	}
}
