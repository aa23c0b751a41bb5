package com.bratelio.merchantandroidclient.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper{
	
	public static final String TAG = LocationHelper.class.getSimpleName();
	
	/**
	 * 异步获取位置信息;<br>
	 * 该方法尝试先通过系统提供的 GPS 方法获取位置信息，如果不成功，则取用网络方式来获取位置信息，此方法的效果取决与设备是否连接网络；
	 * @param context
	 * @param listener
	 */
	public static void asyncGetLocation( Context context , final LocationListener listener ){
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the cached GPS fix is read; GPS updates are never requested.
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// With a null listener this falls through and network updates are still registered.
			if (location != null && listener != null) {
				listener.onLocationChanged(location);
				return;
			}
		}

		// At most one update per 1000 ms or 100 m. Callbacks arrive on the calling thread's
		// Looper, so call this from a Looper thread such as main.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 100,
				new LocationListener() {

					Location lastKnownLocation;

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {

					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}

					@Override
					public void onLocationChanged(Location location) {
						// The first fix is always forwarded and the updates are then removed; any
						// later ones already queued are forwarded only when latitude or longitude
						// differs exactly, so repeats of the same point are dropped.
						if (lastKnownLocation == null) {
							lastKnownLocation = location;
							locationManager.removeUpdates(this);
							if (listener != null) {
								listener.onLocationChanged(location);
							}
						} else if (location != null
								&& (lastKnownLocation.getLongitude() != location
										.getLongitude() || lastKnownLocation
										.getLatitude() != location.getLatitude())) {
							lastKnownLocation = location;
							if (listener != null) {
								listener.onLocationChanged(location);
							}
						}
					}
				});
	}
}
