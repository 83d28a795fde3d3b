package com.jalvilio.sys;

/**
 * CallbackContext将成功或者失败的callback方法返回到js端
 * 
 */
public class CallbackContext {
    private String id;

    public WebPlugin webPlugin = null;

    public CallbackContext(String _id, WebPlugin _webPlugin) {
	id = _id;
	webPlugin = _webPlugin;
    }

    /**
     * 执行成功触发
     * 
     * @param args
     *            javascript: WebPlugin.callback('success', 'id',
     *            '成功回调的参数')
     */
    public void success(String args) {
	callback("success", args);
    }

    /**
     * 执行失败触发
     * 
     * @param args
     *            javascript: WebPlugin.callback('error', 'id', '异常信息')
     */
    public void error(String args) {
	callback("error", args);
    }

    /**
     * 回调
     * 
     * @param method
     * @param args
     */
    private void callback(String method, String args) {
	// Backslashes are doubled first, then single quotes and line breaks escaped, so the argument
	// stays inside one JavaScript string literal; reversing the order would double the
	// backslashes added for quotes.
	webPlugin.webView.loadUrl("javascript:WebPlugin.callback('" + method
		+ "', '" + id + "', '"
		+ args.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'")
		.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r") + "')");
    }

    /**
     * 这个方法专门为了后台触发前台callback,当前台触发后台插件时，后台与插件进行长连接，之后多次将结果返回到前台。这个方法是在后台插件中调用
     * 
     * @param args
     * 
     */
    public void onlyCall(String args) {
	// Unlike callback, this keeps the id registered on the page so the plugin can report again
	// later.
	webPlugin.webView.loadUrl("javascript:WebPlugin.onlyCall('" + id
		+ "', '" + args.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'")
		.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r") + "')");
    }

    /**
     * 移除序列，表示回调结束
     */
    public void removeId() {
	// Called once no more results will come for this id.
	webPlugin.webView.loadUrl("javascript:WebPlugin.removeId('" + id + "')");
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    /**
     * 获取当前的activity
     * 
     * @return
     */
    public SshionActivity getActivity() {
	// Throws ClassCastException if the plugin context is not a SshionActivity.
	return webPlugin == null ? null : (SshionActivity) webPlugin.context;
    }
}
