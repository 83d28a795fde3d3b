package com.jalvilio.module.location;

import org.json.JSONObject;

/**
 * 定位结果回调
 */
public interface ILocationCallback {
	/** 定位成功 */
	public void success(JSONObject rstObj);

	/** 定位失败 */
	public void error();
}
