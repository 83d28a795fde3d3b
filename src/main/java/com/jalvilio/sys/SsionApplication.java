/*
 * On startup the application loads the saved user info and installs SysExceptionHandler, both with
 * the application context. It then stores itself, so getInstance returns null until onCreate has
 * run.
 */
package com.jalvilio.sys;

import android.app.Application;

public class SsionApplication extends Application {
    public SsionApplication() {
	super();
    }

    private static SsionApplication instance = null;

    public static SsionApplication getInstance() {
	return instance;
    }


    @Override
    public void onCreate() {
	super.onCreate();
	// 加载数据
	UserInfo.initUserInfo(this.getApplicationContext());

	// 捕获异常
	SysExceptionHandler catchHandler = SysExceptionHandler.getInstance();
	catchHandler.init(this.getApplicationContext());

	instance = this;
    }
}
