package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvilio.sys.SshionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test first calls start(), then drives a plugin action through call and reads its reply with
 * answer.
 */
public class SystemAndToolsTest extends AppHost {

	@Test
	public void systemActions() throws Exception {
		start();
		assertEquals("1", answer(call("SystemPlugin", "exit", "")));
		// getNextStartedActivity removes the intent it returns, so each check reads the intent
		// started by the call just before it.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals("1", answer(call("SystemPlugin", "callNum", "[\"10086\"]")));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		// callNum places the call with ACTION_CALL, not ACTION_DIAL, and the number becomes a tel:
		// URI.
		assertEquals(Intent.ACTION_CALL + " tel:10086", dial.getAction() + " " + dial.getData());
		assertEquals("1", answer(call("SystemPlugin", "sendMsg", "[\"10086\"]")));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:10086", sms.getAction() + " " + sms.getData());
		assertEquals("1.0", answer(call("SystemPlugin", "getVersion", "")));
		assertEquals("android", new JSONObject(answer(call("SystemPlugin", "getSystemPalt", ""))).getString("systemplat"));
		JSONObject urls = new JSONObject(answer(call("SystemPlugin", "getServerUrlInfo", "")));
		assertEquals(server.webUrl(), urls.getString("WEB_URL"));
		// Before any login the app reports isAppInited as the string "false".
		assertEquals("false", urls.getString("isAppInited"));
	}

	@Test
	public void toolsActions() throws Exception {
		start();
		assertEquals("1", answer(call("ToolsPlugin", "toast", "[\"已保存\"]")));
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// getNetStatus gives "0" while the network is up and "1" after network(false).
		assertEquals("0", answer(call("ToolsPlugin", "getNetStatus", "")));
		network(false);
		assertEquals("1", answer(call("ToolsPlugin", "getNetStatus", "")));
		assertEquals("1", answer(call("ToolsPlugin", "showLoading", "")));
		// dialogLoading is a static field, so the test reads the dialog without going through the
		// activity.
		assertTrue(SshionActivity.dialogLoading.isShowing());
		assertEquals("1", answer(call("ToolsPlugin", "hideLoading", "")));
		assertFalse(SshionActivity.dialogLoading.isShowing());
	}

	@Test
	public void deviceInfoReportsChangeOnlyOnce() throws Exception {
		start();
		JSONObject info = new JSONObject(answer(call("ToolsPlugin", "getMTInfor", "")));
		assertEquals("1", info.getString("isChangeMTInfo"));
		assertEquals(IMEI, info.getString("mTId"));
		assertEquals(IMEI, info.getString("IMEI1"));
		assertEquals(android.os.Build.BRAND, info.getString("brand"));
		assertEquals("15", info.getString("androidVersion"));
		// A second call with unchanged details gives "0" and leaves out brand.
		info = new JSONObject(answer(call("ToolsPlugin", "getMTInfor", "")));
		assertEquals("0", info.getString("isChangeMTInfo"));
		assertFalse(info.has("brand"));
	}
}
