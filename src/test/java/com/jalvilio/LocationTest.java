package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.jalvilio.module.location.GpsConvertorUtil;
import com.jalvilio.module.location.LocUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

public class LocationTest extends AppHost {

	private void fix(long age) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(116.404);
		location.setLatitude(39.915);
		// The fix is back-dated by age. The app refuses fixes older than 5 minutes, as the 5 min +
		// 1 s case below shows.
		location.setTime(System.currentTimeMillis() - age);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void locateAnswersConvertedFixWithServerAddress() throws Exception {
		fix(0);
		start();
		JSONObject loc = new JSONObject(answer(call("LocationPlugin", "locate", "")));
		// WGS-84 (116.404, 39.915) 的 GCJ-02 与 BD-09 坐标
		assertEquals("116.410244", loc.getString("jd"));
		assertEquals("39.916404", loc.getString("wd"));
		assertEquals("116.416627", loc.getString("bdjd"));
		assertEquals("39.922700", loc.getString("bdwd"));
		assertEquals("北京市东城区东长安街", loc.getString("dz"));
		assertEquals("东城区", loc.getString("qx"));
		assertEquals(IMEI, loc.getString("imei"));
		// The address lookup sends the BD-09 longitude, not the GCJ-02 one.
		assertEquals("116.416627", server.received("getAddressByGps").get(0).get("jd"));
	}

	@Test
	public void noFixOrStaleFixAnswersError() throws Exception {
		start();
		// Without any fix, locate answers error '1'.
		assertEquals("javascript:WebPlugin.callback('error', 'cb1', '1')", call("LocationPlugin", "locate", ""));
		fix(5 * 60 * 1000 + 1000);
		assertEquals("javascript:WebPlugin.callback('error', 'cb2', '1')", call("LocationPlugin", "locate", ""));

		// 没有定位权限时重新打开：原来的定位停止，定位失败
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			info.requestedPermissions[i] = info.requestedPermissions[i].replace("LOCATION", "REVOKED");
		}
		// The second start builds a new activity. Location listeners from the first must be gone,
		// not kept running.
		start();
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		assertEquals("javascript:WebPlugin.callback('error', 'cb3', '1')", call("LocationPlugin", "locate", ""));
	}

	@Test
	public void isSimulateGpsReadsMockSetting() throws Exception {
		start();
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
		assertEquals("1", answer(call("LocationPlugin", "isSimulateGps", "")));
	}

	@Test
	public void gpsToGcjOutsideChinaIsUnchanged() {
		// Outside China the point is returned unchanged, only formatted to six decimals.
		String[] paris = GpsConvertorUtil.changeXY("2.35", "48.85", GpsConvertorUtil.TYPE_GPS, GpsConvertorUtil.TYPE_GCJ, null);
		assertEquals("2.350000,48.850000", paris[0] + "," + paris[1]);
	}

	@Test
	public void autoLocationUploadsForLoggedInUserUntilExit() throws Exception {
		fix(0);
		start();
		login();
		assertEquals("1", answer(call("LocationPlugin", "startAutoLocation", "")));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(LocUtil.AUTO_LOCATION_INTERVAL, scheduled.get(0).interval);
		// Sending the PendingIntent stands in for the alarm firing. The upload then carries the
		// GCJ-02 longitude and the logged-in user.
		scheduled.get(0).operation.send();
		idle();
		List<Map<String, String>> uploads = server.received("uploadLocation");
		assertEquals(1, uploads.size());
		assertEquals("U0001", uploads.get(0).get("userid"));
		assertEquals("G001", uploads.get(0).get("groupid"));
		assertEquals("116.410244", uploads.get(0).get("jd"));

		// Exit cancels the alarm, finishes the activity and kills the process.
		call("SystemPlugin", "finish", "[\"exit\"]");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void bootStartsAppAndSchedulesAutoLocationThatSkipsWithoutUser() throws Exception {
		fix(0);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The boot broadcast starts the home screen first, then the app's launcher activity; the
		// order is asserted.
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertTrue(launch.toString(), launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		scheduled.get(0).operation.send();
		idle();
		// No user is logged in after boot, so the alarm fires without uploading.
		assertTrue(server.received("uploadLocation").isEmpty());
	}
}
