package com.jalvilio;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.jalvilio.salemanager.R;
import com.jalvilio.sys.SshionActivity;
import com.jalvilio.sys.SshionWebChromeClient;
import com.jalvilio.sys.SshionWebViewClient;
import com.jalvilio.sys.WebPlugin;
import com.jalvilio.sys.util.Globals;

@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
public class MainActivity extends SshionActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// initWebView must run before loadUrl because it assigns webView and installs the clients
		// and the script bridge that the login page depends on.
		initWebView();
		webView.loadUrl("file:///android_asset/page/sys/login.html?autoLogin=false");
		
		// 极光推送
		try{
			// Throwable is caught so that a push setup failure, including a linkage error, is only
			// logged and does not abort onCreate after the login page has started loading.
			JPushInterface.setDebugMode(true);
	        JPushInterface.init(getApplicationContext());
		}catch (Throwable e) {
			Globals.log("初始化极光推送", e, getApplicationContext());
		}
	}
	
	/** 初始化web视图 */
	public void initWebView(){
		webView = findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);//开启 Viewport标签
		settings.setLoadWithOverviewMode(true);//加载页面自适应屏幕大小
		settings.setAllowFileAccess(true); // 设置允许访问文件数据
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// This setter exists only from API 16 on, hence the version guard.
			settings.setAllowUniversalAccessFromFileURLs(true);
		}
		settings.setBuiltInZoomControls(false); // 设置缩放控件
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);//js可以开打新的窗口
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		settings.setDomStorageEnabled(true);//开启dom storage API 功能
		// The web databases and the geolocation data share this private directory. The application
		// cache below uses a separate one, named "database".
		String databasePath = getDir("databases", MODE_PRIVATE).getPath(); 
		settings.setDatabasePath(databasePath);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationDatabasePath(databasePath);
		settings.setGeolocationEnabled(true);
		// 5 * 1024 * 1024 = 5,242,880 bytes.
		settings.setAppCacheMaxSize(5 * 1024 * 1024);
		
		// 应用缓存
		String pathToCache = getApplicationContext().getDir( "database", MODE_PRIVATE ).getPath();
		settings.setAppCachePath( pathToCache );
		settings.setAppCacheEnabled(true);
		
		webView.setWebChromeClient(new SshionWebChromeClient());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Remote debugging of web content is on only when the installed build carries the
			// debuggable flag.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); //远程调试，仅调试版开启
		}
		webView.setWebViewClient(new SshionWebViewClient(webView));
		// Page scripts reach the plugin under this exact name, so renaming it breaks every page
		// that calls it.
		webView.addJavascriptInterface(new WebPlugin(this, webView), "_JavaWebPlugin");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	
}
