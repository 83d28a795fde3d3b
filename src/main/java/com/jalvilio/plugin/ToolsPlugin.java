/*
 * Serves plugin calls from the web layer by dispatching on an action name: it shows toasts and
 * loading dialogs, reports network state, opens an image browser, stores user details, and
 * collects device and permission data. Device details are compared with the single row kept in
 * t_CMoni_MTInfo, and that row is rewritten only when they differ. Permission state lives in
 * t_CMoni_MTPermExcepLog, where isExce marks a denied permission and isUpload marks whether it was
 * already sent. checkPerm reconciles those rows with the live grant state, and uploadNormalPerm
 * sends the granted ones in one batch. Replies go back through the CallbackContext as strings,
 * mostly JSON text.
 */
package com.jalvilio.plugin;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.widget.Toast;

import com.jalvilio.module.imgbrowser.ImgBrowserActivity;
import com.jalvilio.sys.CallbackContext;
import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.IPluginCallee;
import com.jalvilio.sys.SshionActivity;
import com.jalvilio.sys.SsionApplication;
import com.jalvilio.sys.UserInfo;
import com.jalvilio.sys.util.ComUtil;
import com.jalvilio.sys.util.NetSwitchUtil;
import com.jalvilio.sys.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import plugins.sys.khdjc.bz.MTInfoUtil;
import plugins.sys.khdjc.bz.MTPermStatu;
import plugins.sys.khdjc.bz.MoniMTStatus;

public class ToolsPlugin implements IPluginCallee
{

	/**
	 * Each action branch finishes with a success callback. An action that matches no branch
	 * returns without calling back at all. Any exception thrown inside a branch propagates to the
	 * caller instead of producing a reply.
	 */
	@Override
	public void execute(String action, JSONArray args, CallbackContext callbackContext) throws Exception
	{
		if ("toast".equals(action))
		{
			// The first argument is the message text. The reply "1" only confirms the call was
			// handled.
			Toast.makeText(callbackContext.getActivity(), args.getString(0), Toast.LENGTH_SHORT).show();
			callbackContext.success("1");
		}
		else if ("getMTInfor".equals(action))
		{

			JSONObject iJsonObject = new JSONObject();

			// mTId is reported but left out of the change comparison below, so a change in mTId
			// alone does not set isChangeMTInfo to "1".
			String mTId = MTInfoUtil.getMtid(SsionApplication.getInstance()); // MTID-机身编号
			String mTType = "1"; // 设备类型
			String serialNumber = MTInfoUtil.getSerialNumber(); // 终端串号
			String brand = MTInfoUtil.getBrand(); // 终端品牌
			String model = MTInfoUtil.getModel(); // 终端型号
			String hardwareVersion = MTInfoUtil.getHardwareVersion(); // 硬件版本
			String androidVersion = MTInfoUtil.getAndroidVersion(); // 安卓版本
			String baseVersion = MTInfoUtil.getBaseVersion(); // 基带版本
			String kernelVersion = MTInfoUtil.getKernelVersion(); // 内核版本
			String internalVersion = MTInfoUtil.getInternalVersion(); // 内部版本
			String romVersion = MTInfoUtil.getRomVersion(); // ROM版本
			String isDoubleMode = MTInfoUtil.isDoubleMode(SsionApplication.getInstance()); // 是否双模
			String IMEI1 = MTInfoUtil.getIMEI1(SsionApplication.getInstance()); // IMEI1
			String IMEI2 = MTInfoUtil.getIMEI2(SsionApplication.getInstance()); // IMEI2
			String runMemory = MTInfoUtil.getRunMemory(SsionApplication.getInstance()); // 运行内存
			String internalSpace = MTInfoUtil.getInternalSpace(); // 内部空间
			String externalSpace = MTInfoUtil.getExternalSpace(SsionApplication.getInstance()); // 外部空间
			String widthHeight = MTInfoUtil.getWidthHeight(SsionApplication.getInstance()); // 屏幕宽高
			String CPU = MTInfoUtil.getCPU(); // CPU
			String iccid1 = MTInfoUtil.getIccid1(SsionApplication.getInstance()); // 卡1_ICC_ID
			String iccid2 = MTInfoUtil.getIccid2(); // 卡2_ICC_ID
			String imsi1 = MTInfoUtil.getImsi1(SsionApplication.getInstance()); // IMSI1
			String imsi2 = MTInfoUtil.getImsi2(); // IMSI2
			String opType = "2"; // 操作标识
			// Starts as "1" so that an empty table, or a cursor that cannot move to its first row,
			// counts as changed and triggers the rewrite below.
			String isChangeMTInfo = "1"; // 机身信息是否变化1于查询本地机身信息有变化,0:与数据库一致
			SQLiteDatabase dataDb = DBOperator.getDatabase(SsionApplication.getInstance());

			Cursor mTInfoCursor = dataDb.rawQuery("select * from t_CMoni_MTInfo ", null);
			int count = mTInfoCursor.getCount();
			if (count > 0)
			{
				if (mTInfoCursor.moveToFirst())
				{
					String prevBrand = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("Brand"));
					String prevModel = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("Model"));
					String prevCPU = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("CPU"));
					String prevRunMemory = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("RunMemory"));
					String prevInternalSpace = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("InternalSpace"));
					String prevExternalSpace = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("ExternalSpace"));
					String prevWidthHeight = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("WidthHeight"));
					String prevSN = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("SN"));
					String prevIsDoubleMode = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("IsDoubleMode"));
					String prevIMEI1 = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("IMEI1"));
					String prevIMEI2 = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("IMEI2"));
					String prevICCID1 = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("ICCID1"));
					String prevICCID2 = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("ICCID2"));
					String prevIMSI1 = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("IMSI1"));
					String prevIMSI2 = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("IMSI2"));
					String prevAndroidVersion = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("AndroidVersion"));
					String prevHardwareVersion = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("HardwareVersion"));
					String prevBaseVersion = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("BaseVersion"));
					String prevKernelVersion = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("KernelVersion"));
					String prevInternalVersion = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("InternalVersion"));
					String prevRomVersion = mTInfoCursor.getString(mTInfoCursor.getColumnIndex("RomVersion"));

					// Both sides join the same 21 values in the same column order, with SN pairing
					// with serialNumber, and equal hashes are taken to mean unchanged. A null on
					// either side becomes the text "null" in its string.
					int mTInfoHashCode = (brand + model + CPU + runMemory + internalSpace + externalSpace + widthHeight + serialNumber
							+ isDoubleMode + IMEI1 + IMEI2 + iccid1 + iccid2 + imsi1 + imsi2 + androidVersion + hardwareVersion
							+ baseVersion + kernelVersion + internalVersion + romVersion).hashCode();
					int prevMTInfoHashCode = (prevBrand + prevModel + prevCPU + prevRunMemory + prevInternalSpace + prevExternalSpace
							+ prevWidthHeight + prevSN + prevIsDoubleMode + prevIMEI1 + prevIMEI2 + prevICCID1 + prevICCID2 + prevIMSI1
							+ prevIMSI2 + prevAndroidVersion + prevHardwareVersion + prevBaseVersion + prevKernelVersion
							+ prevInternalVersion + prevRomVersion).hashCode();
					if (mTInfoHashCode == prevMTInfoHashCode)
					{
						isChangeMTInfo = "0";
					}
				}

			}
			// On a change the table is emptied before the insert, so it holds exactly one row: the
			// one the next call compares against.
			if (isChangeMTInfo.equals("1"))
			{
				// 更新本地数据库机身信息
				dataDb.execSQL("delete  from t_CMoni_MTInfo ", new Object[0]);
				StringBuilder insertMTinforSql = new StringBuilder();
				insertMTinforSql.append("insert into t_CMoni_MTInfo(Brand,Model,CPU,RunMemory,InternalSpace,ExternalSpace,");
				insertMTinforSql.append("WidthHeight,SN,IsDoubleMode,IMEI1,IMEI2,ICCID1,ICCID2,IMSI1,IMSI2,AndroidVersion,");
				insertMTinforSql.append("HardwareVersion,BaseVersion,KernelVersion,InternalVersion,RomVersion)");
				insertMTinforSql.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				dataDb.execSQL(insertMTinforSql.toString(), new String[] { brand, model, CPU, runMemory, internalSpace, externalSpace,
						widthHeight, serialNumber, isDoubleMode, IMEI1, IMEI2, iccid1, iccid2, imsi1, imsi2, androidVersion, hardwareVersion,
						baseVersion, kernelVersion, internalVersion, romVersion });

				iJsonObject.put("isChangeMTInfo", isChangeMTInfo); // 机身信息是否变化
				iJsonObject.put("mTId", mTId);
				iJsonObject.put("mTType", mTType);
				iJsonObject.put("serialNumber", serialNumber);
				iJsonObject.put("brand", brand);
				iJsonObject.put("model", model);
				iJsonObject.put("hardwareVersion", hardwareVersion);
				iJsonObject.put("androidVersion", androidVersion);
				iJsonObject.put("baseVersion", baseVersion);
				iJsonObject.put("kernelVersion", kernelVersion);
				iJsonObject.put("internalVersion", internalVersion);
				iJsonObject.put("romVersion", romVersion);
				iJsonObject.put("isDoubleMode", isDoubleMode);
				iJsonObject.put("IMEI1", IMEI1);
				iJsonObject.put("IMEI2", IMEI2);
				iJsonObject.put("runMemory", runMemory);
				iJsonObject.put("internalSpace", internalSpace);
				iJsonObject.put("externalSpace", externalSpace);
				iJsonObject.put("widthHeight", widthHeight);
				iJsonObject.put("CPU", CPU);
				iJsonObject.put("iccid1", iccid1);
				iJsonObject.put("iccid2", iccid2);
				iJsonObject.put("imsi1", imsi1);
				iJsonObject.put("ismi2", imsi2);
				iJsonObject.put("opType", opType);
			}
			else
			{
				// When nothing changed, the reply carries only the flag, mTId, IMEI1 and opType,
				// leaving out the device details sent in the branch above.
				iJsonObject.put("isChangeMTInfo", isChangeMTInfo); // 机身信息是否变化
				iJsonObject.put("mTId", mTId);
				iJsonObject.put("IMEI1", IMEI1);
				iJsonObject.put("opType", opType);
			}
			// The cursor and database are closed only here, after both the comparison and the
			// optional rewrite have used the same handle.
			if (mTInfoCursor != null) mTInfoCursor.close();
			if (dataDb != null)
			{
				dataDb.close();
			}
			callbackContext.success(iJsonObject.toString());
		}
		else if ("saveUserInfo".equals(action))
		{
			saveUserInfo(args, callbackContext);
		}
		else if ("getNetStatus".equals(action))
		{
			// The encoding is inverted: "0" means a network is available and "1" means none.
			callbackContext.success(NetSwitchUtil.isNetworkAvailable(callbackContext.getActivity()) ? "0" : "1");
		}
		else if ("showLoading".equals(action))
		{
			SshionActivity.showDialogLoading();
			callbackContext.success("1");
		}
		else if ("hideLoading".equals(action))
		{
			SshionActivity.hideDialogLoading();
			callbackContext.success("1");
		}
		else if ("startImageBrowser".equals(action))
		{
			ArrayList<String> sImgList = new ArrayList<String>();// 图片源
			// sInfoList stays empty, while every argument is taken in order as an image source
			// string.
			ArrayList<String> sInfoList = new ArrayList<String>();// 图片源信息
			for (int i = 0; i < args.length(); i++)
			{
				sImgList.add(args.getString(i));
			}
			ImgBrowserActivity.startImageBrowser(callbackContext.getActivity(), sImgList, sInfoList);
			callbackContext.success("1");
		}
		else if ("mTPermList".equals(action))
		{
			// The denied-permission text comes prebuilt from MTPermStatu and is wrapped under
			// noMTPermList, the same key that checkPerm replies with.
			StringBuilder noMTPermList = MTPermStatu.getMTNoPermBuilder();
			JSONObject noMTPermJsonObject = new JSONObject();
			noMTPermJsonObject.put("noMTPermList", noMTPermList.toString());
			callbackContext.success(noMTPermJsonObject.toString());
		}
		else if (action.equals("checkPerm"))
		{
			// Collects one "code&number&name&remarks&id" entry per still-denied permission, joined
			// with "@".
			StringBuilder mTExcPermStatusBuilder = new StringBuilder();// 例外权限list
			SQLiteDatabase db = DBOperator.getDatabase(SsionApplication.getInstance());
			// uploadMTExcePerm runs first, and uploadNormalPerm then sends and deletes any pending
			// granted rows, so the reads below see the table after both.
			MTPermStatu.uploadMTExcePerm(db);
			uploadNormalPerm(db);
			// These are exception rows never uploaded. Their ids decide below whether a permission
			// that is now granted needs reporting at all.
			Cursor isUploadPermExec = db.rawQuery("select * from t_CMoni_MTPermExcepLog where isExce=1 and isUpload=0 order by orderNo Asc",
					null);
			int isNoUploadCount = isUploadPermExec.getCount();
			final ArrayList<String> noUploadExcePerm = new ArrayList<String>();
			if (isNoUploadCount > 0)
			{
				while (isUploadPermExec.moveToNext())
				{
					String noUploadExcePermid = isUploadPermExec.getString(isUploadPermExec.getColumnIndex("permId"));
					noUploadExcePerm.add(noUploadExcePermid);
				}
			}

			Cursor permExecCursor = db.rawQuery("select * from t_CMoni_MTPermExcepLog where isExce=1 order by orderNo Asc", null);
			int count = permExecCursor.getCount();

			JSONObject retObj = new JSONObject();
			if (count != 0)
			{
				while (permExecCursor.moveToNext())
				{
					String permcode = permExecCursor.getString(permExecCursor.getColumnIndex("permCode"));
					String permnumber = permExecCursor.getString(permExecCursor.getColumnIndex("permnumber"));
					String permName = permExecCursor.getString(permExecCursor.getColumnIndex("permName"));
					String remarks = permExecCursor.getString(permExecCursor.getColumnIndex("remarks"));
					String permid = permExecCursor.getString(permExecCursor.getColumnIndex("permId"));
					String orderNo = permExecCursor.getString(permExecCursor.getColumnIndex("orderNo"));

					boolean isPhonePerm = ComUtil.isPermissionGranted(permcode, SsionApplication.getInstance());
					// On API 19 and above, and for any permnumber other than "45", the numeric
					// check must also pass, so the permission counts as granted only when both
					// checks agree. In that case permnumber must parse as an int, or parseInt
					// throws.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && permnumber != null && !permnumber.equals("45"))
					{
						boolean isMtPerm = ComUtil.isPermissionGranted(SsionApplication.getInstance(), Integer.parseInt(permnumber));
						isPhonePerm = isPhonePerm ? isMtPerm : false;
					}
					if (isPhonePerm)
					{
						// A denial that was never uploaded was never reported, so its row is
						// deleted instead of being sent as a recovery.
						if (noUploadExcePerm.contains(permid))
						{
							int isExce = 1;
							db.execSQL("delete from t_CMoni_MTPermExcepLog  where permid=? and isExce=? ", new Object[] { permid, isExce });
						}
						else
						{
							// A reported denial that is now granted becomes a normal, unsent row.
							// It is uploaded at once and deleted on "success"; on any other result
							// it stays for uploadNormalPerm to send later.
							int isExce = 0;
							int isUpload = 0;
							db.execSQL("update t_CMoni_MTPermExcepLog set isExce=?,isUpload=? where permid=?", new Object[] { isExce,
									isUpload, permid });
							// Same record layout as uploadNormalPerm: six '&'-separated fields,
							// then booleanToStr(true) as the seventh.
							StringBuilder oneNormalPerm = new StringBuilder();
							oneNormalPerm.append(permcode);
							oneNormalPerm.append("&");
							oneNormalPerm.append(permnumber);
							oneNormalPerm.append("&");
							oneNormalPerm.append(permName);
							oneNormalPerm.append("&");
							oneNormalPerm.append(remarks);
							oneNormalPerm.append("&");
							oneNormalPerm.append(permid);
							oneNormalPerm.append("&");
							oneNormalPerm.append(orderNo);
							oneNormalPerm.append("&");
							oneNormalPerm.append(MoniMTStatus.booleanToStr(true));
							String result = MTPermStatu.uploadMTPermNormalStatusLog(SsionApplication.getInstance(), oneNormalPerm);
							if ("success".equals(StringUtil.null2String(result).trim()))
							{
								// 立即删除已上传的记录，避免下面再次上传
								db.execSQL("delete from t_CMoni_MTPermExcepLog where permid=? and isExce=?", new Object[] {
										permid, 0 });
							}
						}
					}
					else
					{
						// Denied entries carry five fields, without orderNo and the status field
						// that upload records have.
						StringBuilder mTNoPerm = new StringBuilder();
						mTNoPerm.append(permcode);
						mTNoPerm.append("&");
						mTNoPerm.append(permnumber);
						mTNoPerm.append("&");
						mTNoPerm.append(permName);
						mTNoPerm.append("&");
						mTNoPerm.append(remarks);
						mTNoPerm.append("&");
						mTNoPerm.append(permid);
						mTExcPermStatusBuilder.append(mTNoPerm);
						mTExcPermStatusBuilder.append("@");
					}
				}
				// Every entry is at least "&&&&@", so a length above 1 means some permission is
				// still denied, and only the trailing "@" is removed. For example, entries A and B
				// give "A@B@", which is sent as "A@B".
				if (mTExcPermStatusBuilder.length() > 1)
				{
					mTExcPermStatusBuilder.deleteCharAt(mTExcPermStatusBuilder.length() - 1);
				}
				else
				{
					// With no denials left, pending normal rows are sent again. On "fail", a
					// background thread opens its own database handle and calls uploadNormalPerm
					// repeatedly, with no pause, until it returns "success", so this reply is not
					// held up by the retries.
					String isNormalEmpty = uploadNormalPerm(db);
					if ("fail".equals(StringUtil.null2String(isNormalEmpty).trim()))
					{
						// 上传失败时在后台线程中重试，直到成功
						new Thread(new Runnable()
						{

							@Override
							public void run()
							{
								boolean runFlag = true;
								SQLiteDatabase db = DBOperator.getDatabase(SsionApplication.getInstance());
								while (runFlag)
								{
									String isNormalEmpty = uploadNormalPerm(db);
									if ("success".equals(StringUtil.null2String(isNormalEmpty).trim()))
									{
										runFlag = false;
									}
								}
								if (db != null)
								{
									db.close();
								}
							}
						}).start();
					}
					mTExcPermStatusBuilder.append("");
				}
			}
			else
			{
				mTExcPermStatusBuilder.append("");
			}
			// The list is trimmed and sent. An empty string means no permission is currently
			// denied or no exception rows exist.
			retObj.put("noMTPermList", mTExcPermStatusBuilder.toString().trim());

			// The reply goes out before the cursors and database are closed. A retry thread, if
			// started, uses its own handle rather than this one.
			callbackContext.success(retObj.toString());
			if (permExecCursor != null) permExecCursor.close();
			if (isUploadPermExec != null) isUploadPermExec.close();
			if (db != null)
			{
				db.close();
			}


		}
	}

	/**
	 * Sends all granted, unsent rows (isExce=0, isUpload=0), ordered by orderNo, to the server as
	 * one '@'-joined batch and deletes them on success. Returns "success" when nothing was pending
	 * or the upload answered "success". Otherwise it returns "fail" and the rows stay for a later
	 * call.
	 */
	public String uploadNormalPerm(SQLiteDatabase db) throws SQLException
	{
		// Holds the ids of the rows in this batch, so that exactly those rows are deleted after
		// the upload.
		final ArrayList<String> uploadPermId = new ArrayList<String>();
		Cursor permNormalCursor = db.rawQuery("select * from t_CMoni_MTPermExcepLog where isExce=0 and isUpload=0 order by orderNo Asc", null);
		if (permNormalCursor.getCount() != 0)
		{
			StringBuilder mTNormalPermStatusBuilder = new StringBuilder();
			while (permNormalCursor.moveToNext())
			{
				String permcode = permNormalCursor.getString(permNormalCursor.getColumnIndex("permCode"));
				String permnumber = permNormalCursor.getString(permNormalCursor.getColumnIndex("permnumber"));
				String permName = permNormalCursor.getString(permNormalCursor.getColumnIndex("permName"));
				String remarks = permNormalCursor.getString(permNormalCursor.getColumnIndex("remarks"));
				String permid = permNormalCursor.getString(permNormalCursor.getColumnIndex("permId"));
				String orderNo = permNormalCursor.getString(permNormalCursor.getColumnIndex("orderNo"));
				uploadPermId.add(permid);
				StringBuilder mTPermstatu = new StringBuilder();
				mTPermstatu.append(permcode);
				mTPermstatu.append("&");
				mTPermstatu.append(permnumber);
				mTPermstatu.append("&");
				mTPermstatu.append(permName);
				mTPermstatu.append("&");
				mTPermstatu.append(remarks);
				mTPermstatu.append("&");
				mTPermstatu.append(permid);
				mTPermstatu.append("&");
				mTPermstatu.append(orderNo);
				mTPermstatu.append("&");
				mTPermstatu.append(MoniMTStatus.booleanToStr(true));
				mTNormalPermStatusBuilder.append(mTPermstatu);
				mTNormalPermStatusBuilder.append("@");
			}
			if (permNormalCursor != null) permNormalCursor.close();

			if (mTNormalPermStatusBuilder.length() > 1)
			{
				mTNormalPermStatusBuilder.deleteCharAt(mTNormalPermStatusBuilder.length() - 1);
				String result = MTPermStatu.uploadMTPermNormalStatusLog(SsionApplication.getInstance(), mTNormalPermStatusBuilder);
				if ("success".equals(StringUtil.null2String(result).trim()))
				{
					// 立即删除已上传的记录，避免再次上传
					StringBuilder delUploadPerm = new StringBuilder();
					ArrayList<Object> bindArgs = new ArrayList<Object>();
					bindArgs.add(0);
					// For ids 7 and 9 this builds "... isExce=? and permId in(?,?)" with bind
					// values [0, "7", "9"], where the leading 0 binds isExce. The comma after the
					// last placeholder is removed before ")" closes the list.
					delUploadPerm.append("delete from t_CMoni_MTPermExcepLog where isExce=? and permId in(");
					for (String oneUploadPermId : uploadPermId)
					{
						delUploadPerm.append("?");
						delUploadPerm.append(",");
						bindArgs.add(oneUploadPermId);
					}
					if(delUploadPerm.toString().contains(","))
					{
						delUploadPerm.deleteCharAt(delUploadPerm.lastIndexOf(","));
					}
					delUploadPerm.append(")");
					db.execSQL(delUploadPerm.toString(), bindArgs.toArray());
					return "success";
				}
			}
			return "fail";
		}
		// An empty result closes the cursor here and reports "success", since nothing is pending.
		permNormalCursor.close();
		return "success";
	}

	/**
	 * 保存用户相关的信息
	 */
	public void saveUserInfo(JSONArray args, CallbackContext callbackContext) throws Exception
	{
		// args[0] must be an object holding every key read below. getString throws JSONException
		// for a missing key before commit runs, so the stored settings stay untouched.
		JSONObject jsonObj = args.getJSONObject(0);
		SharedPreferences preferences = callbackContext.getActivity().getSharedPreferences("userInfoSettings", ComUtil.getSharedPreferencesMode()); //读取用户信息
		//写入编辑内容
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("groupid", jsonObj.getString("groupid"));
		editor.putString("unitid", jsonObj.getString("unitid"));
		editor.putString("loginno", jsonObj.getString("loginno"));
		editor.putString("userid", jsonObj.getString("userid"));
		editor.putString("username", jsonObj.getString("username"));
		editor.remove("loginpwd");//密码不保存到本地
		editor.putString("simno", jsonObj.getString("simno"));
		editor.putString("imeino", jsonObj.getString("imeino"));//IMEI1-机身编号
		// identtype arrives as text and is stored as an int, with 0 passed to StringToInt as the
		// default.
		editor.putInt("identtype", StringUtil.StringToInt(jsonObj.getString("identtype"), 0));
		// commit writes synchronously before initUserInfo reads the same preferences, so the
		// in-memory user info sees the new values.
		editor.commit();
		UserInfo.initUserInfo(preferences);
		// The reply echoes the received arguments unchanged.
		callbackContext.success(args.toString());

	}

}
