/*
 * Defines the base class that concrete locators extend through initLocation, locate and
 * stopLocation, and supplies a shared GPS path for them. initGpsLocation must run first: it
 * registers the listener and stores the LocationManager that getGpsLocation later reads.
 * getGpsLocation takes the provider's last known GPS fix rather than values from the listener,
 * rejects unusable fixes, and passes the raw longitude and latitude to getLocObjByXY.
 * getLocObjByXY converts them to Baidu and GCJ coordinates, looks up the address, and builds the
 * JSON result.
 */
package com.jalvilio.module.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalvilio.sys.util.ComUtil;
import com.jalvilio.sys.util.DateT;
import com.jalvilio.sys.util.DateUtil;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 定位基类
 */
public abstract class SshionLocation {

	public Context context = null;
	ILocationCallback callback = null;
	LocationManager locationManager = null;
	DecimalFormat df = new DecimalFormat("0.000000");

	/**
	 * The listener ignores incoming fixes; its only action is reopening the GPS settings when the
	 * provider is disabled.
	 */
	protected final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			LocUtil.openGPSSettings(context);
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	public SshionLocation(android.content.Context _context) {
		context = _context;
	}

	/**
	 * 初始化定位
	 */
	public abstract void initLocation();

	/**
	 * 定位的方法
	 */
	public abstract void locate(ILocationCallback _callback);

	/**
	 * 停止定位的方法
	 */
	public abstract void stopLocation();

	/**
	 * GPS定位的初始化
	 */
	public void initGpsLocation() {
		// Location updates are registered only when both coarse and fine permission are granted;
		// if either is missing, locationManager stays unset.
		LocUtil.openGPSSettings(context);
		boolean islocPhonePerm1 = ComUtil.isPermissionGranted(
				Manifest.permission.ACCESS_COARSE_LOCATION, context);
		boolean islocPhonePerm2 = ComUtil.isPermissionGranted(
				Manifest.permission.ACCESS_FINE_LOCATION, context);
		if (islocPhonePerm1 && islocPhonePerm2) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// The GPS provider is asked for updates at most every 5000 ms and only after a move of
			// at least 50 m.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 5000, 50, locationListener);
		}
	}

	/**
	 * GPS定位的方法
	 */
	public JSONObject getGpsLocation() {
		LocUtil.openGPSSettings(context);
		// Without location permission initGpsLocation leaves locationManager null: no fix.
		if (locationManager == null) {
			return null;
		}
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null) {
			return null;
		}
		// A longitude that rounds to zero at six decimals is treated as no fix, so a placeholder
		// reading is not reported as a real position.
		if ("0.000000".equals(df.format(location.getLongitude()))) {
			return null;
		}
		// Fixes more than five minutes (300000 ms) away from now are dropped in either direction;
		// for example, a fix taken 6 minutes ago gives 360000, which is at least 300000, so the
		// method returns null.
		if (Math.abs(DateT.getCurrentTimestamp().getTime()
				- location.getTime()) >= (5 * 60 * 1000)) {
			return null;
		}
		try {
			JSONObject res = getLocObjByXY(location.getLongitude() + "",
					location.getLatitude() + "");
			if (res == null) {
				return null;
			}
			// These marker fields are added only on the GPS path, on top of the address object
			// built by getLocObjByXY.
			res.put("dwlx", "1");
			res.put("dwtype", "GPS");
			res.put("bj", "");
			return res;
		} catch (Exception e) {
			Globals.log("GPS定位错误", e, context);
		}
		return null;
	}

	/**
	 * 通过经纬度获取地址
	 */
	public JSONObject getLocObjByXY(String jd, String wd) throws Exception {
		JSONObject obj = new JSONObject();
		// GPS转百度坐标
		String[] bdLoc = GpsConvertorUtil.changeXY(jd, wd,
				GpsConvertorUtil.TYPE_GPS, GpsConvertorUtil.TYPE_BAIDU,
				context);
		LocBean bean = LocUtil.getAddressByGps(bdLoc[0], bdLoc[1], context);

		if (bean == null) {
			return null;
		} else {
			// GPS转高德坐标
			String[] gcjjwd = GpsConvertorUtil.changeXY(jd, wd,
					GpsConvertorUtil.TYPE_GPS, GpsConvertorUtil.TYPE_GCJ,
					context);
			bean.setJd(gcjjwd[0]);
			bean.setWd(gcjjwd[1]);

			// A blank GCJ longitude yields null, just like a failed address lookup, so callers get
			// either a full object or nothing.
			if (bean.getJd() != null && !bean.getJd().trim().equals("")) {
				obj.put("bdjd", bdLoc[0]);// 百度纠偏经度
				obj.put("bdwd", bdLoc[1]);// 百度纠偏纬度
				obj.put("bzjd", jd);// GPS原始经度
				obj.put("bzwd", wd);// GPS原始纬度
				obj.put("jd", bean.getJd());// 高德纠偏经度
				obj.put("wd", bean.getWd());// 高德纠偏纬度
				obj.put("sheng", StringUtil.null2String(bean.getSheng()));
				obj.put("shi", StringUtil.null2String(bean.getShi()));
				obj.put("qx", StringUtil.null2String(bean.getXiqu()));
				obj.put("dz", StringUtil.null2String(bean.getWzall()));
				// dwsj is the time this object is built, not the time the fix was taken.
				obj.put("dwsj",
						DateUtil.date2str(new Date()));
				obj.put("imei", ComUtil.getIMEI(context));
				return obj;

			} else {
				return null;
			}
		}
	}

}
