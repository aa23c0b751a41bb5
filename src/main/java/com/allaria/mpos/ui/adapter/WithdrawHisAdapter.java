/*
 * Lists withdrawal history records. Callers append entities with addItemMap, and getView fills
 * each reused row with the journal number, formatted time, displayed amount and a review-status
 * label. It uses the same row layout as the checkbox adapter but keeps no check state.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.WithdrawHistEntity;
import com.allaria.mpos.utils.TextUtil;
import com.cybelor.welnovio.R;
import com.cybelor.mpos.ui.view.holder.TradeListViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WithdrawHisAdapter extends BaseAdapter {
	
	List<WithdrawHistEntity>  dataSource = new ArrayList<WithdrawHistEntity>();
	private Context				context;
	private TradeListViewHolder vh=null;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public WithdrawHisAdapter(Context context) {
		this.context = context;
	}
	
	public void addItemMap(WithdrawHistEntity map){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final WithdrawHistEntity item = (WithdrawHistEntity) getItem(position);
		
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
		
		vh.tv_ItemTitle.setText(item.getJRN_NO());
		setDate(vh.tv_ItemDate,item.getAC_TM());
		// The fee is subtracted only for non-buy records that have a non-empty fee. For example,
		// TXN_AMT "50" with FEE_AMT "2" shows 48, while the same record flagged as a buy shows 50.
		if(item.getISBUY() || item.getFEE_AMT() == null || item.getFEE_AMT().equals("")){
			vh.tv_ItemAmt.setText(TextUtil.toStandardMoneyFormat(Double.parseDouble(item.getTXN_AMT())));
		}else{
			vh.tv_ItemAmt.setText(TextUtil.toStandardMoneyFormat(Double.parseDouble(item.getTXN_AMT())-Double.parseDouble(item.getFEE_AMT())));
		}
		vh.tv_ItemType.setText(verifyState(item.getAC_TX_STS()));
			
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
			// Input shorter than 14 characters, or null, throws and is shown unchanged by the
			// catch.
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
	
	public WithdrawHistEntity getItemWithdraw(int position){
		// Only -1 yields null; other out-of-range positions throw from List.get.
		if(position!=-1){
			return dataSource.get(position);
		}
		return null;
	}
	
	public void clearDataSource(){
		// The list is notified only when rows were actually removed.
		if((dataSource!=null)&&(dataSource.size()>0))
		{
			dataSource.clear();
			notifyDataSetChanged(); 
		}
	}
	
	/**
	 * TextUtils.equals treats null as unequal to each code, so null and any unlisted value get the
	 * unknown-status label.
	 */
	private String verifyState(String num){
		if(TextUtils.equals("0", num)){//审核通过
			return "审核通过";
		}else if(TextUtils.equals("1", num)){//未复核
			return "未复核";
		}else if(TextUtils.equals("2", num)){//拒绝
			return "拒绝";
		}
		return "未知状态";	
	}
}
