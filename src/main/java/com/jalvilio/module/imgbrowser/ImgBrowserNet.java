package com.jalvilio.module.imgbrowser;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class ImgBrowserNet {

	/** 返回网络地址的内容 */
	public byte[] downloadResource(Context context, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			return ImgBrowserFiles.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
