/*
 * Feeds a grid of HomeItem cells, each an icon and a title. getCount reports the list size, or 0
 * for a null list. getItem and getView both look items up through getItemAt. Each cell caches its
 * two views in a HomeViewHolder kept on its tag.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.suixingpayplugin.model.HomeItem;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private List<HomeItem> items;
	LayoutInflater inflater;

	public HomeAdapter(Context context, List<HomeItem> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	/**
	 * The position is wrapped with a modulo, so any position below getCount keeps its index; with
	 * three items, position 4 would map to index 1.
	 */
	public HomeItem getItemAt(int position) {
		return (items == null) ? null : items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeViewHolder holder;
		if (convertView == null) {
			// Passing parent with false takes layout params from the grid without attaching the
			// cell, since the grid adds the cell itself.
			convertView = inflater.inflate(R.layout.home_gridview_item, parent,
					false);

			holder = new HomeViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.home_icon);
			holder.label = (TextView) convertView.findViewById(R.id.home_label);
			convertView.setTag(holder);
		} else {
			// A recycled cell already holds its views in the tag, so only the icon and title are
			// reset below.
			holder = (HomeViewHolder) convertView.getTag();
		}

		HomeItem item = getItemAt(position);
		holder.icon.setImageResource(item.iconRes);
		holder.label.setText(item.title);
		return convertView;
	}
}
