/*
 * Stand-in for the JPush push SDK's JPushInterface, whose Android library no package registry
 * serves. It keeps only the calls the app makes and does nothing: no push service runs here.
 * Custom messages reach the app as the broadcast cn.jpush.android.intent.MESSAGE_RECEIVED.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setDebugMode(boolean debugMode) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
