package com.jalvilio.module.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvilio.plugin.LocationPlugin;
import com.jalvilio.sys.UserInfo;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.HttpUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自动定位：定时器触发时，为已登录用户定位并上传位置
 */
public class AutoLocation extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 未登录不定位
		if (UserInfo.getUserid().equals("")) {
			return;
		}
		SshionLocation locObj = LocationPlugin.getLocObj();
		if (locObj == null) {
			LocationPlugin.initLocObj(context.getApplicationContext());
			locObj = LocationPlugin.getLocObj();
		}
		locObj.locate(new ILocationCallback() {
			@Override
			public void success(JSONObject rstObj) {
				Map<String, String> params = new Hashtable<String, String>();
				Iterator<String> keys = rstObj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					params.put(key, rstObj.optString(key));
				}
				params.put("userid", UserInfo.getUserid());
				params.put("groupid", UserInfo.getGroupid());
				params.put("unitid", UserInfo.getUnitid());
				params.put("doAction", "uploadLocation");
				HttpUtil.post(Globals.WEB_URL + "/private/json/phone.xp", params);
			}

			@Override
			public void error() {
			}
		});
	}
}
