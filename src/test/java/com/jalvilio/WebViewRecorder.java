package com.jalvilio;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Records every URL the app asks a WebView to load or post, as a page would receive them. */
@Implements(WebView.class)
public class WebViewRecorder extends ShadowWebView {
	/**
	 * Synchronized, because WebView calls can come from threads other than the test's.
	 */
	public static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected void loadUrl(String url) {
		urls.add(url);
		super.loadUrl(url);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		// Recorded only and not passed on to super. The body is decoded in the platform charset.
		urls.add("POST " + url + " " + new String(postData));
	}
}
