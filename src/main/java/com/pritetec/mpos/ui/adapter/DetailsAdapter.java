/*
 * Wraps a list of drawable resource ids and shows one image per row. getView builds a new
 * ImageView on each call and never reuses convertView; the row id is simply the position.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class DetailsAdapter extends BaseAdapter{

	private Context context;
	private List<Integer> images;

	/**
	 * Keeps the caller's list itself, so later edits to that list show once the view refreshes.
	 */
	public DetailsAdapter(Context context, List<Integer> images) {
		this.context = context;
		this.images = images;
	}
	
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(images.get(position));
		
		return imageView;
	}

}
