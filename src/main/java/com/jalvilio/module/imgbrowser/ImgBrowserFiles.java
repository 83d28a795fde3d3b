package com.jalvilio.module.imgbrowser;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缓存文件：每个网络图片地址对应缓存目录中的一个文件
 */
public class ImgBrowserFiles {
	private static File cacheDir = null;

	/** 创建缓存目录 */
	public static void mkdir(Context context) {
		cacheDir = new File(context.getCacheDir(), "imgbrowser");
		cacheDir.mkdirs();
	}

	/** 地址是否已缓存 */
	public static boolean compare(String url) {
		return cacheFile(url).exists();
	}

	/** 缓存图片 */
	public static void saveImage(String url, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(cacheFile(url));
		out.write(data);
		out.close();
	}

	/** 读取缓存的图片 */
	public static byte[] readImage(String url) throws IOException {
		return readFile(cacheFile(url));
	}

	/** 读取本地图片，path为文件路径或file://地址 */
	public static byte[] readData(String path) throws IOException {
		if (path.startsWith("file://")) {
			path = Uri.parse(path).getPath();
		}
		return readFile(new File(path));
	}

	private static File cacheFile(String url) {
		return new File(cacheDir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	private static byte[] readFile(File file) throws IOException {
		return readAll(new FileInputStream(file));
	}

	/** 读取流的全部内容并关闭 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
