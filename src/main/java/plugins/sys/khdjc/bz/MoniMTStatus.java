/*
 * Every few minutes, reads the device's GPS, network, SIM and SD card flags for the logged-in user
 * and compares them with the stored row in t_CMoni_MTDeviceStatus. When they differ, it sends them
 * to the server. start schedules a Timer whose task opens the database, runs checkMTRunStatus and
 * closes it; stop cancels that timer. checkMTRunStatus inserts the row after the first successful
 * upload. After that it rewrites the row with isUpload 0 on change, then sets isUpload to 1 once
 * an upload returns "success". Failed uploads go to a background thread that retries until it
 * succeeds, and uploadMTRunStatus switches mobile data on around the request when no network is
 * available.
 */
package plugins.sys.khdjc.bz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.SsionApplication;
import com.jalvilio.sys.UserInfo;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.HttpUtil;
import com.jalvilio.sys.util.NetSwitchUtil;
import com.jalvilio.sys.util.StringUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MoniMTStatus {
	/**
	 * Shared by start and stop; it is non-null only while a schedule is active.
	 */
	private static Timer mTimer = null;
	// the background retry upload, at most one at a time
	private static Thread retryThread = null;
	// check interval in minutes
	private static long SMSJ=1;
	
	public static void start(final Context context) {
		// Cancels any earlier timer so that repeated start calls never leave two schedules
		// running.
		stop();
		
		mTimer = new Timer();
		// The first run has delay 0, and later runs follow every SMSJ minutes; with SMSJ = 1 the
		// period is 1*60*1000 = 60000 ms. A Timer runs its tasks on one thread, so ticks do not
		// overlap.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Ticks do nothing while the user id is the empty string.
				if(!UserInfo.getUserid().equals("")) {
					SQLiteDatabase db = DBOperator.getDatabase(context);
					
					checkMTRunStatus(db, context);
						
					if(db != null) {
						db.close();
					}   
				}
			}

		}, 0, SMSJ*60*1000);	
	}
	
	public static void stop() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Starts the retry only when none is running; while it runs, each tick still finds the row
	 * pending and tries the upload itself.
	 */
	private static void startRetry(Runnable retry) {
		// A thread that has finished is replaced. If one is still alive, the new runnable is
		// dropped, and the row stays pending for a later tick to retry.
		if(retryThread == null || !retryThread.isAlive()) {
			retryThread = new Thread(retry);
			retryThread.start();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private static void checkMTRunStatus(SQLiteDatabase db ,Context context){
		// current group and user, joined as "group&user"
		String curGroupId = UserInfo.getGroupid();
		String curUserId = UserInfo.getUserid();
		
		StringBuilder curGroupUser = new StringBuilder();
		curGroupUser.append(curGroupId);
		curGroupUser.append("&");
		curGroupUser.append(curUserId);
		// device status flags: "1" = on/present, "0" = off/absent
		String isOpenGPS = MTStatusUtil.isOpenGPS(context)==false ? "0" : "1";
		String isConnectInternet = MTStatusUtil.isConnectInternet(context)==false?"0":"1";
		String isOpenSimLocStatus=MTStatusUtil.isOpenSimLocStatus(context)==false?"0":"1";
		String isCarrySDCardStatus = MTStatusUtil.isCarrySDCard(context)==false ? "0" : "1";
		// Only the first row is read, so the table is used as holding one status row.
		Cursor statuCursor = db.rawQuery("select * from t_CMoni_MTDeviceStatus ", null);
		int count = statuCursor.getCount();
		// no stored status yet: upload it and insert the first row once the upload succeeds
		if(count == 0){
			long curTime = System.currentTimeMillis(); 
			// Seconds precision: gatherTime is formatted and then parsed back, so the stored
			// Timestamp carries no milliseconds and matches the string that was sent.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String  gatherTime= dateFormat.format(curTime);
			try {
				// The insert happens only on success. A failed first upload leaves the table
				// empty, so the next tick takes this branch again.
				if("success".equals(StringUtil.null2String(uploadMTRunStatus(curGroupUser.toString(), isOpenGPS, isConnectInternet,
						isOpenSimLocStatus, isCarrySDCardStatus, gatherTime, context)))){
					Timestamp gatherSj = new Timestamp(dateFormat.parse(gatherTime).getTime());
					int isUpload = 1;
					// Later updates find the row by this MTId.
					db.execSQL("insert into t_CMoni_MTDeviceStatus(groupUser,MTId,gPSStatus,netStatus,simLocStatus,sDCardStatus,gatherTime,isUpload) values(?,?,?,?,?,?,?,?)", new Object[]{
						curGroupUser.toString(), MTInfoUtil.getMtid(SsionApplication.getInstance()), isOpenGPS, isConnectInternet, 
						isOpenSimLocStatus, isCarrySDCardStatus, gatherSj, isUpload});
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// stored status exists: act only if something changed or the last upload failed
			if(statuCursor.moveToFirst()){
				String groupUser = statuCursor.getString(statuCursor.getColumnIndex("groupUser"));
				String gPSStatus = statuCursor.getString(statuCursor.getColumnIndex("gPSStatus"));
				String netStatus = statuCursor.getString(statuCursor.getColumnIndex("netStatus"));
				String simLocStatus = statuCursor.getString(statuCursor.getColumnIndex("simLocStatus"));
				String sDCardStatus = statuCursor.getString(statuCursor.getColumnIndex("sDCardStatus"));
				String gatherTime = statuCursor.getString(statuCursor.getColumnIndex("gatherTime"));
				String isPreUpload = statuCursor.getString(statuCursor.getColumnIndex("isUpload"));
				String gatherSjString = "";
				// Example: the stored gPSStatus is "1" and GPS is now off, giving "0". The
				// condition is true even if the user and the other flags are unchanged. A row left
				// with isUpload "0" also re-enters here on every tick.
				if(!curGroupUser.toString().trim().equals(groupUser) || !isPreUpload.equals("1") || !isOpenGPS.equals(gPSStatus)
						|| !isConnectInternet.equals(netStatus) || !isOpenSimLocStatus.equals(simLocStatus) || !isCarrySDCardStatus.equals(sDCardStatus)) {
					// save the new status unless the network was down both before and now
					if(!netStatus.equals("0") || !isConnectInternet.equals("0")){
						long curTime = System.currentTimeMillis(); 
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						gatherSjString = dateFormat.format(curTime);
						try {
							Timestamp gatherSj = new Timestamp(dateFormat.parse(gatherSjString).getTime());
							int isUpload = 0;
							db.execSQL("update t_CMoni_MTDeviceStatus set groupUser=?,gPSStatus=?,netStatus=?,simLocStatus=?,sDCardStatus=?,gatherTime=?,isUpload=? where MTId=?", new Object[]{
									curGroupUser, isOpenGPS, isConnectInternet, isOpenSimLocStatus, 
									isCarrySDCardStatus, gatherSj, isUpload, MTInfoUtil.getMtid(SsionApplication.getInstance())});
						} catch (ParseException e) {
							e.printStackTrace();
						}	
					}
					// Offline now: nothing is sent. The row just saved has netStatus "0", so once
					// the network returns, the next tick takes the branch below.
					if(isConnectInternet.equals("0")){
						statuCursor.close();
						return;
					} else if(netStatus.equals("0")) {
						// network was down before: upload the previously stored status, retrying in the background until it succeeds.
						// The row already holds the new status, so it is marked uploaded only while it still
						// holds the status sent (same gatherTime); else it stays pending for the next tick.
						if("success".equals(StringUtil.null2String(uploadMTRunStatus(groupUser, gPSStatus, netStatus,
								simLocStatus, sDCardStatus, gatherTime, context)))){
							int isUpload = 1;
							// Timestamp.valueOf parses the stored gatherTime string so that the
							// where clause matches the row that held the status just sent.
							db.execSQL("update t_CMoni_MTDeviceStatus set isUpload=? where MTId=? and gatherTime=?", new Object[]{isUpload,
									MTInfoUtil.getMtid(SsionApplication.getInstance()), Timestamp.valueOf(gatherTime)});
						}else{
							// These are final copies so the anonymous Runnable can capture the
							// previous status.
							final String preGPSStatus = gPSStatus;
							final String preNetStatus = netStatus;
							final String preSimLocStatus = simLocStatus;
							final String preSDCardStatus = sDCardStatus;
							final String preGatherTime = gatherTime;
							final String preGroupUser = groupUser;
							startRetry(new Runnable() {
								@Override
								public void run() {
									boolean runFlag = true;
									// The retry thread opens its own database handle through the
									// application instance and closes it when the loop ends.
									SQLiteDatabase db = DBOperator.getDatabase(SsionApplication.getInstance());
									// The loop ends only on a "success" reply; each pass posts the
									// same status again.
									while(runFlag){
										if("success".equals(StringUtil.null2String(uploadMTRunStatus(preGroupUser, preGPSStatus, preNetStatus,
												preSimLocStatus, preSDCardStatus, preGatherTime, SsionApplication.getInstance())).trim())){
											int isUpload = 1;
											db.execSQL("update t_CMoni_MTDeviceStatus set isUpload=? where MTId=? and gatherTime=?", new Object[]{isUpload,
													MTInfoUtil.getMtid(SsionApplication.getInstance()), Timestamp.valueOf(preGatherTime)});
											runFlag = false;
										}
									}
									if(db != null) {
										db.close();
									}   
								}
							});
						}
					} else {
						// upload the new status, retrying in the background until it succeeds
						if("success".equals(StringUtil.null2String(uploadMTRunStatus(curGroupUser.toString(), isOpenGPS, isConnectInternet,
										isOpenSimLocStatus, isCarrySDCardStatus, gatherSjString, context)))){
							int isUpload = 1;
							// This matches on MTId alone, marking the row just rewritten with this
							// status.
							db.execSQL("update t_CMoni_MTDeviceStatus set isUpload=? where MTId=?", new Object[]{isUpload, MTInfoUtil.getMtid(SsionApplication.getInstance())});
						}else{
							final String preGps = isOpenGPS;
							final String preConnect = isConnectInternet;
							final String preOpenSimLoc = isOpenSimLocStatus;
							final String preCarrySDCard = isCarrySDCardStatus;
							final String preGatherTime = gatherSjString;
							// The group and user are captured as a string now, so a later user
							// change does not alter what the retry sends.
							final String preCurGroupUser = curGroupUser.toString();
							startRetry(new Runnable() {
								@Override
								public void run() {
									boolean runFlag = true;
									SQLiteDatabase db = DBOperator.getDatabase(SsionApplication.getInstance());
									while(runFlag){
										if("success".equals(StringUtil.null2String(uploadMTRunStatus(preCurGroupUser, preGps, preConnect,
												preOpenSimLoc, preCarrySDCard, preGatherTime, SsionApplication.getInstance())).trim())){
											int isUpload = 1;
											// later ticks may have stored a newer status meanwhile
											db.execSQL("update t_CMoni_MTDeviceStatus set isUpload=? where MTId=? and gatherTime=?", new Object[]{isUpload,
													MTInfoUtil.getMtid(SsionApplication.getInstance()), Timestamp.valueOf(preGatherTime)});
											runFlag = false;
										}
									}
									if(db != null) {
										db.close();
									}   
								}
							});
						}
					}
				}
			}
		}
		if(statuCursor != null) {
			statuCursor.close();
		}
	}
	
	/**
	 * Uses the same encoding as the status flags: true becomes "1" and false becomes "0".
	 */
	public static String booleanToStr(boolean flag) {
		return flag==true ? "1" : "0";
	}
	
	private static String uploadMTRunStatus(String groupUser, String isOpenGPS, 
			String isConnectInternet, String isOpenSimLocStatus, String isCarrySDCardStatus, String gatherTime, Context context){
		// switch mobile data on for the upload if no network is available, and off again afterwards
		boolean isOpen = false;
		// isOpen records whether this call turned mobile data on, so data is switched off
		// afterwards only in that case.
		if(!NetSwitchUtil.isNetworkAvailable(context)){
			NetSwitchUtil.toggleMobileData(context, true);
			isOpen = true;
		}
		Map<String, String> params = new Hashtable<String, String>();
		// groupUser must hold an "&". For example, "g1&u7" gives groupId "g1" and userId "u7", and
		// "&u7" gives an empty groupId.
		String[] groupUserArray = groupUser.split("&");
		params.put("groupId", groupUserArray[0]);
		params.put("userId", groupUserArray[1]);
		// The terminal id is read from the given context, not from the stored row.
		params.put("mTId", MTInfoUtil.getMtid(context));
		params.put("gPSStatus", isOpenGPS);
		params.put("netStatus", isConnectInternet);
		params.put("simLocStatus", isOpenSimLocStatus);
		params.put("sDCardStatus", isCarrySDCardStatus);
		params.put("gatherTime", gatherTime);
		// The reply is trimmed; callers treat only the exact text "success" as an accepted upload.
		String result = StringUtil.null2String(HttpUtil.post(Globals.WEB_URL + "/app/plugins/bui/khdjc/bz.xp?doAction=uploadMTDeviceStatus", params)).trim();
		if(isOpen){
			NetSwitchUtil.toggleMobileData(context, false);
		}
		return result;
	}

}
