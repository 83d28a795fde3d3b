package com.jalvilio.sys;

import org.json.JSONArray;

/**
 * Entry point each plugin implements; failures are thrown rather than reported through the
 * callback.
 */
public interface IPluginCallee {
    /**
     * 被调用的插件执行的入口。
     * 
     * @param action
     *            路由行为
     * @param params
     *            路由参数
     * @param callbackContext
     *            回调
     * @throws Exception
     *             插件执行的任何异常
     */
    public void execute(String action, JSONArray params,
	    CallbackContext callbackContext) throws Exception;
}
