/*
 * Exposes Java calls to the page loaded in a WebView. JavaScript calls call() with a plugin key,
 * an action, a JSON argument string and a callback id. The key is looked up in properties read
 * from R.raw.plugin to find a class name, and that class is created by reflection and run on the
 * handler thread. The page can also read the server address and take the last stored error URL.
 */
package com.jalvilio.sys;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvilio.salemanager.R;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.StringUtil;

import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;

/**
 * web js交互插件
 */
public class WebPlugin {
	
	static Handler mHandler = new Handler();
	public static String errorUrl = "";
	/**
	 * Starts empty, so if the raw resource fails to load, every plugin lookup returns null and
	 * calls are ignored.
	 */
	private Properties config = new Properties();
	public WebView webView = null;
	public Context context = null;
	
	public WebPlugin(Context _context, WebView _webView) {
		this.webView = _webView;
		this.context = _context;
		try {
			// 读取R.raw.plugin文件
			// Properties主要用于表示多个属性配置key是键，各项配置都用字符串表示。
			InputStream is = context.getResources().openRawResource(R.raw.plugin);
			Properties pro = new Properties();
			pro.load(is); // 从文件读取
			is.close();
			// Assigned only after the whole file loads, so a read error leaves the empty config in
			// place rather than a partial one.
			config = pro;
		} catch (Exception e) {
			Globals.log("读取插件配置文件错误", e, context);
		}
	}

	/**
	 * WebView runs JavascriptInterface methods on a background thread, so the work is posted to
	 * the handler before any plugin runs.
	 */
	@JavascriptInterface
	public void call(final String plugin, final String action, final String argstr, String callbackId) {
		final CallbackContext cc = new CallbackContext(callbackId, WebPlugin.this);
		// 通过handler在主线程中执行插件
		mHandler.post(new Runnable() // handler的线程执行队列
				{
					public void run() // 被调用的方法
					{
						try {
							//在R.raw.plugin配置中查找plugin对应的插件类名
							String pluginClass = config.getProperty(plugin);
							// An unknown key is skipped with no log and no callback. A blank
							// argument string passes null args. Each call creates a new plugin
							// instance, which needs a public no-argument constructor and must
							// implement IPluginCallee.
							if(pluginClass != null)
							{	
								
									JSONArray args = null;
									if(StringUtil.null2String(argstr).trim().length() > 0)
									{
									//参数字符串转成Json数组
										args = new JSONArray(argstr);
									}
									//通过类名实例化插件
									IPluginCallee callee = (IPluginCallee)(Class.forName(pluginClass).newInstance());
									callee.execute(action, args, cc);
							}
						} catch(Exception e)
						{
							Globals.log("调用插件call方法错误",e,WebPlugin.this.context);
						}
					}
				});
	}
	

	/**
	 * 得到web服务器地址
	 */
	@JavascriptInterface
	public String getWebUrl() {
		return Globals.WEB_URL;
	}

	/**
	 * 得到最近出错的地址
	 */
	@JavascriptInterface
	public String getErrorUrl()
	{
		// Reads and clears the value, so a second call returns "" until errorUrl is set again.
		String _errorUrl = errorUrl;
		errorUrl = "";
		return _errorUrl;
	}
}
