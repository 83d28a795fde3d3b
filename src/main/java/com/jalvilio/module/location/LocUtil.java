package com.jalvilio.module.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.jalvilio.sys.util.ComUtil;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.HttpUtil;
import com.jalvilio.sys.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定位工具
 */
public class LocUtil {
	/** 自动定位间隔（毫秒） */
	public static final long AUTO_LOCATION_INTERVAL = 5 * 60 * 1000;

	/**
	 * 创建并初始化定位对象
	 */
	public static SshionLocation createLocObj(Context context) {
		SshionLocation locObj = new GpsLocation(context);
		locObj.initLocation();
		return locObj;
	}

	/**
	 * GPS未打开时，打开系统定位设置界面
	 */
	public static void openGPSSettings(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 通过服务器按经纬度查询地址，没有结果时返回null
	 */
	public static LocBean getAddressByGps(String jd, String wd, Context context) {
		Map<String, String> params = new Hashtable<String, String>();
		params.put("doAction", "getAddressByGps");
		params.put("jd", jd);
		params.put("wd", wd);
		String retStr = StringUtil.null2String(HttpUtil.post(Globals.WEB_URL + "/private/json/phone.xp", params)).trim();
		if (retStr.length() == 0) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(retStr);
			LocBean bean = new LocBean();
			bean.setJd(jd);
			bean.setWd(wd);
			bean.setSheng(obj.optString("sheng"));
			bean.setShi(obj.optString("shi"));
			bean.setXiqu(obj.optString("xiqu"));
			bean.setWzall(obj.optString("wzall"));
			return bean;
		} catch (Exception e) {
			Globals.log("获取地址", e, context);
			return null;
		}
	}

	/**
	 * 加载定位设置：开启自动定位定时器（请求码99，退出时取消）
	 */
	public static void loadSettings(Context context) {
		ComUtil.startAlarm(AUTO_LOCATION_INTERVAL, 99, AutoLocation.class, context);
	}
}
