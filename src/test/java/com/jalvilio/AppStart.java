package com.jalvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalvilio.sys.util.Globals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: runs the app on Robolectric's phone against the stub server and plays a calls file
 * as a page would. Not a test (surefire's names don't match it); run it as
 * mvn -q test -Dtest=AppStart -Dcalls=FILE
 * Each line of FILE: Plugin|action|jsonArgs (${WEB_URL} stands for the server's URL), wait|MS to
 * let the app run (alarms that fall due meanwhile fire), or resume to bring the app back to the
 * front as the user does.
 */
public class AppStart extends AppHost {

	@Test
	public void run() throws Exception {
		// 手机上的GPS定位
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.3310);
		fix.setLatitude(23.1395);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		start();
		// The first recorded URL is the page MainActivity loads on start.
		System.out.println("page: " + sent().get(0));
		// printed counts the URLs already shown, so each step prints only the new ones.
		int printed = sent().size();
		for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0) {
				continue;
			}
			System.out.println("> " + line);
			// The limit of 3 keeps any '|' inside jsonArgs part of the arguments.
			String[] step = line.trim().split("\\|", 3);
			if ("wait".equals(step[0])) {
				runFor(Long.parseLong(step[1]));
				// 到时的定时器由系统触发
				ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
				for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
					// Due is judged by wall-clock time, since runFor really sleeps.
					if (alarm.triggerAtTime <= System.currentTimeMillis()) {
						alarms.fireAlarm(alarm);
					}
				}
			} else if ("resume".equals(step[0])) {
				controller.pause().resume();
			} else {
				String args = step.length > 2 ? step[2].replace("${WEB_URL}", Globals.WEB_URL) : "";
				call(step[0], step[1], args);
			}
			// Every step gets 200 ms for background work before its output is collected.
			runFor(200);
			for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
				System.out.println("  started " + intent);
				// Only the app's own activities are built and run. Others, such as the camera or
				// home screen, are just printed.
				if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
					Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				}
			}
			List<String> sent = sent();
			for (String url : sent.subList(printed, sent.size())) {
				System.out.println("  " + url);
			}
			printed = sent.size();
		}
		System.out.println("server received:");
		for (Map<String, String> record : server.records()) {
			System.out.println("  " + record);
		}
	}
}
