package com.jalvilio.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收极光推送的自定义消息，由UploadTask通知页面
 */
public class JPushPlugin extends BroadcastReceiver {
	public static String receivedMsg = "false";

	@Override
	public void onReceive(Context context, Intent intent) {
		receivedMsg = "true";
	}
}
