/*
 * Shows goods in a list, each row with a name, a description, an image and a price block. The list
 * passed to the constructor becomes the backing list, so addItemMap appends to the caller's own
 * list and then refreshes. getView caches the row widgets and the price view's starting colour in
 * a ViewHolder tag. It then picks one of two price layouts for each row, depending on whether
 * getPrice is empty.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allaria.mpos.data.entity.GoodsEntity;
import net.tsz.afinal.FinalBitmap;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private List<GoodsEntity> list = new ArrayList<GoodsEntity>();
    private Context context;
    private FinalBitmap finalBitmap;

    private LayoutInflater inflater;

    public GoodsAdapter(Context context, List<GoodsEntity> list) {
        // Stores the caller's list reference rather than a copy, so changes made on either side
        // appear here after notifyDataSetChanged.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        finalBitmap = new FinalBitmap(context);
    }

    public void addItemMap(GoodsEntity data) {
        this.list.add(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.goodsitem, null);
            // 获取到布局控件的实例
            holder.good_name = (TextView) convertView
                    .findViewById(R.id.goods_name2);
            holder.goods_describe = (TextView) convertView
                    .findViewById(R.id.goods_describe2);
            holder.goods_price = (TextView) convertView
                    .findViewById(R.id.goods_price2);
            holder.old_price = (TextView) convertView
                    .findViewById(R.id.textView1);
            holder.goods_image = (ImageView) convertView
                    .findViewById(R.id.goods_image2);
            // Captured once for each inflated row, so the priced layout can restore the layout's
            // own colour after the other branch has turned the text red.
            holder.default_color = holder.goods_price.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        boolean isMT = list.get(position).getPrice() == ""
                ||  (list.get(position).getPrice() != null ? false : true) ||  list.get(position).getPrice().equals("");
        // Rows with no price show the recommended price as the main price, in red and not struck
        // through, and hide the second line. The strike flag is cleared because a recycled row may
        // still carry it.
        if (TextUtils.isEmpty(list.get(position).getPrice())|isMT) {
            holder.goods_price.setText("￥" + list.get(position).getOld_price()
                    + "元");
            holder.goods_price.setTextColor(Color.RED);
            holder.old_price.setVisibility(View.GONE);
            holder.goods_price.setPaintFlags(holder.goods_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            // Rows with a price show it as the original price, struck through and in the default
            // colour, and reveal the second line, which holds the recommended price.
            holder.goods_price.setText("原价￥"+list.get(position).getPrice()+"元");
            Log.e("原价"+position,"的价格等于: "+list.get(position).getPrice()+"元");
            holder.goods_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.goods_price.setTextColor(holder.default_color);
            holder.old_price.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(list.get(position).getGoods_image().toString(),holder.goods_image);
        holder.good_name.setText(list.get(position).getGoods_name());
        holder.goods_describe.setText(list.get(position).getDescribe());
        // Set in both branches, but visible only in the priced layout.
        holder.old_price.setText("老客户推荐价:" + list.get(position).getOld_price()
                + "元");

        return convertView;
    }

    public class ViewHolder {
        private TextView good_name;
        private TextView goods_describe;
        private TextView goods_price;
        private TextView old_price;
        private ImageView goods_image;
        private ColorStateList default_color;
    }

}
