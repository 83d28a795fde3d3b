package com.jalvilio.module.location;

import android.content.Context;

import org.json.JSONObject;

/**
 * GPS定位
 */
public class GpsLocation extends SshionLocation {

	public GpsLocation(Context _context) {
		super(_context);
	}

	@Override
	public void initLocation() {
		initGpsLocation();
	}

	@Override
	public void locate(ILocationCallback _callback) {
		callback = _callback;
		// 没有定位权限时locationManager为空，视为定位失败
		JSONObject res = locationManager == null ? null : getGpsLocation();
		if (res != null) {
			callback.success(res);
		} else {
			callback.error();
		}
	}

	@Override
	public void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
}
