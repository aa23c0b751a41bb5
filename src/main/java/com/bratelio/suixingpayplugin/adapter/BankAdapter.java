/*
 * List adapter that shows one bank name per row by reading items through getBankItem. Each row's
 * layout is inflated once and reused through a holder stored in the view's tag.
 */
package com.bratelio.suixingpayplugin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratelio.suixingpayplugin.R;
import com.bratelio.suixingpayplugin.model.BankItem;

import java.util.List;

public class BankAdapter extends BaseAdapter {
  LayoutInflater inflater;

  private List<BankItem> items;

  @Override
  public Object getItem(int position) {
    return getBankItem(position);
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  public BankItem getBankItem(int position) {
    // The index wraps with modulo. For example, position 5 with 3 items gives item 2. An empty
    // list makes the modulo throw ArithmeticException.
    return items == null ? null : items.get(position % items.size());
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    BankViewHolder holder = null;

    // New rows inflate the layout and store their holder. Recycled rows take back the stored
    // holder, which skips repeated findViewById calls.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.banklist_item, parent, false);
      holder = new BankViewHolder();
      holder.textView = (TextView) convertView
          .findViewById(R.id.banklist_item_text_view);
      convertView.setTag(holder);
    } else {
      holder = (BankViewHolder) convertView.getTag();
    }

    BankItem item = getBankItem(position);

    holder.textView.setText(item.name);

    return convertView;
  }
}
