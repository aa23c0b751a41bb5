/*
 * Shows transaction records in a list, each row with a card number, a time, an amount and a type.
 * Each row also has an arrow image, which is hidden for one type label. addAll appends batches and
 * refreshes the view, and getView reuses rows through a TradeListViewHolder tag. The time is cut
 * out of the record's PID as fixed-width digits rather than parsed with a formatter.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.TradeInfoListItem;
import com.allaria.mpos.utils.TextUtil;
import com.cybelor.welnovio.R;
import com.cybelor.mpos.ui.view.holder.TradeListViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易列表 Adapter
 */
public class TradeListAdapter extends BaseAdapter {
    List<TradeInfoListItem> dataSource = new ArrayList<TradeInfoListItem>();
    private TradeListViewHolder vh = null;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat
            ("yyyy-MM-dd HH:mm:ss");
    private Context context;

  public TradeListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void addAll(List<TradeInfoListItem> data) {
        // Existing rows stay, and each batch goes after them.
        dataSource.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null.
        return position >= 0 && position < dataSource.size() ? dataSource.get
                (position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TradeInfoListItem item = (TradeInfoListItem) this.getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.trade_list_item, null);

            vh = new TradeListViewHolder();
            vh.tv_ItemTitle = (TextView) convertView
                    .findViewById(R.id.trade_list_item_title);
            vh.tv_ItemDate = (TextView) convertView
                    .findViewById(R.id.trade_list_item_date);
            vh.tv_ItemAmt = (TextView) convertView
                    .findViewById(R.id.trade_list_item_amount);
          vh.tv_ItemType= (TextView) convertView
                  .findViewById(R.id.trade_list_item_type);
          vh.iv_ItemArrow=(ImageView) convertView
                  .findViewById(R.id.imageView);
            convertView.setTag(vh);
        } else {
            vh = (TradeListViewHolder) convertView.getTag();
        }

        vh.tv_ItemTitle.setText(item.getCRDNO());


      // Reads the first 14 characters of the PID as four year digits, then two digits each for
      // month, day, hour, minute and second. These are joined as year-month-day
      // hour:minute:second. A PID shorter than 14 characters throws
      // StringIndexOutOfBoundsException, and any characters past 14 are ignored.
      String time=item.getPID();
       String year=time.substring(0,4);
       String    month=time.substring(4,6);
       String    day=time.substring(6,8);
        String hour=time.substring(8,10);
        String min=time.substring(10,12);
        String sec=time.substring(12,14);
        String dates = year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
        vh. tv_ItemDate.setText(dates);
      // The amount text comes from TextUtil.toStandardMoneyFormat, applied to getBLANCE.
      vh.tv_ItemAmt.setText(TextUtil.toStandardMoneyFormat(item.getBLANCE()));
      vh. tv_ItemType.setText(item.getTRDETYP());
        // Both branches set the arrow's visibility, so a recycled row never keeps the previous
        // row's state; only an exact match of the one label hides the arrow.
        if (item.getTRDETYP().toString().equals("微信")){
            vh.iv_ItemArrow.setVisibility(View.INVISIBLE);
        }else{
            vh.iv_ItemArrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
