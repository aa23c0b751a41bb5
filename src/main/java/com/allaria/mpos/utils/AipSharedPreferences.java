package com.allaria.mpos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.allaria.mpos.data.entity.NewLandInfo;
import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * The card reader the merchant picked (a PAX reader, or a NewLand one), kept across runs.
 */
public class AipSharedPreferences {
	private final SharedPreferences prefs;

	private AipSharedPreferences(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("aip_device", Context.MODE_PRIVATE);
	}

	public static AipSharedPreferences getInstance(Context context) {
		return new AipSharedPreferences(context);
	}

	/** The PAX reader picked, or null when none has been. */
	public DeviceInfo getDeviceInfo() {
		String id = prefs.getString("device_identifier", null);
		if (id == null) {
			return null;
		}
		DeviceInfo info = new DeviceInfo();
		info.setIdentifier(id);
		info.setName(prefs.getString("device_name", null));
		return info;
	}

	public void setDeviceInfo(DeviceInfo info) {
		prefs.edit().putString("device_identifier", info.getIdentifier()).putString("device_name", info.getName())
				.commit();
	}

	/** The NewLand reader picked, or null when none has been. */
	public NewLandInfo getNewLandDeviceInfo() {
		String address = prefs.getString("newland_address", null);
		return address == null ? null : new NewLandInfo(prefs.getString("newland_name", null), address);
	}

	public void setNewLandDeviceInfo(NewLandInfo info) {
		prefs.edit().putString("newland_address", info.getDeviceAddress()).putString("newland_name", info.getDeviceName())
				.commit();
	}
}
