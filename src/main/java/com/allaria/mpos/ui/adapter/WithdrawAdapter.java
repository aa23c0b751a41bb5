/*
 * Lists withdrawable records, each with a checkbox, and lets at most ten rows be ticked at once.
 * Callers append entities with addItemMap, which redraws the list. getView fills each reused row
 * with the card number, formatted time, net amount and a type label read from properties. Ticks
 * are kept in isCheckMap, keyed by list position, through a listener that getView rebinds every
 * time; callers read them with getCheckMap.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.mpos.data.application.ApplicationEx;
import com.allaria.mpos.data.entity.WithdrawDataEntity;
import com.allaria.mpos.utils.PropertiesUtil;
import com.allaria.mpos.utils.TextUtil;
import com.cybelor.welnovio.R;
import com.cybelor.mpos.ui.view.holder.TradeListViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawAdapter extends BaseAdapter {
	
	List<WithdrawDataEntity>  dataSource = new ArrayList<WithdrawDataEntity>();
	private Context				context;
	private TradeListViewHolder vh=null;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Only checked positions are stored: addCheckMap inserts on true and removes on false, so
	 * every value is true and the presence of a key alone means checked.
	 */
	private Map<Integer , Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	
	public WithdrawAdapter(Context context) {
		this.context = context;
	}
	
	public void addItemMap(WithdrawDataEntity map){
		dataSource.add(map);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		if((position>=0) && position<dataSource.size()){
			return dataSource.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WithdrawDataEntity item = (WithdrawDataEntity) getItem(position);
		if(convertView==null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.trade_list_item,null);
			vh=new TradeListViewHolder();
			vh.tv_ItemTitle = (TextView)convertView.findViewById(R.id.trade_list_item_title);
			vh.tv_ItemDate  = (TextView)convertView.findViewById(R.id.trade_list_item_date);
			vh.tv_ItemAmt   = (TextView)convertView.findViewById(R.id.trade_list_item_amount);
			vh.tv_ItemType  = (TextView)convertView.findViewById(R.id.trade_list_item_type);
			vh.cb_ItemCheck = (CheckBox)convertView.findViewById(R.id.cbCheckBox);
			vh.iv_ItemArrow = (ImageView)convertView.findViewById(R.id.imageView);
			convertView.setTag(vh);
		}else{
			vh=(TradeListViewHolder) convertView.getTag();
		}
		
		vh.iv_ItemArrow.setVisibility(View.INVISIBLE);
		vh.cb_ItemCheck.setVisibility(View.VISIBLE);
		// The listener must be bound to this position before setChecked below. A recycled box
		// still carries the previous row's listener, and restoring the state through it would
		// change that other position. With the new listener, restoring a state the map already
		// holds changes nothing.
		onCheckChage(vh.cb_ItemCheck  , position);
		
		if(isCheckMap.containsKey(position)){
			vh.cb_ItemCheck.setChecked(isCheckMap.get(position));
		}else{
			vh.cb_ItemCheck.setChecked(false);
		}
		
		vh.tv_ItemTitle.setText(item.getCRD_NO());
		setDate(vh.tv_ItemDate,item.getTXN_TM());
		// Both strings must parse as doubles. For example, TXN_AMT "100.00" and MERC_FEE_AMT
		// "0.60" give 99.4 before money formatting.
		vh.tv_ItemAmt.setText(TextUtil.toStandardMoneyFormat(Double.parseDouble(item.getTXN_AMT())-Double.parseDouble(item.getMERC_FEE_AMT())));
		vh.tv_ItemType.setText(PropertiesUtil.get(context, item.getTXN_CD()));
		
		return convertView;
	}
	
	// Formats yyyyMMddHHmmss as yyyy-MM-dd HH:mm:ss; shows the raw value if that fails
	protected void setDate(TextView tx,String str){
		try {
			String year;
			String month;
			String day;
			String hours;
			String minth;
			String miao;
			String result;
			// Input shorter than 14 characters, or null, throws here and falls to the catch.
			// Characters past the 14th are dropped.
			year=str.substring(0, 4);
			month=str.substring(4,6);
			day=str.substring(6,8);
			hours=str.substring(8,10);
			minth=str.substring(10,12);
			miao=str.substring(12,14);
			result=year+"-"+month+"-"+day+" "+hours+":"+minth+":"+miao;
			tx.setText(result);
		} catch (Exception e) {
			tx.setText(str);
		}
	}
		
	private void onCheckChage(CheckBox cb , final int position){
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(!isCheckMap.containsKey(position)){
						// A new tick is refused once ten positions are stored. Unchecking the box
						// then fires this listener again with false, and since the position is
						// absent, the map stays the same.
						if(isCheckMap.size()!=10){
							addCheckMap(position , isChecked);
						}else{
							ApplicationEx.get().alertToast("最多可以选中10条数据");
							cb.setChecked(false);
						}
					}else{
						addCheckMap(position , isChecked);
					}
				}else{
					addCheckMap(position , isChecked);
				}
			}
		});
	
	}

	/**
	 * True adds an absent key and false removes a present one; the other two combinations do
	 * nothing.
	 */
	private void addCheckMap(Integer key , Boolean flag) {
		if (!isCheckMap.containsKey(key)) {
			if (flag) {
				isCheckMap.put(key, flag);
			}
		} else {
			if (!flag) {
				isCheckMap.remove(key);
			}
		}
	}
	
	/**
	 * The adapter's own map is returned, so a caller's changes alter which rows show as checked.
	 */
	public Map<Integer , Boolean> getCheckMap(){
		return isCheckMap;
	}
	
	public WithdrawDataEntity getItemWithdraw(int position){
		// Only -1 yields null; any other out-of-range position makes List.get throw
		// IndexOutOfBoundsException.
		if(position!=-1){
			return dataSource.get(position);
		}
		return null;
	}
	
	public void clearDataSource(){
		// Ticks are cleared even when there are no rows, because their position keys would
		// otherwise apply to the next data set.
		isCheckMap.clear();
		if(dataSource.size()>0)
		{
			dataSource.clear();
			notifyDataSetChanged(); 
		}
	}
}
