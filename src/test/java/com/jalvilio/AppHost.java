package com.jalvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.jalvilio.plugin.CameraPlugin;
import com.jalvilio.plugin.JPushPlugin;
import com.jalvilio.plugin.WebEventPlugin;
import com.jalvilio.stub.StubServer;
import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.UploadTask;
import com.jalvilio.sys.WebPlugin;
import com.jalvilio.sys.util.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import plugins.sys.khdjc.bz.MTPermStatu;
import plugins.sys.khdjc.bz.MoniMTStatus;

/**
 * The phone as Robolectric gives it: the stub server in-process with Globals pointed at it, an
 * IMEI, mounted external storage, a media provider and the manifest's permissions granted (target
 * SDK 19 grants them at install). Calls reach the app through the _JavaWebPlugin object, as a page's do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	/**
	 * Every test compares device ids against this value, and the stub server's monitoring line
	 * carries it too.
	 */
	public static final String IMEI = "860000000000001";
	public static final String USER = "{\"groupid\":\"G001\",\"unitid\":\"UN01\",\"loginno\":\"zhangsan\",\"userid\":\"U0001\","
			+ "\"username\":\"张三\",\"loginpwd\":\"123456\",\"simno\":\"\",\"imeino\":\"" + IMEI + "\",\"identtype\":\"1\"}";
	protected Application app;
	protected StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	private int seq = 0;
	/** The callback id of the last call. */
	protected String lastId;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Globals is set only after start(), because the URL and the monitoring port are read from
		// the running server.
		server = new StubServer(new File("stubs/server/data"), 0, 0);
		server.start();
		Globals.IP = "127.0.0.1";
		Globals.WEB_URL = server.webUrl();
		Globals.MONI_PORT = server.moniPort();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This grants every permission the manifest requests. Tests revoke one by renaming its
		// entry in the package's requestedPermissions.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		// The provider is registered under MediaStore.AUTHORITY, so the app's media-store calls
		// land in MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// These statics keep their values across tests in the same JVM, so each test resets them
		// to the state a fresh start would have.
		WebViewRecorder.urls.clear();
		WebPlugin.errorUrl = "";
		WebEventPlugin.onKeyBackContext = null;
		WebEventPlugin.onResumeContext = null;
		CameraPlugin.takePhotoContext = null;
		CameraPlugin.isRunning = false;
		JPushPlugin.receivedMsg = "false";
	}

	/** Plays the phone's media provider: the camera's file: output stays the path it is given. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Answers any call with a file: Uri of arg under EXTRA_STREAM. The other methods answer
		 * nothing and change nothing.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@After
	public void stopHost() throws Exception {
		// The app's background tasks are stopped before the server, so none of them is still
		// calling it when it goes away.
		UploadTask.stop();
		MoniMTStatus.stop();
		MTPermStatu.stop();
		server.stop();
	}

	/** Launches MainActivity as the launcher does. */
	protected MainActivity start() {
		// setup() runs create, start and resume. idle() then runs what those posted to the main
		// looper, such as the first page load.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Calls a plugin as a page does; returns the javascript: URL that answered, or null. */
	protected String call(String plugin, String action, String args) {
		// JUnit builds a new instance for each test, so seq starts at 0 and a test's first call is
		// always 'cb1'.
		lastId = "cb" + (++seq);
		bridge().call(plugin, action, args, lastId);
		idle();
		// This is null when the plugin answers later (camera, date dialog) or never, as for an
		// unknown plugin.
		return reply(lastId);
	}

	protected WebPlugin bridge() {
		// The app registers its bridge object under this name, so this is the same object a page
		// calls.
		return (WebPlugin) shadowOf(activity.webView).getJavascriptInterface("_JavaWebPlugin");
	}

	/** The last javascript: URL that names callback id. */
	protected static String reply(String id) {
		String found = null;
		for (String url : sent()) {
			// The id is matched with its quotes, so 'cb1' never matches 'cb10'. The last match
			// wins.
			if (url.contains("'" + id + "'")) {
				found = url;
			}
		}
		return found;
	}

	/** The answer a page gets from a WebPlugin.callback URL: its last string argument, unescaped. */
	protected static String answer(String reply) {
		// Example: for javascript:WebPlugin.callback('success', 'cb1', 'x'), the second "', '" is
		// found by searching past the first. The +4 skips it, and length - 2 drops the closing
		// "')", leaving x. This requires that neither status nor id contains "', '".
		String escaped = reply.substring(reply.indexOf("', '", reply.indexOf("', '") + 1) + 4, reply.length() - 2);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < escaped.length(); i++) {
			char c = escaped.charAt(i);
			// A backslash keeps only the character after it, so \' and \\ come back as ' and \,
			// while \r or \n come back as a bare r or n.
			text.append(c == '\\' ? escaped.charAt(++i) : c);
		}
		return text.toString();
	}

	protected static List<String> sent() {
		// The copy is taken under the list's own lock, so callers iterate a snapshot while other
		// threads may still record URLs.
		synchronized (WebViewRecorder.urls) {
			return new ArrayList<String>(WebViewRecorder.urls);
		}
	}

	protected void login() {
		// Logs in as USER (userid U0001, group G001), which later uploads are checked against.
		call("ToolsPlugin", "saveUserInfo", "[" + USER + "]");
	}

	/** Takes the phone's network down, or brings Wi-Fi up. */
	protected void network(boolean connected) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The network list is rebuilt from scratch each time, so repeated calls never stack
		// networks.
		cm.clearAllNetworks();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		cm.addNetwork(ShadowNetwork.newInstance(1), wifi);
		// A null active network is how the app sees "no connection"; the Wi-Fi entry stays listed
		// but disconnected.
		cm.setActiveNetworkInfo(connected ? wifi : null);
	}

	/** Rows of a table of the app's database. */
	protected int rows(String table) {
		SQLiteDatabase db = DBOperator.getDatabase(app);
		// The table name is pasted in as-is, so callers may append a where clause.
		Cursor cursor = db.rawQuery("select * from " + table, null);
		int count = cursor.getCount();
		cursor.close();
		// The database is opened afresh on each call, so it is closed here along with the cursor.
		db.close();
		return count;
	}

	protected static void idle() {
		// This only runs main-looper tasks that are already due. It never waits for the app's own
		// threads, which is what runFor and until are for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads run for ms, the main looper idled meanwhile. */
	protected static void runFor(long ms) throws InterruptedException {
		// Real time is used because the app's worker threads run on the wall clock. Idling every
		// 10 ms lets what they post to the main looper run.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		// A last idle catches tasks posted during the final sleep.
		idle();
	}

	/** Runs the app until done holds, at most ms; returns whether it held. */
	protected static boolean until(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		// One more check after the deadline, so a condition met during the last sleep still
		// counts.
		return done.call();
	}
}
