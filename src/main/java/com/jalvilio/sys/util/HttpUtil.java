package com.jalvilio.sys.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * HTTP请求工具。每个请求都在工作线程中执行，调用者等待其结果，因此也可以在主线程中调用。
 */
public class HttpUtil {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * 以UTF-8表单方式POST，返回响应内容，请求失败时返回null
	 */
	public static String post(final String url, final Map<String, String> params) {
		return request(new Callable<String>() {
			public String call() throws Exception {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append("&");
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
							.append(URLEncoder.encode(StringUtil.null2String(entry.getValue()), "UTF-8"));
				}
				HttpURLConnection conn = open(url);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				return read(conn);
			}
		});
	}

	/**
	 * 上传照片：以multipart方式POST文件，params为"&名=值"形式的参数串，附在地址上
	 */
	public static String uploadPicture(final String filePath, final String params, Context context) {
		return request(new Callable<String>() {
			public String call() throws Exception {
				String boundary = "----" + CodeGenerator.getUUID();
				File file = new File(filePath);
				HttpURLConnection conn = open(Globals.WEB_URL + "/private/json/phone.xp?doAction=uploadPicture" + params);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
				return read(conn);
			}
		});
	}

	private static String request(Callable<String> callable) {
		FutureTask<String> task = new FutureTask<String>(callable);
		new Thread(task).start();
		try {
			return task.get();
		} catch (Exception e) {
			Log.w("HttpUtil", e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
