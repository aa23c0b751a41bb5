/*
 * Shows settlement records in a list, each row with an identifier, a date and an amount. Records
 * arrive in batches through addAll, which appends them and refreshes the view. getView reuses rows
 * through a holder tag, formats the date through DateUtil and formats the amount through TextUtil.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allaria.mpos.data.entity.SettInfoListItem;
import com.allaria.mpos.utils.DateUtil;
import com.allaria.mpos.utils.TextUtil;
import com.cybelor.welnovio.R;
import com.cybelor.mpos.ui.view.holder.SettlementListViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 结算列表
 */
public class SettlementListAdapter extends BaseAdapter {
    List<SettInfoListItem> dataSource = new ArrayList<SettInfoListItem>();
    /**
     * Holds the holder of the row bound last; getView reassigns it on every call before use.
     */
    private SettlementListViewHolder vh = null;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat
            ("yyyy-MM-dd HH:mm:ss");
    private Context context;

    public SettlementListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void addAll(List<SettInfoListItem> data) {
        // Earlier rows stay, so adding the same batch twice shows it twice.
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

        SettInfoListItem item = (SettInfoListItem) this.getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.sett_list_item, null);

            vh = new SettlementListViewHolder();
            vh.tv_ItemTitle = (TextView) convertView
                    .findViewById(R.id.sett_list_item_title);
            vh.tv_ItemDate = (TextView) convertView
                    .findViewById(R.id.sett_list_item_date);
            vh.tv_ItemAmt = (TextView) convertView
                    .findViewById(R.id.sett_list_item_num);
            convertView.setTag(vh);
        } else {
            vh = (SettlementListViewHolder) convertView.getTag();
        }

        vh.tv_ItemTitle.setText(item.getSTLID());

        // Six zeros are appended to STLDATE as a time-of-day part before DateUtil.toDateStr
        // renders the value with the yyyy-MM-dd pattern.
        vh.tv_ItemDate.setText(DateUtil.toDateStr(  item.getSTLDATE()+"000000","yyyy-MM-dd"));
        // The balance string is parsed with Double.valueOf, so a non-numeric value throws
        // NumberFormatException and a null value throws NullPointerException.
        vh.tv_ItemAmt.setText(TextUtil.toStandardMoneyFormat(Double.valueOf(item.getSTLBALENCE()).doubleValue()));

        return convertView;
    }
}
