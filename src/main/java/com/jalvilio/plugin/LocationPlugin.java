/*
 * Routes JS location actions to a single shared locator. initLocObj must have set that locator
 * before "locate" is called. Other actions report whether mock locations are allowed, and one
 * turns on automatic location by loading settings and storing a start flag.
 */
package com.jalvilio.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.jalvilio.module.location.ILocationCallback;
import com.jalvilio.module.location.LocUtil;
import com.jalvilio.module.location.SshionLocation;
import com.jalvilio.sys.CallbackContext;
import com.jalvilio.sys.IPluginCallee;
import com.jalvilio.sys.SsionApplication;
import com.jalvilio.sys.util.ComUtil;
import com.jalvilio.sys.util.Globals;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定位相关插件
 * 
 */
public class LocationPlugin implements IPluginCallee {
	public static SshionLocation locObj = null;

	@Override
	public void execute(String action, JSONArray args, final CallbackContext callbackContext) throws Exception {
		if ("locate".equals(action)) {
			// The locator's callback is adapted to the plugin callback: a result is sent as JSON
			// text, and a failure as error "1".
			locObj.locate(new ILocationCallback() {
				@Override
				public void success(JSONObject rstObj) {
					callbackContext.success(rstObj.toString());
				}

				@Override
				public void error() {
					callbackContext.error("1");
				}
			});
		} else if ("isSimulateGps".equals(action)) {
			callbackContext.success(isSimulateGps(callbackContext.getActivity()));
		} else if ("startAutoLocation".equals(action)) {
			// Settings are loaded and success is answered before start="1" is saved in the
			// "locationSettings" preferences; commit writes synchronously.
			LocUtil.loadSettings(callbackContext.getActivity());
			callbackContext.success("1");

			SharedPreferences preferences = SsionApplication.getInstance().getSharedPreferences("locationSettings", ComUtil.getSharedPreferencesMode());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("start", "1");
			editor.commit();
		}
	}

	public static void initLocObj(Context context) {
		// 先停止原来的定位，它的监听不再有人移除
		if (locObj != null) {
			locObj.stopLocation();
		}
		locObj = LocUtil.createLocObj(context);
	}

	public static SshionLocation getLocObj() {
		return locObj;
	}

	/**
	 * 判断是否模拟定位
	 * 
	 */
	public static String isSimulateGps(Context context) {
		String result = "";
		try {
			// Returns the mock-location setting as text, for example "1" or "0", or an empty
			// string if reading it fails.
			result = "" + Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		} catch (Exception e) {
			Globals.log("获取是否模拟定位", e, context);
		}
		return result;
	}
}
