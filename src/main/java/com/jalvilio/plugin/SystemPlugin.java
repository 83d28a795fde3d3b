/*
 * Maps a method name from the plugin bridge to an Android action: sending the user to the home
 * screen, closing the activity (optionally also cancelling the location alarm and ending the
 * process), placing a call, opening an SMS draft, or reporting the version name, platform and
 * server settings. Each handled branch answers through callbackContext.success with a string.
 */
package com.jalvilio.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalvilio.module.location.AutoLocation;
import com.jalvilio.sys.CallbackContext;
import com.jalvilio.sys.IPluginCallee;
import com.jalvilio.sys.util.ComUtil;
import com.jalvilio.sys.util.Globals;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退出系统、退出activity、拨号、发短信
 */
public class SystemPlugin implements IPluginCallee {

    /**
     * The exit check stands apart from the else-if chain that begins at finish, but no name
     * matches both. An unknown method returns without invoking the callback.
     */
    @Override
    public void execute(String method, JSONArray args, CallbackContext callbackContext) throws Exception {
        // 返回到手机桌面
        if ("exit".equals(method)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Home is launched in its own task, so the app moves to the background rather than
            // being finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callbackContext.getActivity().startActivity(intent);
            callbackContext.success("1");
        }
        // 关闭activity，参数为exit时取消定时器并结束进程
        if ("finish".equals(method)) {
            callbackContext.getActivity().finish();
            // An empty args array just finishes the activity. Only an exact "exit" first argument
            // also stops the alarm and the process.
            if (args.length() > 0 && "exit".equals(args.get(0))) {// 取消定时器
                Intent intentTimer = new Intent(callbackContext.getActivity(), AutoLocation.class);
                // AlarmManager cancels by matching PendingIntent, so request code 99 and the
                // AutoLocation target must equal those used when the alarm was set.
                PendingIntent pi = PendingIntent.getBroadcast(callbackContext.getActivity(), 99, intentTimer, 0);
                AlarmManager am = (AlarmManager) callbackContext.getActivity().getSystemService(Context.ALARM_SERVICE);
                // A failure to cancel is swallowed so the process is still killed.
                try {
                    am.cancel(pi);// 取消警报
                } catch (Exception e) {

                }
                android.os.Process.killProcess(android.os.Process.myPid());// 结束当前进程
            }
            callbackContext.success("1");
        }

        // 拨打电话
        else if (method.equals("callNum")) {
            // ACTION_CALL places the call directly rather than opening the dialer, which needs the
            // CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + args.getString(0)));
            callbackContext.getActivity().startActivity(intent);
            callbackContext.success("1");
        }
        // 发送短信
        else if (method.equals("sendMsg")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            // SENDTO with an smsto: address opens a messaging app with the recipient filled in,
            // and sends nothing itself.
            intent.setData(Uri.parse("smsto:" + args.getString(0)));
            callbackContext.getActivity().startActivity(intent);
            callbackContext.success("1");
        }
        // 取版本号
        else if (method.equals("getVersion")) {
            PackageInfo pi = callbackContext.getActivity().getPackageManager().getPackageInfo(callbackContext.getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            callbackContext.success(pi.versionName);
        }
        // 获取手机当前平台信息
        else if ("getSystemPalt".equals(method)) {
            JSONObject systemPlat = new JSONObject();
            systemPlat.put("systemplat", "android");
            callbackContext.success(systemPlat.toString());
        } else if ("getServerUrlInfo".equals(method)) {
            JSONObject retObj = new JSONObject();
            retObj.put("WEB_URL", Globals.WEB_URL);
            retObj.put("PAGE_URL", "file:///android_asset");
            SharedPreferences preferences = callbackContext.getActivity().getSharedPreferences("ServerUrlInfo", ComUtil.getSharedPreferencesMode());
            // When the flag was never stored, "false" is returned as a string.
            retObj.put("isAppInited", preferences.getString("isAppInited", "false"));
            callbackContext.success(retObj.toString());
        }

    }
}
