package com.jalvilio.sys.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class ImageUtil {
	/**
	 * 按比例缩放图片到width x height之内（为0的边不限），以JPEG保存到dst（dst可与src相同）
	 */
	public static void imageScaleZoom(String src, String dst, int width, int height, Context context) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(src);
			if (bitmap == null) {
				Globals.log("图片缩放", "无法读取图片：" + src, context);
				return;
			}
			float scale;
			if (width == 0) {
				scale = (float) height / bitmap.getHeight();
			} else if (height == 0) {
				scale = (float) width / bitmap.getWidth();
			} else {
				scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			}
			int dstWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int dstHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
			FileOutputStream out = new FileOutputStream(dst);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Globals.log("图片缩放", e, context);
		}
	}
}
