package com.jalvilio.module.location;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * 坐标转换：GPS(WGS-84) 转 高德(GCJ-02)，GPS 转 百度(BD-09)
 */
public class GpsConvertorUtil {
	public static final int TYPE_GPS = 1;
	public static final int TYPE_GCJ = 2;
	public static final int TYPE_BAIDU = 3;

	private static final double A = 6378245.0;// 克拉索夫斯基椭球长半轴
	private static final double EE = 0.00669342162296594323;// 偏心率平方
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 坐标转换，返回{经度, 纬度}
	 */
	public static String[] changeXY(String jd, String wd, int from, int to, Context context) {
		double lng = Double.parseDouble(jd);
		double lat = Double.parseDouble(wd);
		double[] result = new double[] { lng, lat };
		if (from == TYPE_GPS && (to == TYPE_GCJ || to == TYPE_BAIDU)) {
			result = wgs2gcj(lng, lat);
			if (to == TYPE_BAIDU) {
				result = gcj2bd(result[0], result[1]);
			}
		}
		DecimalFormat df = new DecimalFormat("0.000000");
		return new String[] { df.format(result[0]), df.format(result[1]) };
	}

	private static double[] wgs2gcj(double lng, double lat) {
		// 中国境外不偏移
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lng, lat };
		}
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lng + dLng, lat + dLat };
	}

	private static double[] gcj2bd(double lng, double lat) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new double[] { z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006 };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
