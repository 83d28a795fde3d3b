package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;

import com.jalvilio.sys.util.Globals;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import plugins.sys.khdjc.bz.MTPermStatu;
import plugins.sys.khdjc.bz.MoniMTStatus;

public class MonitoringTest extends AppHost {
	/**
	 * Permission entries as the stub server lists them, with fields joined by '&'.
	 */
	private static final String CONTACTS = "android.permission.READ_CONTACTS&4&通讯录&读取客户电话&P03";
	private static final String CAMERA = "android.permission.CAMERA&26&拍照&拍摄门店照片&P01";

	private void uploads(final String action, final int count) throws Exception {
		assertTrue(action, until(new Callable<Boolean>() {
			public Boolean call() {
				return server.received(action).size() == count;
			}
		}, 5000));
		// After the count is reached, another 300 ms must pass with no extra upload, so duplicates
		// fail the check.
		runFor(300);
		assertEquals(action, count, server.received(action).size());
	}

	private void camera(boolean granted) {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			// endsWith(".CAMERA") matches both the real name and "revoked.CAMERA", so the entry
			// can be toggled any number of times.
			if (info.requestedPermissions[i].endsWith(".CAMERA")) {
				info.requestedPermissions[i] = granted ? Manifest.permission.CAMERA : "revoked.CAMERA";
			}
		}
	}

	/** Uploads the status, then stores it offline as pending; returns after a second so the next gatherTime differs. */
	private void statusUploadedThenStoredOffline() throws Exception {
		start();
		login();
		MoniMTStatus.start(activity);
		uploads("uploadMTDeviceStatus", 1);
		Map<String, String> status = server.received("uploadMTDeviceStatus").get(0);
		// netStatus is 1 while Wi-Fi is up.
		assertEquals("G001 U0001 1 " + IMEI, status.get("groupId") + " " + status.get("userId") + " " + status.get("netStatus") + " " + status.get("mTId"));
		MoniMTStatus.start(activity);
		// Starting again with nothing changed uploads nothing new.
		uploads("uploadMTDeviceStatus", 1);

		network(false);
		MoniMTStatus.start(activity);
		// Offline, the status is stored with isUpload=0 and netStatus '0', and not sent.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return rows("t_CMoni_MTDeviceStatus where isUpload=0 and netStatus='0'") == 1;
			}
		}, 5000));
		uploads("uploadMTDeviceStatus", 1);
		runFor(1000);
	}

	@Test
	public void deviceStatusIsUploadedOnceThenOnChangeAndKeptPendingOffline() throws Exception {
		statusUploadedThenStoredOffline();
		network(true);
		MoniMTStatus.start(activity);
		// Once back online, the stored offline status is sent first.
		uploads("uploadMTDeviceStatus", 2);
		assertEquals("0", server.received("uploadMTDeviceStatus").get(1).get("netStatus"));
		// 断网时的状态已上传，当前状态在下次检测时上传
		MoniMTStatus.start(activity);
		uploads("uploadMTDeviceStatus", 3);
		assertEquals("1", server.received("uploadMTDeviceStatus").get(2).get("netStatus"));
		// After both uploads, exactly one row is marked uploaded.
		assertEquals(1, rows("t_CMoni_MTDeviceStatus where isUpload=1"));
	}

	@Test
	public void statusUploadFailingAfterOfflineIsRetriedByOneThread() throws Exception {
		statusUploadedThenStoredOffline();
		// 网络恢复时GPS已关闭，服务器不可用
		network(true);
		// GPS is switched off and the server is unreachable, so the next status differs and cannot
		// be sent.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Globals.WEB_URL = "http://127.0.0.1:1/TCL";
		// Two starts during the outage must still give only one more upload once the server is
		// back.
		MoniMTStatus.start(activity);
		runFor(1000);
		MoniMTStatus.start(activity);
		runFor(500);
		Globals.WEB_URL = server.webUrl();
		uploads("uploadMTDeviceStatus", 2);
		Map<String, String> status = server.received("uploadMTDeviceStatus").get(1);
		// The upload is the offline status, recorded while GPS was still on.
		assertEquals("1 0", status.get("gPSStatus") + " " + status.get("netStatus"));
		// The status gathered after reconnecting stays pending.
		assertEquals(1, rows("t_CMoni_MTDeviceStatus where isUpload=0 and netStatus='1'"));
	}

	@Test
	public void permissionsNotGrantedAreLoggedUploadedAndShown() throws Exception {
		start();
		login();
		MTPermStatu.start(activity);
		uploads("uploadMTPermExcStatusLog", 2);
		assertEquals(3, rows("t_CMoni_MTPerm"));
		// The second upload carries the contacts entry with two more '&' fields added.
		assertEquals(CONTACTS + "&3&0", server.received("uploadMTPermExcStatusLog").get(1).get("noMTPermStr"));
		assertEquals(1, rows("t_CMoni_MTPermExcepLog where isExce=1 and isUpload=1"));
		assertTrue(sent().contains("file:///android_asset/page/sys/noMTPerm.html"));
		assertEquals(CONTACTS + "&3&0", new JSONObject(answer(call("ToolsPlugin", "mTPermList", ""))).getString("noMTPermList"));

		// 拍照权限被关闭，再次检测时加入列表
		camera(false);
		// Recorded URLs are cleared so that a fresh opening of the page can be seen.
		WebViewRecorder.urls.clear();
		MTPermStatu.start(activity);
		uploads("uploadMTPermExcStatusLog", 3);
		assertTrue(sent().contains("file:///android_asset/page/sys/noMTPerm.html"));
		// Entries are joined with '@', with the newly missing camera listed first.
		assertEquals(CAMERA + "@" + CONTACTS, new JSONObject(answer(call("ToolsPlugin", "checkPerm", ""))).getString("noMTPermList"));

		// 拍照权限恢复后，checkPerm 不再列出它
		camera(true);
		assertEquals(CONTACTS, new JSONObject(answer(call("ToolsPlugin", "checkPerm", ""))).getString("noMTPermList"));
		// Once the camera is granted again, its exception-log row is deleted.
		assertEquals(0, rows("t_CMoni_MTPermExcepLog where permId='P01'"));
	}

	@Test
	public void permissionListWithoutAndroidEntriesIsFetchedOnce() throws Exception {
		start();
		// For group G002, the stub's list has no Android entries. It is fetched once and nothing
		// is stored.
		call("ToolsPlugin", "saveUserInfo", "[" + USER.replace("G001", "G002") + "]");
		MTPermStatu.start(activity);
		uploads("getMTPerm", 1);
		assertEquals(0, rows("t_CMoni_MTPerm"));
	}

	@Test
	public void monitoringServerRecordsTerminal() throws Exception {
		start();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return !server.received("moni").isEmpty();
			}
		}, 5000));
		// userId is empty because nobody has logged in.
		assertEquals("MTId=" + IMEI + "&userId=", server.received("moni").get(0).get("line"));
	}
}
