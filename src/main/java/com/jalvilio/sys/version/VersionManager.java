package com.jalvilio.sys.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvilio.salemanager.R;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.HttpUtil;
import com.jalvilio.sys.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新：查询服务器版本，有新版本时提示用户，下载安装包并打开安装界面
 */
public class VersionManager {
	private Activity activity = null;
	private ProgressBar progressBar = null;
	private AlertDialog downloadDialog = null;

	public VersionManager(Activity _activity) {
		activity = _activity;
	}

	/**
	 * 在后台线程中查询服务器版本，比当前版本新时提示更新
	 */
	public void checkUpdateApp() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new Hashtable<String, String>();
					params.put("doAction", "getVersion");
					String retStr = StringUtil.null2String(HttpUtil.post(Globals.WEB_URL + "/private/json/phone.xp", params)).trim();
					if (retStr.length() == 0) {
						return;
					}
					final JSONObject version = new JSONObject(retStr);
					int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					if (StringUtil.StringToInt(version.getString("versionCode")) > versionCode) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showUpdateDialog(version.optString("versionName"), version.optString("fileName"));
							}
						});
					}
				} catch (Exception e) {
					Globals.log("检查版本更新", e, activity);
				}
			}
		}).start();
	}

	/** 询问是否更新 */
	private void showUpdateDialog(String versionName, final String fileName) {
		new AlertDialog.Builder(activity).setTitle("版本更新").setMessage("发现新版本" + versionName + "，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(fileName);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 显示下载进度并下载 */
	private void showDownloadDialog(final String fileName) {
		View view = LayoutInflater.from(activity).inflate(R.layout.update_progress, null);
		progressBar = view.findViewById(R.id.pb_update_progress);
		downloadDialog = new AlertDialog.Builder(activity).setTitle("正在下载新版本").setView(view).setCancelable(false).show();
		new Thread(new Runnable() {
			public void run() {
				final File apkFile = download(fileName);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						downloadDialog.dismiss();
						if (apkFile == null) {
							Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
						} else {
							// 打开安装界面
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						}
					}
				});
			}
		}).start();
	}

	/** 下载安装包，失败时返回null */
	private File download(String fileName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Globals.WEB_URL + "/" + fileName).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			int length = conn.getContentLength();
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			File apkFile = new File(dir, fileName);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int count = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (length > 0) {
					progressBar.setProgress((int) (count * 100L / length));
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return apkFile;
		} catch (Exception e) {
			Globals.log("下载新版本", e, activity);
			return null;
		}
	}
}
