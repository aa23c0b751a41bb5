/*
 * Lists Goods entries, each shown as a name, a description, a price, an old price and an image.
 * The list passed to the constructor backs every call. getView inflates a new row on each call and
 * fills it from the Goods at that position.
 */
package com.pritetec.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.data.entity.Goods;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter{
	
	private Context context;
	private List<Goods> goods = new ArrayList<Goods>();
	
	/**
	 * This form leaves context null and the list empty, so the adapter reports no rows.
	 */
	public GoodsAdapter() {
	}
	
	/**
	 * Keeps the caller's list reference, so later changes to it are seen by getCount and getView.
	 */
	public GoodsAdapter(Context context, List<Goods> goods) {
		this.context = context;
		this.goods = goods;
	}
	
	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is replaced by a fresh inflation each time, so recycled rows are not reused
		// and findViewById runs for every row.
		convertView = LayoutInflater.from(context).inflate(R.layout.goait_item, null);
		TextView name = (TextView) convertView.findViewById(R.id.goodsName);
		TextView describe = (TextView) convertView.findViewById(R.id.describe);
		TextView price  = (TextView) convertView.findViewById(R.id.Price);
		TextView old_price = (TextView) convertView.findViewById(R.id.old_Price);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		
		name.setText(goods.get(position).getGoods_name());
		describe.setText(goods.get(position).getDescribe());
		// The price becomes text through String.valueOf, so 12.5 shows as "12.5"; the
		// StringBuilder wraps that same string.
		price.setText(new StringBuilder(String.valueOf(goods.get(position).getPrice())).toString());
		old_price.setText(new StringBuilder(String.valueOf(goods.get(position).getOld_price())).toString());
		// The stored image value is used as a drawable resource id.
		image.setImageResource(goods.get(position).getGoods_image());
		return convertView;
	}

}
