/*
 * List adapter for found devices, showing each device's name and identifier. addDevice appends to
 * a list that starts empty and refreshes the list view. getDevice gives callers the entry for a
 * tapped position.
 */
package com.bratelio.suixingpayplugin.linkpos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.suixingpayplugin.R;

import java.util.ArrayList;
import java.util.List;

public class MyBluetoothAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceInfo> devices;

	public MyBluetoothAdapter(Context context) {
		this.context = context;
		this.devices = new ArrayList<DeviceInfo>();
	}

	/**
	 * Duplicates are not checked, so adding the same device twice shows two rows.
	 */
	public void addDevice(DeviceInfo device) {
		this.devices.add(device);
		notifyDataSetChanged();
	}

	public DeviceInfo getDevice(int position) {
		return this.devices.get(position);
	}

	@Override
	public int getCount() {
		return this.devices.size();
	}

	@Override
	public Object getItem(int position) {
		// This always returns null, so callers must use getDevice to reach an entry.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both branches bind name and identifier, so a recycled view always shows the current
		// position's device. Only a new row is inflated.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated without a parent, so the row's root layout params from the
			// XML are not applied.
			convertView = inflater.inflate(R.layout.device, null);
			TextView deviceName = (TextView) convertView.findViewById(R.id.device_name);
			deviceName.setText(devices.get(position).getName());
			TextView deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
			deviceAddress.setText(devices.get(position).getIdentifier());
		} else {
			TextView deviceName = (TextView) convertView.findViewById(R.id.device_name);
			deviceName.setText(devices.get(position).getName());
			TextView deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
			deviceAddress.setText(devices.get(position).getIdentifier());
		}
		return convertView;
	}

}
