/*
 * Keeps the latest web-layer callback for the back-key and resume events in static fields, holding
 * at most one callback per event.
 */
package com.jalvilio.plugin;

import com.jalvilio.sys.CallbackContext;
import com.jalvilio.sys.IPluginCallee;

import org.json.JSONArray;

/**
 * 监听WEB层事件
 */
public class WebEventPlugin implements IPluginCallee
{
	public static CallbackContext onKeyBackContext = null;
	public static CallbackContext onResumeContext = null;

	@Override
	public void execute(String action, JSONArray args, CallbackContext callbackContext) throws Exception
	{

		if (action.equals("onKeyBack"))
		{
			// Re-registering releases the previous callback's id before the new one replaces it.
			if (onKeyBackContext != null)
			{
				onKeyBackContext.removeId();
				onKeyBackContext = null;
			}
			onKeyBackContext = callbackContext;
		}
		else if (action.equals("onResume"))
		{
			if (onResumeContext != null)
			{
				onResumeContext.removeId();
				onResumeContext = null;
			}
			onResumeContext = callbackContext;
		}
	}
}
