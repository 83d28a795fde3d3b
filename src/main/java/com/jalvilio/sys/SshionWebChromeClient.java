package com.jalvilio.sys;

import android.webkit.WebChromeClient;

/**
 * web视图的ChromeClient
 */
public class SshionWebChromeClient extends WebChromeClient {
}
