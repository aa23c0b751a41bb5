/*
 * Repeats a short list of texts without end. The count is Integer.MAX_VALUE and every lookup takes
 * the position modulo the list size. Each row caches its single text view in a ListViewHolder on
 * the tag.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<String> texts;

	/**
	 * texts must hold at least one entry, because every lookup divides by its size.
	 */
	public ListAdapter(Context context, List<String> texts) {
		this.inflater = LayoutInflater.from(context);
		this.texts = texts;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE; //返回一个很大的值，实现无限循环
	}

	@Override
	public Object getItem(int position) {
		// With three texts, position 7 gives 7 % 3 = 1, the second text; getItemId returns that
		// same index.
		return texts.get(position % texts.size());
	}

	@Override
	public long getItemId(int position) {
		return position % texts.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		if (convertView == null) {
			holder = new ListViewHolder();
			convertView = inflater.inflate(R.layout.index_clew_item, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.index_clew_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		holder.text.setText(texts.get(position % texts.size()));
		return convertView;
	}
}
