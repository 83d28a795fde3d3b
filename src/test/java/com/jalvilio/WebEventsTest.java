package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.jalvilio.plugin.JPushPlugin;
import com.jalvilio.stub.StubServer;
import com.jalvilio.sys.util.Globals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebEventsTest extends AppHost {

	/**
	 * Only the down event is sent, and the assertions rely on the app acting on it.
	 */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backResumeAndNetworkEventsReachPage() throws Exception {
		start();
		// With no onKeyBack registered, back only triggers 'keyBack' on the page.
		back();
		assertEquals("javascript:WebPlugin.trigger('keyBack')", last());
		// onKeyBack gives no immediate reply. Its callback id is answered with '1' on the next
		// back press.
		assertNull(call("WebEventPlugin", "onKeyBack", ""));
		back();
		assertEquals("javascript:WebPlugin.onlyCall('" + lastId + "', '1')", last());

		call("WebEventPlugin", "onResume", "");
		String onResume = "javascript:WebPlugin.onlyCall('" + lastId + "', '1')";
		// The onResume callback is answered before the 'resume' trigger, which is the last URL
		// sent.
		controller.pause().resume();
		assertTrue(sent().contains(onResume));
		assertEquals("javascript:try{WebPlugin.trigger('resume')}catch(e){}", last());

		network(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is handled on the main looper, so the looper must idle before the last URL
		// is checked.
		idle();
		assertEquals("javascript:WebPlugin.trigger('offline')", last());
		network(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("javascript:WebPlugin.trigger('online')", last());
	}

	@Test
	public void resumeReportsAppOpenForLoggedInUser() throws Exception {
		start();
		login();
		controller.pause().resume();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return server.received("uploadAppActOpen").size() == 1;
			}
		}, 5000));
		Map<String, String> open = server.received("uploadAppActOpen").get(0);
		assertEquals("U0001 G001 3 " + IMEI, open.get("userId") + " " + open.get("groupId") + " " + open.get("opType") + " " + open.get("mTId"));
		// 服务器版本与当前相同，不提示更新
		runFor(1000);
		assertEquals(2, server.received("getVersion").size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 服务器不回应时，回到前台也不等待它
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Globals.WEB_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/TCL";
		long begin = System.currentTimeMillis();
		controller.pause().resume();
		assertTrue(System.currentTimeMillis() - begin < 5000);
		silent.close();
	}

	@Test
	public void newerServerVersionIsDownloadedAndInstalled() throws Exception {
		// The data folder is copied, so that version.properties can be changed without touching
		// stubs/server/data.
		File data = Files.createTempDirectory("data").toFile();
		for (File file : new File("stubs/server/data").listFiles()) {
			Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(new File(data, "version.properties").toPath(), "versionCode=2\nversionName=1.1\nfileName=salemanager.apk\n".getBytes());
		server.stop();
		// Ports 0 and 0 let the system pick free ports for both servers.
		server = new StubServer(data, 0, 0);
		server.start();
		// WEB_URL must point at the new server before start(), which checks the version.
		Globals.WEB_URL = server.webUrl();
		start();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.findViewById(com.jalvilio.salemanager.R.id.pb_update_progress) != null);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		}, 5000));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must hold the same bytes as the served package.
		assertEquals(new String(Files.readAllBytes(new File(data, "salemanager.apk").toPath())),
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void pushMessageMakesPageGetPushMsg() throws Exception {
		start();
		// The category must be the app's package name for the app's receiver to match the
		// broadcast.
		app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName()));
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return sent().contains("javascript:WebPlugin.pushMsg('online')");
			}
		}, 5000));
		assertEquals("false", JPushPlugin.receivedMsg);
	}

	private static String last() {
		// Throws if no URL has been sent yet.
		return sent().get(sent().size() - 1);
	}
}
