/*
 * Static helpers for the app's Android services: device ID, status-bar notice, repeating broadcast
 * alarm, storage state, running-task check, self launch, screen wake and unlock, permission checks
 * and a CPU wake lock. Two permission checks exist: one asks PackageManager whether a permission
 * is granted, and the other asks AppOpsManager through reflection with an int op code. The CPU
 * wake lock is kept in one static field, so acquire and release work as a single pair across the
 * app.
 */
package com.jalvilio.sys.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.jalvilio.salemanager.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class ComUtil {
	// 权限名与操作码对照
	public static HashMap<String, Integer> permAndnum = new HashMap<String, Integer>();
	static {
		// ---------------------------------------位置服务
		permAndnum.put(Manifest.permission.ACCESS_COARSE_LOCATION.trim(), 0);// 允许程序从非GPS定位提供者那获取位置信息
		// Maps each permission name to an int code of the kind the op-based isPermissionGranted
		// takes; the table is filled once when the class loads.
		permAndnum.put(Manifest.permission.ACCESS_FINE_LOCATION.trim(), 1);// 允许程序通过GPS获取精确位置信息
		permAndnum.put(Manifest.permission.ACCESS_MOCK_LOCATION.trim(), 41);// 允许程序获取模拟定位信息 允许获取模拟地点提供用于测试。
		// ---------------------------------------摄像服务
		permAndnum.put(Manifest.permission.CAMERA.trim(), 26);// 允许程序访问摄像头进行拍照
		permAndnum.put(Manifest.permission.RECORD_AUDIO.trim(), 27);// 允许程序录制声音通过手机或耳机的麦克
		// ---------------------------------------获取外部数据服务
		permAndnum.put(Manifest.permission.WRITE_EXTERNAL_STORAGE.trim(), 60); // 允许应用程序写入外部存储，如SD卡上写人数据
		// ---------------------------------------电话服务
		permAndnum.put(Manifest.permission.CALL_PHONE.trim(), 13); // 允许程序从非系统拨打一个电话
		permAndnum.put(Manifest.permission.READ_SMS.trim(), 14); // 允许程序读取SMS短信
		permAndnum.put(Manifest.permission.RECEIVE_SMS.trim(), 16); // 允许程序监控将收到短信并记录或处理
		permAndnum.put(Manifest.permission.SEND_SMS.trim(), 20); // 允许程序发送SMS短信，这可能会导致意想不到的费用
		permAndnum.put(Manifest.permission.WAKE_LOCK.trim(), 40);// 保持CPU 运转，屏幕和键盘灯
		permAndnum.put(Manifest.permission.VIBRATE.trim(), 3); // 允许震动 控制振动器
		permAndnum.put(Manifest.permission.READ_CONTACTS.trim(), 4); // 允许程序读取用户联系人数据
		permAndnum.put(Manifest.permission.WRITE_CONTACTS.trim(), 5); // 允许程序写入但不读取用户联系人数据
		permAndnum.put(Manifest.permission.WRITE_CALL_LOG.trim(), 7); // 允许程序写（但不读）用户通话记录
		permAndnum.put(Manifest.permission.READ_CALENDAR.trim(), 8); // 允许程序从用户的日历读取的活动
		permAndnum.put(Manifest.permission.READ_PHONE_STATE.trim(), 51); // 允许通过手机访问电话的状态 允许
		permAndnum.put(Manifest.permission.WRITE_SMS.trim(), 15); // 允许程序编写SMS信息
		permAndnum.put(Manifest.permission.RECEIVE_MMS.trim(), 18); // 允许程序监视将收到MMS彩信和记录或处理
		permAndnum.put(Manifest.permission.RECEIVE_WAP_PUSH.trim(), 19); // 允许程序监控将收到WAP推送，并记录或处理
		permAndnum.put(Manifest.permission.WRITE_SETTINGS.trim(), 23); // 读取或写入系统设置 允许程序写与手机相关的设置
		permAndnum.put(Manifest.permission.SYSTEM_ALERT_WINDOW.trim(), 24); // 允许一个窗口中的应用程序中的所有其他窗口之上显示
		permAndnum.put("android.permission.ACCESS_NOTIFICATIONS".trim(), 25);
	}

	/**
	 * 获取IMEI号
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		// A null context or an exception from getDeviceId gives ""; otherwise the value comes from
		// getDeviceId and may be null.
		if (context != null) {
			// 获取系统TELEPHONE_SERVICE服务
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// 返回并当前电话的唯一标识，如果是GSM电话指IMEI，如果是CDMA电话指 MEID或者ESN
				return telephonyManager.getDeviceId();
			} catch (Exception e) {
				Globals.log("获取手机IMEI号", e, context);
			}
		}
		return "";
	}

	/**
	 * 消息通知
	 * 
	 * @param title
	 * @param text
	 * @param context
	 * @param openActivity
	 */
	public static void showNotification(String title, String text, Context context,Class<?> openActivity) {
		// 建立一个NotificationManager的引用 实际上是一个状态栏通知的引用
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notice is posted with id 1, so a new one replaces the one already shown instead of
		// stacking.
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.ic_launcher;
		// 点击通知时打开指定的Activity
		Intent openIntent = new Intent(context, openActivity);
		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses an
		// existing instance of the target and drops the activities above it.
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 PendingIntent contentIntent = PendingIntent.getActivity(context, 0,openIntent, 0);
		
		notification.setLatestEventInfo(context, title, text, contentIntent);
		
		mNotificationManager.notify(1, notification);
	}

	/**
	 * 开启周期启动服务
	 * 
	 * @param intervalMillis
	 * @param requestCode
	 * @param cls
	 * @param context
	 */
	public static void startAlarm(long intervalMillis, int requestCode,Class<?> cls, Context context) {
		// 广播接收者
		Intent intent = new Intent(context, cls);
		// Cancelling a PendingIntent with the same request code and target first means calling
		// again replaces the schedule rather than adding a second alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		try {
			am.cancel(pi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 10毫秒后首次触发，之后按intervalMillis周期触发
		am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 10, intervalMillis, pi);
	}

	/**
	 * 判断SdCard是否存在
	 * 
	 * @return
	 */
	public static boolean existsSdCard() {
		String SDState = Environment.getExternalStorageState();// 得到外存状态
		// Only MEDIA_MOUNTED gives true, so storage mounted read-only counts as absent.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断应用程序是否运行
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppRunning(Context context) {
		boolean result = false;
		String myPackage = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// 判断是否有GET_TASKS权限
		boolean isGetTask = isPermissionGranted(Manifest.permission.GET_TASKS,context);
		// Without GET_TASKS the check is skipped and the result is false even if the app is
		// running.
		if (isGetTask) {
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
			for (ActivityManager.RunningTaskInfo info : list) {
				// A task matches when either its top or its base activity belongs to this package;
				// up to 100 running tasks are scanned.
				if (myPackage.equals(info.topActivity.getPackageName())|| myPackage.equals(info.baseActivity.getPackageName())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 主动启动应用程序
	 * 
	 * @param context
	 * @param isExitSelf 启动后是否回到桌面
	 */
	public static void startApp(Context context, boolean isExitSelf) {
		// 获得APP的可启动入口
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// 获得APP的android.intent.category.LAUNCHER Activity
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// 设置重新启动这个activity
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// 启动应用
		context.startActivity(launch);
		// Starting the home screen after the launch moves the newly started app to the background.
		if (isExitSelf) {
			// 1)构造回到桌面的Intent
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			// 2)启动的时候添加上Home的categroy
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 开启主页
			context.startActivity(homeIntent);
		}
	}

	/**
	 * 获取SharedPreferences模式
	 * @return
	 */
	public static int getSharedPreferencesMode() {
		// From API 11, MODE_MULTI_PROCESS is added so that preferences opened with this mode
		// reload writes made by other processes.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE : Context.MODE_PRIVATE;
	}

	/**
	 * 唤醒,解锁
	 * 
	 * @param context
	 */
	public static void wakeUpAndUnlock(Context context) { // 解锁
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
		// Disables the keyguard through a KeyguardLock created on each call.
		kl.disableKeyguard();
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it at
		// once leaves the screen to its normal timeout.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		// 点亮屏幕
		wl.acquire();
		// 释放
		wl.release();
	}

	/**
	 * 判断是否具有指定权限
	 */
	public static boolean isPermissionGranted(String action, Context context) {
		PackageManager pkm = context.getPackageManager();// 包管理器
		// Reports only the package-level grant from PackageManager, which is a separate check from
		// the app-op state read by the other overload.
		int state = pkm.checkPermission(action, context.getPackageName());
		return PackageManager.PERMISSION_GRANTED == state;
	}

	/**
	 * 通过系统权限判断权限是否开启，需要最低版本为4.4
	 * 
	 * @param context
	 * @param op
	 * @return
	 */
	public static boolean isPermissionGranted(Context context, int op) {
		// Below API 19 this returns false without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Object object = context.getSystemService(Context.APP_OPS_SERVICE);
			Class c = object.getClass();
			try {
				Class[] cArg = new Class[3];
				cArg[0] = int.class; // 操作类型
				cArg[1] = int.class; // uid
				cArg[2] = String.class; // 包名
				Method lMethod = c.getDeclaredMethod("checkOp", cArg);
				// Calls AppOpsManager.checkOp(int, int, String) through reflection, using
				// Binder.getCallingUid(), which is this app's own uid when the call is not serving
				// a binder transaction.
				int mode = (Integer) lMethod.invoke(object, op,Binder.getCallingUid(), context.getPackageName());
				// Any mode other than MODE_ALLOWED, including ignored or default, counts as not
				// granted.
				if (mode == AppOpsManager.MODE_ALLOWED) {
					return true;
				} else {
					return false;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// Also reached after a caught reflection error; exceptions not caught above reach the
		// caller.
		return false;
	}

	/**
	 * The one CPU wake lock held by this class; null means no lock is held.
	 */
	private static PowerManager.WakeLock mWakeLock = null; 
	/**
	 * 保持CPU运转，防止锁屏后休眠
	 * @param context
	 */
	@SuppressLint("Wakelock")
	public static void acquireWakeLock(Context context) {
		// Calls made while the lock is held do nothing, so the lock is never counted twice and one
		// releaseWakeLock call frees it.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
			// 保持CPU运转，屏幕可以关闭
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "");
			if (mWakeLock != null) { 
				mWakeLock.acquire(); 
			}
		}
	}

	/**
	 * Clearing the field lets the next acquireWakeLock create and acquire a new lock.
	 */
	public static void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
