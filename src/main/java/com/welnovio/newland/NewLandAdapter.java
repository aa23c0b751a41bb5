/*
 * Backs a list of Bluetooth devices with an in-memory list kept in insertion order. addItem
 * appends an entry and notifies observers so the list redraws. getView inflates the
 * bluetooth_device layout only when no recycled view is given, then fills in the name and address.
 */
package com.welnovio.newland;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NewLandAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothDeviceItem> items;
    public NewLandAdapter(Context context){
        this.context=context;
        items=new ArrayList<BluetoothDeviceItem>();
    }
    /**
     * Duplicates are not filtered; each call appends one entry and triggers a redraw.
     */
    public void addItem(BluetoothDeviceItem item){
        items.add(item);
        notifyDataSetChanged();
    }
    /**
     * Positions follow insertion order, and an out-of-range position throws from List.get.
     */
    public BluetoothDeviceItem getDeviceAt(int position){
        return items.get(position);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Both branches bind the name and address, so a recycled view is refreshed for its new
        // position; only a null view is inflated first.
        if(view==null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bluetooth_device, null);
            TextView tv = (TextView) view.findViewById(R.id.name);
            tv.setText(items.get(i).getName());
            tv = (TextView) view.findViewById(R.id.address);
            tv.setText(items.get(i).getAddress());
        }else{
            TextView tv = (TextView) view.findViewById(R.id.name);
            tv.setText(items.get(i).getName());
            tv = (TextView) view.findViewById(R.id.address);
            tv.setText(items.get(i).getAddress());
        }
        return view;
    }

}
