package com.jalvilio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalvilio.plugin.CameraPlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class CameraPluginTest extends AppHost {

	@Test
	public void photoIsScaledAnsweredStoredAndUploaded() throws Exception {
		start();
		login();
		// takePhoto answers only after the camera returns, so nothing comes back yet. With height
		// 0, the height follows from the aspect ratio: the 120x80 photo becomes 60x40. The 50x50
		// thumbnail box gives 50x33 (80*50/120 = 33.3, truncated).
		assertNull(call("CameraPlugin", "takePhoto", "[{\"width\":\"60\",\"height\":\"0\",\"thumWidth\":\"50\",\"thumHeight\":\"50\",\"pzbw\":\"门头\"}]"));
		String id = lastId;
		assertTrue(CameraPlugin.isRunning);
		assertEquals(0, rows("t_app_errorlog"));
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// 相机把 120x80 的照片写到指定位置
		String imagePath = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The photo is written to the path the app put in EXTRA_OUTPUT, as a real camera would.
		Files.copy(new File("stubs/server/data/goods.jpg").toPath(), new File(imagePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The result intent is empty, so the app must read the photo from the file it named.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();

		String reply = reply(id);
		assertTrue(reply, reply.startsWith("javascript:WebPlugin.callback('success'"));
		JSONObject photo = new JSONObject(answer(reply));
		assertEquals(imagePath, photo.getString("imagePath"));
		assertSize(60, 40, imagePath);
		assertSize(50, 33, photo.getString("thumPath"));
		final String pzid = photo.getString("pzid");
		// The upload runs in the background. It is done once the server has the picture and the
		// pending row is gone from t_pub_pz.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return server.picture(pzid) != null && rows("t_pub_pz") == 0;
			}
		}, 5000));
		// The server gets the scaled file's bytes, not the camera's original.
		assertArrayEquals(Files.readAllBytes(new File(imagePath).toPath()), server.picture(pzid));
		assertEquals("门头", server.received("uploadPicture").get(0).get("pzbw"));
	}

	@Test
	public void withoutExternalStorageAnswersError() throws Exception {
		// This is set before start(). The error goes to 'cb1' because it is the test's first call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		assertEquals("javascript:WebPlugin.callback('error', 'cb1', '当前设备无SD卡，无法进行拍照。')",
				call("CameraPlugin", "takePhoto", "[{\"pzbw\":\"门头\"}]"));
	}

	private static void assertSize(int width, int height, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are decoded, not the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
	}
}
