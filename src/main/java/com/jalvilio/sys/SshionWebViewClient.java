/*
 * Handles WebView load failures. When the failing URL has a query string, it records the URL in
 * WebPlugin.errorUrl and loads the same address again as a POST, with the query as the body. Any
 * other failure is logged through Globals.log and then passed to the default handling.
 */
package com.jalvilio.sys;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvilio.sys.util.Globals;

public class SshionWebViewClient extends WebViewClient {
    WebView mWebView = null;

    public SshionWebViewClient(WebView webView) {
	mWebView = webView;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	// 带参数的地址出错时，记下地址并以POST方式重新提交参数
	if (failingUrl.indexOf("?") >= 0) {
	    WebPlugin.errorUrl = failingUrl;
	    view.postUrl(failingUrl.substring(0, failingUrl.indexOf("?")),
		    failingUrl.substring(failingUrl.indexOf("?") + 1).getBytes());
	} else {
	    Globals.log("网页错误", description + "\n" + failingUrl, view.getContext());
	    super.onReceivedError(view, errorCode, description, failingUrl);
	}
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
	super.onPageFinished(view, url);
    }
}
