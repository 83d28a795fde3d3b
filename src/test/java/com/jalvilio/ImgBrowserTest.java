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
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImgBrowserTest extends AppHost {

	@Test
	public void opensImagesDropsBlankAndCachesNetworkImage() throws Exception {
		File local = new File(app.getFilesDir(), "local.jpg");
		Files.copy(new File("stubs/server/data/goods.jpg").toPath(), local.toPath());
		final String localUrl = "file://" + local.getPath();
		final String netUrl = server.webUrl() + "/goods.jpg";
		start();
		assertEquals("1", answer(call("ToolsPlugin", "startImageBrowser", "[\"" + localUrl + "\",\"" + netUrl + "\",\"\"]")));

		ImgBrowserActivity browser = open();
		assertEquals(2, ((Gallery) browser.findViewById(R.id.Mygallery)).getAdapter().getCount());
		assertEquals("1/2", ((TextView) browser.findViewById(R.id.indicator)).getText().toString());
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ImgBrowserActivity.imagesCache.get(localUrl) != null && ImgBrowserActivity.imagesCache.get(netUrl) != null;
			}
		}, 5000));
		assertTrue(ImgBrowserFiles.compare(netUrl));

		// 服务器不可用时，再次打开显示缓存的图片
		server.stop();
		ImgBrowserActivity.imagesCache.clear();
		call("ToolsPlugin", "startImageBrowser", "[\"" + netUrl + "\"]");
		open();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ImgBrowserActivity.imagesCache.get(netUrl) != null;
			}
		}, 5000));
	}

	private ImgBrowserActivity open() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImgBrowserActivity.class.getName(), intent.getComponent().getClassName());
		ImgBrowserActivity browser = Robolectric.buildActivity(ImgBrowserActivity.class, intent).setup().get();
		idle();
		return browser;
	}
}
