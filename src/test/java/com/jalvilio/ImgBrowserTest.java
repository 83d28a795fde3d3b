package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import com.jalvilio.module.imgbrowser.ImgBrowserActivity;
import com.jalvilio.module.imgbrowser.ImgBrowserFiles;
import com.jalvilio.salemanager.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ImgBrowserTest extends AppHost {

	@Test
	public void opensImagesDropsBlankAndCachesNetworkImage() throws Exception {
		File local = new File(app.getFilesDir(), "local.jpg");
		Files.copy(new File("stubs/server/data/goods.jpg").toPath(), local.toPath());
		final String localUrl = "file://" + local.getPath();
		final String netUrl = server.webUrl() + "/goods.jpg";
		start();
		// The blank third URL is still accepted; the answer is "1".
		assertEquals("1", answer(call("ToolsPlugin", "startImageBrowser", "[\"" + localUrl + "\",\"" + netUrl + "\",\"\"]")));

		ActivityController<ImgBrowserActivity> first = open();
		ImgBrowserActivity browser = first.get();
		// The blank URL is dropped, leaving 2 images, with the first shown as "1/2".
		assertEquals(2, ((Gallery) browser.findViewById(R.id.Mygallery)).getAdapter().getCount());
		assertEquals("1/2", ((TextView) browser.findViewById(R.id.indicator)).getText().toString());
		// Images load off the main thread, so the test waits until both are cached.
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ImgBrowserActivity.imagesCache.get(localUrl) != null && ImgBrowserActivity.imagesCache.get(netUrl) != null;
			}
		}, 5000));
		assertTrue(ImgBrowserFiles.compare(netUrl));

		// 关闭时释放图片缓存；服务器不可用时，再次打开显示保存的图片
		first.destroy();
		assertTrue(ImgBrowserActivity.imagesCache.isEmpty());
		// With the server down, only a saved copy of the network image can fill the cache.
		server.stop();
		call("ToolsPlugin", "startImageBrowser", "[\"" + netUrl + "\"]");
		open();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ImgBrowserActivity.imagesCache.get(netUrl) != null;
			}
		}, 5000));

		// 去掉空地址时，图片信息仍与图片对应
		ImgBrowserActivity.startImageBrowser(activity, new ArrayList<String>(Arrays.asList(localUrl, "", netUrl)),
				new ArrayList<String>(Arrays.asList("门头", "", "货架")));
		browser = open().get();
		((Gallery) browser.findViewById(R.id.Mygallery)).setSelection(1);
		idle();
		assertEquals("货架", ((TextView) browser.findViewById(R.id.showinformation)).getText().toString());
	}

	private ActivityController<ImgBrowserActivity> open() {
		// open() fails unless the next started activity is the image browser.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImgBrowserActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ImgBrowserActivity> browser = Robolectric.buildActivity(ImgBrowserActivity.class, intent).setup();
		idle();
		return browser;
	}
}
