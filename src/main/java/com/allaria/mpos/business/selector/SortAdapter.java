/*
 * Feeds a list of SortModel rows to a list view and shows a letter header above the first row of
 * each group. A row's section is the character code of its sort letter. getView compares the row's
 * position with getPositionForSection of that section, so the list must keep equal letters
 * together for each header to appear only once.
 */
package com.allaria.mpos.business.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer{

	private List<SortModel> list = null;
	private Context context;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}
	
	/**当ListView数据发生变化时,调用此方法,更新ListView*/
	public void updateList(List<SortModel> list){
		// The adapter keeps the given list itself, not a copy, then redraws the list view.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {

		SortModel sortModel = list.get(position);
		SortViewHolder viewHolder ;
		
		if (view == null) {
			viewHolder = new SortViewHolder();
			// A new view is inflated only when none is recycled. The holder saved as the view's
			// tag spares the findViewById lookups when the view is reused.
			view = LayoutInflater.from(context).inflate(2130903128, null);
			viewHolder.tvName = (TextView) view.findViewById(2131230742);
			viewHolder.tvLetter = (TextView) view.findViewById(2131231059);
			view.setTag(viewHolder);
			
		} else {
			viewHolder = (SortViewHolder) view.getTag();
		}
		
		

		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		
		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现  
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(sortModel.getSortLetter());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		
		viewHolder.tvName.setText(this.list.get(position).getName());

		return view;

	}

	

	/**根据ListView的当前位置获取分类的首字母的Char ascii值*/
	public int getSectionForPosition(int position) {
		// Returns the raw character code, for example 66 for a sort letter of B.
		return list.get(position).getSortLetter().charAt(0);
	}


	/**根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置*/
	public int getPositionForSection(int section) {
		// A linear scan that compares each row's upper-cased first character with the section. It
		// returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetter();
			char fisrtChar = sortStr.toUpperCase().charAt(0);
			if (fisrtChar == section) {
				return i;
			}
		}
		return -1;
	}
	


	@Override
	public Object[] getSections() {
		return null;
	}
}
