package com.jalvilio.module.imgbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.jalvilio.salemanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：商品大 图的展示
 */
public class ImgBrowserActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * These are static and shared by all instances. The adapter reads imagesCache directly, keyed
	 * by image url, with "background_non_load" reserved for the placeholder.
	 */
	public static ImgBrowserAdapter imageAdapter;
	public static Map<String, Bitmap> imagesCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Gallery images_ga;
	private int num = 0;// 当前显示的图片序号
	public static int screenWidth;
	public static int screenHeight;
	List<String> urls = new ArrayList<String>();// 显示商品大 图的路径
	/**
	 * This is a queue of urls waiting to load. A background thread adds to it and the main thread
	 * drains it.
	 */
	List<String> url = Collections.synchronizedList(new ArrayList<String>());// 用于存放当前图库停止时图片的显示和前后一张图片的,如果当前显示有新的图片
	// 则 清空原先有的图片
	List<String> informationUrl = new ArrayList<String>();
	private TextView indicator;
	private TextView presentInformationTextView;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				// 0 means a bitmap was just cached, so the gallery is redrawn.
				case 0:
					imageAdapter.notifyDataSetChanged();
					break;
				case 1:
					// The lock is the same one the synchronized list uses for add, so no url can
					// be added between starting the tasks and clear().
					synchronized (url) {
						for (int i = 0; i < url.size(); i++) {
							LoadImageTask task = new LoadImageTask();
							task.execute(url.get(i));
							Log.i("mahua", url.get(i));
						}
						url.clear();
					}
					break;

				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.img_browser);
		ImgBrowserFiles.mkdir(this);
		// init must come before setAdapter, because it assigns images_ga and caches the
		// placeholder.
		init();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// These keys must match the ones written in startImageBrowser.
		urls = bundle.getStringArrayList("data");
		informationUrl.addAll(bundle.getStringArrayList("infromation"));
		// Blank urls are removed together with the information entry at the same index, which
		// keeps both lists aligned. i-- re-checks the element that shifted into place. For
		// example, with ["a", " ", "b"], i=1 is removed, then "b" is checked at i=1.
		for (int i = 0; i < urls.size(); i++) {
			if (urls.get(i).trim().equals("")) {
				urls.remove(i);
				// 对应的图片信息一并移除
				if (i < informationUrl.size()) {
					informationUrl.remove(i);
				}
				i--;
			}
		}
		imageAdapter = new ImgBrowserAdapter(urls, this);
		indicator = this.findViewById(R.id.indicator);

		presentInformationTextView = this
				.findViewById(R.id.showinformation);
		images_ga.setAdapter(imageAdapter);
		images_ga.setOnItemClickListener(this);
		images_ga
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// The indicator is 1-based, so position 2 of 5 shows "3/5". A missing
						// information entry shows empty text.
						num = position;
						int sum = images_ga.getAdapter().getCount();
						String numIndex = (num + 1) + "/" + sum;
						indicator.setText(numIndex);
						String presentInformation = "";

						if (informationUrl.size() > num) {
							presentInformation = informationUrl.get(num);
						}
						presentInformationTextView
								.setText(presentInformation);
						galleryWhetherStop();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager()
				.getDefaultDisplay()
				.getHeight();
	}

	/**
	 * Loads one url into imagesCache and then asks for a redraw. On any exception, no message is
	 * sent and the placeholder stays.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			try {
				String url = params[0];
				// This also matches "https". Other urls are read as local data.
				if (url.trim().startsWith("http")) {
					boolean isExists = ImgBrowserFiles.compare(url);
					if (isExists == false) {
						// 网路
						ImgBrowserNet net = new ImgBrowserNet();
						byte[] result = net.downloadResource(
								ImgBrowserActivity.this, url);

						bm = BitmapFactory.decodeByteArray(
								result, 0, result.length);
						imagesCache.put(url, bm);
						ImgBrowserFiles.saveImage(url, result);
					} else {
						// 缓存中
						byte[] result = ImgBrowserFiles.readImage(url);
						bm = BitmapFactory.decodeByteArray(
								result, 0, result.length);
						imagesCache.put(url, bm);
					}

				} else {
					byte[] buffer = ImgBrowserFiles.readData(url);
					bm = BitmapFactory.decodeByteArray(buffer,
							0, buffer.length);
					imagesCache.put(url, bm);
				}

				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bm;
		}

	}

	private void init() {

		Bitmap back = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_movie_post);
		imagesCache.put("background_non_load", back);
		images_ga = this.findViewById(R.id.Mygallery);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println(position + "" + id);
		Log.i("GOLF", "第" + position + "个被点击了");
	}

	// 调用该方法 就在新页面显示大 图
	public static void startImageBrowser(Activity context,
			ArrayList<String> images, ArrayList<String> information) {
		Intent intent = new Intent(context, ImgBrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("data", images);
		bundle.putStringArrayList("infromation", information);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Debounce: the thread waits 200 ms and queues loads only if the selection has not moved,
	 * meaning the gallery has stopped. It queues the current, previous and next images. For
	 * example, at num 0 of 3 it queues urls[0] and urls[1].
	 */
	private void galleryWhetherStop() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					int temp = num;
					Thread.sleep(200);
					if (temp == num) {
						url.add(urls.get(num));// 图库停止了需要显示现在的图片
						if (num != 0 && urls.get(num - 1) != null) {
							url.add(urls.get(num - 1));// 显示前一张图片
						}
						// Checking the last index first keeps num + 1 within range.
						if (num != urls.size() - 1
								&& urls.get(num + 1) != null) {
							url.add(urls.get(num + 1));// 显示后一张图片
						}
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 释放静态的适配器和图片缓存；已打开新的图片浏览时不动它们
		if (imageAdapter != null && images_ga.getAdapter() == imageAdapter) {
			imageAdapter = null;
			imagesCache.clear();
		}
		super.onDestroy();
	}
}
