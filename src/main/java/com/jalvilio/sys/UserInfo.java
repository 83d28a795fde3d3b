package com.jalvilio.sys;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvilio.sys.util.ComUtil;

/**
 * 当前登录用户，从userInfoSettings中加载；未登录时各项为空字符串
 */
public class UserInfo {
	private static String userid = "";
	private static String groupid = "";
	private static String unitid = "";

	/**
	 * 从ToolsPlugin.saveUserInfo保存的配置中加载用户信息
	 */
	public static void initUserInfo(Context context) {
		initUserInfo(context.getSharedPreferences("userInfoSettings", ComUtil.getSharedPreferencesMode()));
	}

	public static void initUserInfo(SharedPreferences preferences) {
		userid = preferences.getString("userid", "");
		groupid = preferences.getString("groupid", "");
		unitid = preferences.getString("unitid", "");
	}

	public static String getUserid() {
		return userid;
	}

	public static String getGroupid() {
		return groupid;
	}

	public static String getUnitid() {
		return unitid;
	}
}
