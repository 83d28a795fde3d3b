package com.jalvilio.sys;

import android.content.Context;

import com.jalvilio.sys.util.Globals;

/**
 * 未捕获异常处理：写入错误日志（由UploadTask上传），再交给原来的处理器
 */
public class SysExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static SysExceptionHandler instance = new SysExceptionHandler();
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	private Context context = null;

	public static SysExceptionHandler getInstance() {
		return instance;
	}

	public void init(Context _context) {
		context = _context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不把自己当作原来的处理器
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Globals.log("未捕获异常", ex, context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
