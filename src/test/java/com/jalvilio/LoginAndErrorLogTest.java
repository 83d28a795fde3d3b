package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvilio.sys.SsionApplication;
import com.jalvilio.sys.UserInfo;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.HttpUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class LoginAndErrorLogTest extends AppHost {

	@Test
	public void loginIsSavedAndSurvivesRestart() throws Exception {
		start();
		// 页面把账号密码提交给服务器，再把返回的用户交给 ToolsPlugin
		Map<String, String> params = new Hashtable<String, String>();
		params.put("doAction", "login");
		params.put("loginno", "lisi");
		params.put("loginpwd", "654321");
		// The test posts to the stub server just as the login page would, and hands its answer to
		// the plugin.
		String user = HttpUtil.post(Globals.WEB_URL + "/private/json/phone.xp", params);
		String reply = call("ToolsPlugin", "saveUserInfo", "[" + user + "]");
		assertTrue(reply, reply.startsWith("javascript:WebPlugin.callback('success'") && reply.contains("U0002"));
		assertEquals("U0002", UserInfo.getUserid());
		assertEquals("G002", UserInfo.getGroupid());
		assertEquals("UN02", UserInfo.getUnitid());
		// Only the returned user is kept; the password is never stored in the preferences.
		assertFalse(app.getSharedPreferences("userInfoSettings", 0).contains("loginpwd"));

		// Loading from empty preferences clears the user in memory. onCreate must reload it from
		// what was saved.
		UserInfo.initUserInfo(app.getSharedPreferences("nobody", 0));
		assertEquals("", UserInfo.getUserid());
		((SsionApplication) app).onCreate();
		assertEquals("U0002", UserInfo.getUserid());
	}

	@Test
	public void errorLogIsUploadedThenRemoved() throws Exception {
		start();
		login();
		// The quote and newline must reach the server unchanged.
		Globals.log("测试模块", "出错了'\n第二行", app);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return rows("t_app_errorlog") == 0;
			}
		}, 5000));
		List<Map<String, String>> uploads = server.received("uploadErrorLog");
		assertEquals(1, uploads.size());
		assertEquals("测试模块", uploads.get(0).get("modename"));
		assertEquals("出错了'\n第二行", uploads.get(0).get("logcontent"));
		assertEquals("U0001", uploads.get(0).get("userid"));
	}

	@Test
	public void errorLogStaysWhileServerFails() throws Exception {
		// Nothing listens on port 1 locally, so every upload fails. The log entry is written
		// before the app starts.
		Globals.WEB_URL = "http://127.0.0.1:1/TCL";
		Globals.log("测试模块", "出错了", app);
		start();
		// The 1.5 s give the upload attempts time to fail, and the row must survive them.
		runFor(1500);
		assertEquals(1, rows("t_app_errorlog"));
	}

	@Test
	public void uncaughtExceptionIsLogged() throws Exception {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("后台线程崩溃");
			}
		});
		// The uncaught exception is handled on that thread before it ends, so after join the row
		// is already written.
		thread.start();
		thread.join();
		assertEquals(1, rows("t_app_errorlog"));
	}
}
