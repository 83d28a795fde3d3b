/*
 * Runs as the main activity that hosts the web page and links it to native services. onCreate
 * starts location, the upload task, terminal status monitoring, network listening, permission
 * collection and a long-connection client, then creates the shared loading dialog. Native events
 * reach the page as JavaScript calls: network changes, Back and resume go through
 * WebPlugin.trigger, or through a CallbackContext that a plugin has registered. Photo results are
 * passed to CameraPlugin. Static fields let other classes reach the current activity, the handler
 * and the dialog. onDestroy stops location, the upload task and the long connection, and
 * unregisters the network receiver.
 */
package com.jalvilio.sys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalvilio.plugin.CameraPlugin;
import com.jalvilio.plugin.LocationPlugin;
import com.jalvilio.plugin.WebEventPlugin;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.HttpUtil;
import com.jalvilio.sys.util.NetSwitchUtil;
import com.jalvilio.sys.util.StringUtil;
import com.jalvilio.sys.version.VersionManager;

import java.util.Hashtable;
import java.util.Map;

import plugins.sys.khdjc.bz.LongConClient;
import plugins.sys.khdjc.bz.MTInfoUtil;
import plugins.sys.khdjc.bz.MTPermStatu;
import plugins.sys.khdjc.bz.MoniMTStatus;

public class SshionActivity extends Activity {
    /**
     * 拍照请求requestCode
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 100;

    /**
     * Set at the end of onCreate and never cleared, so getInstance returns null before the first
     * onCreate and the last created activity after it.
     */
    private static SshionActivity instance;

    /** 获取Activity对象 */
    public static SshionActivity getInstance() {
	return instance;
    }

    public static Handler mHandler = new Handler();
    /**
     * The field is static so hideDialogLoading and showDialogLoading can be called from any class;
     * both do nothing until onCreate has created the dialog.
     */
    public static DialogLoading dialogLoading = null;// 显示loading

    // 网络状态监听
    BroadcastReceiver netStatusReceiver = null;

    // 长连接客户端，退出时停止
    LongConClient longConn = null;

    /** 隐藏loading */
    public static void hideDialogLoading() {
	if (dialogLoading != null)
	    dialogLoading.hide();
    }

    /** 显示loading */
    public static void showDialogLoading() {
	if (dialogLoading != null)
	    dialogLoading.show();
    }

    // WebView
    public WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// 创建定位服务
	LocationPlugin.initLocObj(this);

	// 启动上传任务
	UploadTask.start(this);

	// 启动终端状态监控
	MoniMTStatus.start(this);

	// 打开接收网络状态变化
	receiveNetState();

	// 启动设备权限采集
	MTPermStatu.start(this);

	// 启动长连接客户端
	longConn = new LongConClient(Globals.IP, Globals.MONI_PORT);
	longConn.start();

	// 创建dialog
	dialogLoading = new DialogLoading(this);

	instance = this;
    }

    /** 接收网络状态变化 */
    public void receiveNetState() {
	// 注册网路状态监听
	netStatusReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		// Events that arrive while webView is still null are dropped, so the page only learns the
		// state from later changes.
		if (SshionActivity.this.webView != null) {
		    if (NetSwitchUtil.isNetworkAvailable(context
			    .getApplicationContext())) {
			SshionActivity.this.webView
				.loadUrl("javascript:WebPlugin.trigger('online')");
		    } else {
			SshionActivity.this.webView
				.loadUrl("javascript:WebPlugin.trigger('offline')");
			Toast.makeText(context.getApplicationContext(),
				"网络异常，请检查", Toast.LENGTH_SHORT).show();
		    }
		}
	    }
	};
	IntentFilter filter = new IntentFilter();
	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	registerReceiver(netStatusReceiver, filter);
	// onReceive is called once by hand, with a null intent that it never reads, so the page gets
	// the current network state right away.
	netStatusReceiver.onReceive(this, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean flag = false;
	// 手机后退键事件
	if ((keyCode == KeyEvent.KEYCODE_BACK)
		&& event.getRepeatCount() == 0) {
	    if (WebEventPlugin.onKeyBackContext != null) {
		WebEventPlugin.onKeyBackContext.onlyCall("1");
	    } else if (webView != null) {
		webView.loadUrl("javascript:WebPlugin.trigger('keyBack')");
	    }
	} else {
	    flag = super.onKeyDown(keyCode, event);
	}
	return flag;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
	    final Intent data) {
	final SshionActivity activity = this;
	// The result is posted to mHandler and handled after onActivityResult returns. If the photo is
	// cancelled, removeId ends the page's waiting callback.
	mHandler.post(new Runnable() {

	    @Override
	    public void run() {
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
		    if (resultCode == Activity.RESULT_OK) {
			CameraPlugin.afterTakingPhoto(data, activity);
		    } else if (CameraPlugin.takePhotoContext != null) {
			CameraPlugin.takePhotoContext.removeId();
		    }
		}
	    }
	});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
	JPushInterface.onResume(this);
	super.onResume();
	if (WebEventPlugin.onResumeContext != null) {
	    WebEventPlugin.onResumeContext.onlyCall("1");
	}
	if (webView != null) {
	    // 向页面发送resume事件
	    webView.loadUrl("javascript:try{WebPlugin.trigger('resume')}catch(e){}");
	}
	// Returning from the camera skips the update check; the flag is then cleared so the next
	// normal resume checks again.
	if (!CameraPlugin.isRunning) {
	    new VersionManager(SshionActivity.this).checkUpdateApp();
	}
	CameraPlugin.isRunning = false;

	if (!NetSwitchUtil.isNetworkAvailable(this.getApplicationContext())) {
	    Toast.makeText(this.getApplicationContext(), "网络异常，请检查",
		    Toast.LENGTH_SHORT).show();
	} else {
	    // 只有在网络正常情况下，才上传
	    if (UserInfo.getUserid() != null && !UserInfo.getUserid().equals("")) {
		String opType = "3";
		final Map<String, String> params = new Hashtable<String, String>();
		params.put("groupId", UserInfo.getGroupid());
		params.put("userId", UserInfo.getUserid());
		params.put("mTId", MTInfoUtil.getMtid(SshionActivity.this));
		params.put("opType", opType);
		// 在后台线程中上传，不阻塞界面
		new Thread(new Runnable() {
		    public void run() {
			String rs = HttpUtil.post(Globals.WEB_URL
				+ "/app/plugins/bui/khdjc/bz.xp?doAction=uploadAppActOpen",
				params);
			// The server reply is trimmed but not used, so a failed upload goes unnoticed.
			StringUtil.null2String(rs).trim();
		    }
		}).start();
	    }
	}

	// 权限检测会访问服务器，所以不在主线程中检测：重新开始定时检测，定时器线程立即检测一次
	MTPermStatu.start(this);
    }

    @Override
    protected void onPause() {
	JPushInterface.onPause(this);
	super.onPause();
    }

    @Override
    public void onDestroy() {
	// 停止定位
	LocationPlugin.getLocObj().stopLocation();

	// 停止上传任务
	UploadTask.stop();

	// 停止长连接
	if (longConn != null) {
	    longConn.interrupt();
	}

	// 取消网络状态监听
	if (netStatusReceiver != null) {
	    unregisterReceiver(netStatusReceiver);
	}
	super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
	super.onSaveInstanceState(savedInstanceState);
    }
}
