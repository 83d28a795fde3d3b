/*
 * Starts the system camera from a JS plugin call and reports the saved photo after the activity
 * returns. Its static fields carry state between the two halves. execute stores the arguments,
 * callback and target file path and launches the capture intent. The activity then calls
 * afterTakingPhoto, which optionally rescales the image, optionally writes a thumbnail, answers
 * the stored callback, and records the photo in t_pub_pz. Both halves get file paths from
 * getOutputMediaFilePath, which needs external storage.
 */
package com.jalvilio.plugin;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalvilio.sys.CallbackContext;
import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.IPluginCallee;
import com.jalvilio.sys.SshionActivity;
import com.jalvilio.sys.util.CodeGenerator;
import com.jalvilio.sys.util.ComUtil;
import com.jalvilio.sys.util.DateT;
import com.jalvilio.sys.util.DateUtil;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.ImageUtil;
import com.jalvilio.sys.util.StringUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 照片相关插件
 * 
 */
public class CameraPlugin implements IPluginCallee {
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * These statics hold the only pending capture. A second takePhoto before the result arrives
	 * overwrites argObj, imagePath and the callback.
	 */
	public static CallbackContext takePhotoContext = null;
	public static JSONObject argObj = null;
	public static boolean isRunning = false;
	public static String imagePath = null;

	// 照片操作
	// 1,拍照 take_photo
	@Override
	public void execute(String action, JSONArray args, CallbackContext callbackContext) throws Exception {
		if ("takePhoto".equals(action)) {
			argObj = args.getJSONObject(0);
			// Any earlier pending context gets removeId called and is replaced, so only the latest
			// request receives the result.
			if (takePhotoContext != null) {
				takePhotoContext.removeId();
				takePhotoContext = null;
			}

			takePhotoContext = callbackContext;
			SshionActivity sActivity = callbackContext.getActivity();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imagePath = getOutputMediaFilePath(MEDIA_TYPE_IMAGE, sActivity);
			// A null path means no SD card or a folder that could not be created, and the camera
			// is then not launched.
			if (imagePath == null) {
				callbackContext.error("当前设备无SD卡，无法进行拍照。");
			} else {
				Uri uri = getOutputMediaFileUri(imagePath);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				sActivity.startActivityForResult(intent, SshionActivity.REQUEST_CODE_TAKE_PHOTO);
				isRunning = true;
			}
		}
	}

	// 拍照后处理
	public static void afterTakingPhoto(Intent data, Context context) {
		// The size options default to 0 when absent; 0 in both width and height means leave the
		// image as is.
		isRunning = false;
		int width = 0;
		int height = 0;
		int thumWidth = 0;
		int thumHeight = 0;
		try {
			if (argObj != null) {
				if (argObj.has("width"))
					width = StringUtil.StringToInt(argObj.getString("width"));
				if (argObj.has("height"))
					height = StringUtil.StringToInt(argObj.getString("height"));
				if (argObj.has("thumWidth"))
					thumWidth = StringUtil.StringToInt(argObj.getString("thumWidth"));
				if (argObj.has("thumHeight"))
					thumHeight = StringUtil.StringToInt(argObj.getString("thumHeight"));
			}

			// The original file is rescaled in place when either target dimension is non-zero.
			if (width != 0 || height != 0) {
				//压缩并覆盖原始图片
				ImageUtil.imageScaleZoom(imagePath, imagePath, width, height,
						context);
			}

			String thumPath = imagePath;

			// A thumbnail goes to a new UUID-named file; otherwise thumPath is the same as
			// imagePath.
			if (thumWidth != 0 || thumHeight != 0) {
				//生成缩略图
				thumPath = getOutputMediaFilePath(MEDIA_TYPE_IMAGE, context);
				ImageUtil.imageScaleZoom(imagePath, thumPath, thumWidth,
						thumHeight, context);
			}
			
			String pzid = CodeGenerator.getUUID();
			
			JSONObject retObj = new JSONObject();
            retObj.put("imagePath", imagePath);
            retObj.put("thumPath", thumPath);
            retObj.put("pzid", pzid);
			
			// The result is returned before the database insert, so a failed insert is only
			// logged. A missing pzbw key also makes getString throw inside the try, and that too
			// is only logged.
			takePhotoContext.success(retObj.toString());

			//----------------------------------- 保存到表中 ---------------------------------------
			SQLiteDatabase db = DBOperator.getDatabase(context);
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append(" INSERT INTO t_pub_pz (pzid, pzlj, pzbw, pzsj) ");
			sqlBuffer.append("      VALUES (?, ?, ?, ?) ");
			db.execSQL(sqlBuffer.toString(), new Object[] { pzid, imagePath,
					argObj.getString("pzbw"),
					DateUtil.MMddYYYY_HHmmss.format(DateT.getCurrentTimestamp()) });
			db.close();
		} catch (Exception e) {
			Globals.log("照片拍摄后", e, context);
		}
	}

	private static Uri getOutputMediaFileUri(String filePath) {
		return Uri.fromFile(new File(filePath));
	}

	/**
	 * Returns the path of a new UUID-named .jpg or .mp4 file under the public Pictures folder in
	 * "jalvilio". It returns null with no SD card, when mkdirs fails, or for a type other than
	 * image or video.
	 */
	private static String getOutputMediaFilePath(int type, Context context) {
		String s = null;
		if (ComUtil.existsSdCard()) {
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jalvilio");
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Globals.log("设置拍照路径", "不能成功创建文件夹", context);
				} else if (type == MEDIA_TYPE_IMAGE) {
					s = mediaStorageDir.getPath() + File.separator + CodeGenerator.getUUID() + ".jpg";
				} else if (type == MEDIA_TYPE_VIDEO) {
					s = mediaStorageDir.getPath() + File.separator + CodeGenerator.getUUID() + ".mp4";
				}
			} else if (type == MEDIA_TYPE_IMAGE) {
				s = mediaStorageDir.getPath() + File.separator + CodeGenerator.getUUID() + ".jpg";
			} else if (type == MEDIA_TYPE_VIDEO) {
				s = mediaStorageDir.getPath() + File.separator + CodeGenerator.getUUID() + ".mp4";
			}
		}
		return s;
	}
}
