package com.jalvilio.module.imgbrowser;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvilio.salemanager.R;

import java.util.List;

/**
 * Shows one gallery item per url, taking each bitmap from the static cache in ImgBrowserActivity.
 */
public class ImgBrowserAdapter extends BaseAdapter {

	public static final BaseAdapter Adapter = null;

	private final List<String> imageUrls;
	private final Context mContext;
	private final LayoutInflater mLayoutInflater;

	int mGalleryItemBackground;

	public ImgBrowserAdapter(List<String> imageUrls, Context context) {
		this.imageUrls = imageUrls;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		TypedArray attr = context.obtainStyledAttributes(R.styleable.Gallery1);
		// This falls back to 0 when the theme does not define the attribute. recycle() must follow
		// the read.
		mGalleryItemBackground = attr.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
		attr.recycle();
	}

	public int getCount() {
		return imageUrls.size();
	}

	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		return this.createReflectedImages(imageUrls.size(), convertView,
				position, imageUrls.get(position));
	}

	public View createReflectedImages(int imageFrame, View convertView,
			int position, String filePath) {

		// Assign the gallery image to our image view.
		Bitmap b = ImgBrowserActivity.imagesCache.get(imageUrls.get(position));
		// The placeholder is cached by ImgBrowserActivity.init and removed again in its onDestroy.
		if (null == b) {
			// 未加载时显示默认图片
			b = ImgBrowserActivity.imagesCache.get("background_non_load");
		}
		// Recycled views are reused, and a new item is inflated only when there is none to reuse.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.gallery_item, null);
		}
		MulitPointTouchImageView iv = convertView
				.findViewById(R.id.imgImageView);
		iv.setImageBitmap(b);
		return convertView;
	}
}
