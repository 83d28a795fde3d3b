/*
 * Receives a broadcast, launches the app's launcher activity when isAppRunning reports it is not
 * running, and then reloads the location settings; any exception is printed and dropped.
 */
package com.jalvilio.sys.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvilio.module.location.LocUtil;
import com.jalvilio.sys.util.ComUtil;

/**
 * 启动应用程序广播接收者
 */
public class StartAppReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent){
		try{
			 //如果程序未运行，则启动起来
			 if(!ComUtil.isAppRunning(context)){
				 // Passing true sends the user back to the home screen right after the launch.
				 ComUtil.startApp(context, true);
			 }
			 //应用启动后，加载各项定位设置参数
			 LocUtil.loadSettings(context);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
