/*
 * Holds devices found during a scan so a list can show each one's name and identifier. addDevice
 * drops a device whose identifier is already stored, and also any device whose name lacks a fixed
 * prefix. clear empties the list, and both methods refresh the view. Selected rows are read back
 * through getDeviceInfo, since getItem returns null.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.List;

public class MyBluetoothAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceInfo> deviceInfos;

    public MyBluetoothAdapter(Context c) {
        context = c;
        deviceInfos = new ArrayList<>();
    }

    public void clear() {
        deviceInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Checks every stored entry for a matching identifier, and any match blocks the add. A device
     * whose identifier is already present, or whose name lacks the prefix, leaves both the list
     * and the display unchanged.
     */
    public void addDevice(DeviceInfo deviceInfo) {
        boolean flag = false;
        for (DeviceInfo devinfo : deviceInfos) {
            if (devinfo.getIdentifier().equals(deviceInfo.getIdentifier())) {
                flag = true;
            }
        }
        if (!flag && deviceInfo.getName().startsWith("PAX")) {
            deviceInfos.add(deviceInfo);
            notifyDataSetChanged();
        }
    }

    public DeviceInfo getDeviceInfo(int position){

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
     * Both branches bind the name and the identifier; they differ only in whether a row is
     * inflated first. No holder is kept, so the views are looked up on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_bond_blue_listview_item, null);
            TextView tvPosName = (TextView) convertView.findViewById(R.id.tv_qpos_name);
            tvPosName.setText(deviceInfos.get(position).getName());
            TextView tvMac = (TextView) convertView.findViewById(R.id.tv_bond_status);
            tvMac.setText(deviceInfos.get(position).getIdentifier());
        } else {
            TextView tvPosName = (TextView) convertView.findViewById(R.id.tv_qpos_name);
            tvPosName.setText(deviceInfos.get(position).getName());
            TextView tvMac = (TextView) convertView.findViewById(R.id.tv_bond_status);
            tvMac.setText(deviceInfos.get(position).getIdentifier());
        }
        return convertView;
    }
}
