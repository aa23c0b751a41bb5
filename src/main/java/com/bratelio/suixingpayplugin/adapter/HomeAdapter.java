/*
 * List adapter that shows an icon and a name per row from HomeItem entries. Row views are reused
 * through a holder stored in each view's tag. getView reads items through getHomeItem.
 */
package com.bratelio.suixingpayplugin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.suixingpayplugin.R;
import com.bratelio.suixingpayplugin.model.HomeItem;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
  LayoutInflater inflater;

  private List<HomeItem> items;

  @Override
  public Object getItem(int position) {
    return getHomeItem(position);
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  public HomeItem getHomeItem(int position) {
    // The index wraps with modulo. For example, position 4 with 3 items returns item 1. With a
    // non-null empty list, the modulo throws ArithmeticException.
    return items == null ? null : items.get(position % items.size());
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    HomeViewHolder holder = null;

    // The layout is inflated only for a new row. A recycled row reuses the holder kept in its tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.home_item, parent, false);
      holder = new HomeViewHolder();

      holder.iconView = (ImageView) convertView
          .findViewById(R.id.home_item_icon);
      holder.textView = (TextView) convertView
          .findViewById(R.id.home_item_text);

      convertView.setTag(holder);
    } else {
      holder = (HomeViewHolder) convertView.getTag();
    }

    HomeItem item = getHomeItem(position);
    holder.iconView.setImageResource(item.iconRes);
    holder.textView.setText(item.name);

    return convertView;
  }
}
