/*
 * Uploads locally queued records to the server on a background timer, and relays a pending push
 * notice to the activity's web page. Every 100 ms the timer task sends at most one row from
 * t_app_errorlog and one row from t_pub_pz. Database reads and deletes are posted to the shared
 * static handler, and the timer thread waits on each read through a wait/notify handshake. A row
 * is deleted only after the server answers "success", so a row whose upload fails stays queued and
 * is sent again on a later tick.
 */
package com.jalvilio.sys;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.jalvilio.plugin.CameraPlugin;
import com.jalvilio.plugin.JPushPlugin;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.HttpUtil;
import com.jalvilio.sys.util.NetSwitchUtil;
import com.jalvilio.sys.util.StringUtil;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UploadTask {

	private static Timer mTimer = null;
	/**
	 * Created with no arguments when the class is first initialized, so it posts to the Looper of
	 * that thread; every database access and the WebView call below run there.
	 */
	static Handler mHandler = new Handler();
	public static void start(final Context context)
	{
		// Cancelling any earlier timer first keeps repeated start calls from leaving several
		// timers uploading the same rows at once.
		stop();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			// Runs first 1000 ms after scheduling and then with a 100 ms fixed delay; ticks are
			// skipped while a photo capture is running or the network is down.
			@Override
			public void run()
			{
				//防止上传照片时重复上传
				if(CameraPlugin.isRunning)
				{
					return;
				}
				//防止没有网络环境时上传
				if(!NetSwitchUtil.isNetworkAvailable(context))
				{
					return;
				}
				//上传错误日志
				uploadErrorLog(context);
				//上传照片
				uploadPicture(context);
				
				// The push flag is a string compared with "true"; it is reset inside the posted
				// runnable, so the JavaScript notice is sent once for each time the flag is set.
				if(JPushPlugin.receivedMsg.equals("true")){
					 Log.d("JPushPlugin.receivedMsg",JPushPlugin.receivedMsg);
					//接受推送消息，激活页面
				       mHandler.post(new Runnable()
					   {
							public void run()
							{
								 ((SshionActivity) context).webView.loadUrl("javascript:WebPlugin.pushMsg('online')");
								 JPushPlugin.receivedMsg = "false"; 
							}
					    });
				   }
			}
		}, 1000, 100);
	}
	
	public static void stop()
	{
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public static void uploadPicture(Context context)
	{
		try
		{
			if(StringUtil.null2String(UserInfo.getGroupid()).trim().equals(""))
			{
				return;
			}
			
			// Blocks this timer thread for up to 100 ms while the main-thread query fills the map.
			Map<String,String> picMap = getPictureObj(context);
			final String pzid = StringUtil.null2String(picMap.get("pzid"));
			// An empty map means no queued picture was read in time, so this tick sends nothing.
			if(StringUtil.null2String(pzid).trim().equals("")) return;
			
			String pzlj = StringUtil.null2String(picMap.get("pzlj"));
			String pzsj = StringUtil.null2String(picMap.get("pzsj"));
			String pzbw = URLEncoder.encode(StringUtil.null2String(picMap.get("pzbw")),"UTF-8");
			
			//请求参数
			String params = "&pzid="+pzid+"&pzsj="+URLEncoder.encode(pzsj,"UTF-8")+"&pzbw="+pzbw;
			// pzsj and pzbw are URL-encoded (for example "a b" becomes "a+b"), while pzid, groupid
			// and unitid are appended unencoded.
			params += "&groupid="+UserInfo.getGroupid()
					+ "&unitid="+UserInfo.getUnitid();
			
			// The row's pzlj value is handed to HttpUtil together with the form fields; only a
			// trimmed reply of exactly "success" counts as delivered.
			String ret = StringUtil.null2String(HttpUtil.uploadPicture(pzlj, params,context)).trim();
			if("success".equals(ret))
			{
				// The delete is keyed by the pzid that was just uploaded, so only that one row
				// leaves the queue.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						SQLiteDatabase db = DBOperator.getDatabase(context);
						db.execSQL("DELETE FROM t_pub_pz WHERE pzid = ?", new Object[]{pzid});
						db.close();
					}
				});
			}
			
		}catch(Exception e)
		{
			Globals.log("上传图片",e,context);
		}
	}
	
	/**
	 * Posts a query for one t_pub_pz row to the handler thread, then waits on a private lock for
	 * at most 100 ms and returns the shared map as it stands at that moment. If the notify comes
	 * before this thread starts waiting, the wait lasts the full 100 ms. The map may be empty, and
	 * callers treat a blank pzid as "nothing to send".
	 */
	public static Map<String,String> getPictureObj(final Context context)
	{
		final Map<String,String> retObj = new Hashtable<String,String>();
		final Object synObj = new Object();
		mHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				SQLiteDatabase db = DBOperator.getDatabase(context);
				Cursor cursor = db.rawQuery("select * from t_pub_pz limit 1", null);
				if(cursor.moveToFirst())
				{
					String pzid = cursor.getString(cursor.getColumnIndex("pzid"));
					String pzlj = cursor.getString(cursor.getColumnIndex("pzlj"));
					String pzsj = cursor.getString(cursor.getColumnIndex("pzsj"));
					String pzbw = cursor.getString(cursor.getColumnIndex("pzbw"));
					retObj.put("pzlj", pzlj);
					retObj.put("pzbw", pzbw);
					retObj.put("pzsj", pzsj);
					// pzid最后放入：等待超时的调用者读到pzid时，其余各项已经齐全
					retObj.put("pzid", pzid);
				}
				// The cursor and database are closed before the notify, so the waiting thread can
				// run again only after the handler is done with the database.
				cursor.close();
				db.close();
				//通知
				synchronized(synObj) 
				{
					synObj.notify();
				}
			}
		});
		
		//等待
		try
		{
			synchronized(synObj) 
			{
				// A timeout of 100 ms keeps a busy or blocked handler thread from stalling the
				// timer task for longer than one tick.
				synObj.wait(100);
			}
		}catch(Exception e){}
		
		return retObj;
	}
	
	/**
	 * 上传错误日志
	 */
	public static void uploadErrorLog(final Context context)
	{
		// Reuses the row map as the POST form, so every column of the log row is sent as a field,
		// alongside the user fields added below.
		Map<String,String> params = getErrorLogObj(context);
		final String logid = StringUtil.null2String(params.get("logid")).trim();
		// A blank logid means no row was read in time, so nothing is posted.
		if(logid.length() == 0)
		{
			return;
		}
		
		params.put("groupid", UserInfo.getGroupid());
		params.put("unitid", UserInfo.getUnitid());
		params.put("userid", UserInfo.getUserid());
		params.put("doAction", "uploadErrorLog");
		
		// The server action is chosen by the doAction field, not by the path.
		String retData = HttpUtil.post(Globals.WEB_URL + "/private/json/phone.xp", params);
		retData = StringUtil.null2String(retData).trim();
		// The row is deleted only on an exact "success" reply; any other reply leaves it queued
		// for the next tick.
		if("success".equals(retData))
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					SQLiteDatabase db = DBOperator.getDatabase(context);
					db.execSQL("DELETE FROM t_app_errorlog WHERE logid = ?", new Object[]{logid});
					db.close();
				}
			});
		}
	}
	
	/**
	 * Works the same way as getPictureObj but reads one t_app_errorlog row; the same 100 ms wait
	 * and the same early-notify case apply.
	 */
	public static Map<String,String> getErrorLogObj(final Context context)
	{
		final Map<String,String> retObj = new Hashtable<String,String>();
		final Object synObj = new Object();
		mHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				SQLiteDatabase db = DBOperator.getDatabase(context);
				Cursor cursor = db.rawQuery("select * from t_app_errorlog limit 1", null);
				if(cursor.moveToFirst())
				{
					String logid = cursor.getString(cursor.getColumnIndex("logid"));
					String logtime = cursor.getString(cursor.getColumnIndex("logtime"));
					String logtype = cursor.getString(cursor.getColumnIndex("logtype"));
					String modename = cursor.getString(cursor.getColumnIndex("modename"));
					String logcontent = cursor.getString(cursor.getColumnIndex("logcontent"));
					retObj.put("logtime",logtime);
					retObj.put("logtype",logtype);
					retObj.put("modename",modename);
					retObj.put("logcontent",logcontent);
					// logid最后放入：等待超时的调用者读到logid时，其余各项已经齐全
					retObj.put("logid",logid);
				}
				cursor.close();
				db.close();
				//通知
				synchronized(synObj) 
				{
					synObj.notify();
				}
			}
		});
		
		//等待
		try
		{
			synchronized(synObj) 
			{
				synObj.wait(100);
			}
		}catch(Exception e){}
		
		return retObj;
	}
}
