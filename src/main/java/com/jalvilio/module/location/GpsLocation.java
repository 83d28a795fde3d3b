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
		JSONObject res = getGpsLocation();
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
