/*
 * Lists discovered devices by name and address, using the same row layout as the other device
 * adapter. addDevice keeps entries unique by address, clear empties the list, and both refresh the
 * view. Selected rows are read back through getDeviceInfo, because getItem returns null.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allaria.mpos.data.entity.NewLandInfo;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.List;

public class NewLandAdapter extends BaseAdapter {

    private Context context;
    private List<NewLandInfo> deviceInfos;

    public NewLandAdapter(Context c) {
        context = c;
        deviceInfos = new ArrayList<>();
    }

    public void clear() {
        deviceInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns at the first stored entry with an equal address, so a repeated discovery leaves the
     * list unchanged; unlike the other device adapter, there is no name filter.
     */
    public void addDevice(NewLandInfo deviceInfo) {
        for (NewLandInfo devinfo : deviceInfos) {
            if (devinfo.getDeviceAddress().equals(deviceInfo.getDeviceAddress())) {
                return;
            }
        }
        deviceInfos.add(deviceInfo);
        notifyDataSetChanged();
    }

    public NewLandInfo getDeviceInfo(int position){

         // Throws IndexOutOfBoundsException for a position outside the list.
         return deviceInfos.get(position);
    }

    @Override
    public int getCount() {
        return deviceInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rebinds the name and address on both paths, so a reused row always shows the device at the
     * current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_bond_blue_listview_item, null);
            TextView tvPosName = (TextView) convertView.findViewById(R.id.tv_qpos_name);
            tvPosName.setText(deviceInfos.get(position).getDeviceName());
            TextView tvMac = (TextView) convertView.findViewById(R.id.tv_bond_status);
            tvMac.setText(deviceInfos.get(position).getDeviceAddress());
        } else {
            TextView tvPosName = (TextView) convertView.findViewById(R.id.tv_qpos_name);
            tvPosName.setText(deviceInfos.get(position).getDeviceName());
            TextView tvMac = (TextView) convertView.findViewById(R.id.tv_bond_status);
            tvMac.setText(deviceInfos.get(position).getDeviceAddress());
        }
        return convertView;
    }
}
