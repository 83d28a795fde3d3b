package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalvilio.sys.CallbackContext;
import com.jalvilio.sys.SshionWebChromeClient;

import org.json.JSONArray;
import org.junit.Test;

public class BridgeTest extends AppHost {

	@Test
	public void startOpensLoginPageWithBridge() throws Exception {
		start();
		// The page is opened with autoLogin=false on start.
		assertEquals("file:///android_asset/page/sys/login.html?autoLogin=false", sent().get(0));
		assertEquals(server.webUrl(), bridge().getWebUrl());
		assertTrue(shadowOf(activity.webView).getWebChromeClient() instanceof SshionWebChromeClient);
		assertTrue(sent().contains("javascript:try{WebPlugin.trigger('resume')}catch(e){}"));
	}

	@Test
	public void callReachesNamedPluginAndAnswerStaysInsideString() throws Exception {
		start();
		// The username holds quotes and one backslash. That backslash is two in the JSON text and
		// four in the reply, and each quote gains one backslash.
		String args = "[{\"groupid\":\"G001\",\"unitid\":\"\",\"loginno\":\"o'neil\",\"userid\":\"U9\",\"username\":\"O'Neil \\\\ 'x'\","
				+ "\"loginpwd\":\"\",\"simno\":\"\",\"imeino\":\"\",\"identtype\":\"\"}]";
		String reply = call("ToolsPlugin", "saveUserInfo", args);
		assertTrue(reply, reply.startsWith("javascript:WebPlugin.callback('success', '" + lastId + "', '"));
		assertTrue(reply, reply.contains("O\\'Neil \\\\\\\\ \\'x\\'"));
		assertEquals(new JSONArray(args).toString(), answer(reply));
		// An unknown plugin sends nothing back.
		assertNull(call("NoSuchPlugin", "any", "[]"));

		// 多行的异常信息
		new CallbackContext("cb0", bridge()).error("第一行\r\n第二行");
		// CR and LF are escaped as \r and \n, so the javascript: URL stays on one line.
		assertEquals("javascript:WebPlugin.callback('error', 'cb0', '第一行\\r\\n第二行')", reply("cb0"));
	}

	@Test
	public void failedLoadWithQueryIsPostedAgain() throws Exception {
		start();
		String url = server.webUrl() + "/page.xp?doAction=list&id=7";
		// A failed URL with a query string is sent again as a POST of that query to the bare path.
		shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "net::ERR", url);
		assertTrue(sent().contains("POST " + server.webUrl() + "/page.xp doAction=list&id=7"));
		// The error URL is handed out once, then reads as empty.
		assertEquals(url, bridge().getErrorUrl());
		assertEquals("", bridge().getErrorUrl());

		shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "net::ERR", server.webUrl() + "/a.html");
		// After both failures, t_app_errorlog holds a single row.
		assertEquals(1, rows("t_app_errorlog"));
	}
}
