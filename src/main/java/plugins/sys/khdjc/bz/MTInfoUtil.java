package plugins.sys.khdjc.bz;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jalvilio.sys.SsionApplication;
import com.jalvilio.sys.util.ComUtil;
import com.jalvilio.sys.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 终端信息：从设备读取，取不到的项为空字符串
 */
public class MTInfoUtil {

	/** 终端编号（IMEI） */
	public static String getMtid(Context context) {
		return getIMEI1(context);
	}

	/** 终端串号 */
	public static String getSerialNumber() {
		return StringUtil.null2String(Build.SERIAL);
	}

	/** 品牌 */
	public static String getBrand() {
		return StringUtil.null2String(Build.BRAND);
	}

	/** 型号 */
	public static String getModel() {
		return StringUtil.null2String(Build.MODEL);
	}

	/** 硬件版本 */
	public static String getHardwareVersion() {
		return StringUtil.null2String(Build.HARDWARE);
	}

	/** 安卓版本 */
	public static String getAndroidVersion() {
		return StringUtil.null2String(Build.VERSION.RELEASE);
	}

	/** 基带版本 */
	public static String getBaseVersion() {
		return StringUtil.null2String(Build.getRadioVersion());
	}

	/** 内核版本，取自/proc/version */
	public static String getKernelVersion() {
		String[] parts = readLine("/proc/version", "Linux version").split(" ");
		return parts.length > 2 ? parts[2] : "";
	}

	/** 内部版本 */
	public static String getInternalVersion() {
		return StringUtil.null2String(Build.VERSION.INCREMENTAL);
	}

	/** ROM版本 */
	public static String getRomVersion() {
		return StringUtil.null2String(Build.DISPLAY);
	}

	/** 是否双卡 */
	public static String isDoubleMode(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return telephony(context).getPhoneCount() > 1 ? "1" : "0";
		}
		return "0";
	}

	/** 卡1的IMEI */
	public static String getIMEI1(Context context) {
		return StringUtil.null2String(ComUtil.getIMEI(context));
	}

	/** 卡2的IMEI */
	public static String getIMEI2(Context context) {
		try {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? StringUtil.null2String(telephony(context).getDeviceId(1)) : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** 运行内存 */
	public static String getRunMemory(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return toMB(memoryInfo.totalMem);
	}

	/** 内部存储空间 */
	public static String getInternalSpace() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		return toMB(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
	}

	/** 外部存储空间，没有SD卡时为空 */
	public static String getExternalSpace(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return toMB(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
	}

	/** 屏幕宽高 */
	public static String getWidthHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** CPU，取自/proc/cpuinfo */
	public static String getCPU() {
		String line = readLine("/proc/cpuinfo", "Hardware");
		if (line.length() == 0) {
			line = readLine("/proc/cpuinfo", "model name");
		}
		return line.indexOf(":") >= 0 ? line.substring(line.indexOf(":") + 1).trim() : "";
	}

	/** 卡1的ICCID */
	public static String getIccid1(Context context) {
		try {
			return StringUtil.null2String(telephony(context).getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	/** 卡2的ICCID */
	public static String getIccid2() {
		SubscriptionInfo info = secondSim();
		return info == null ? "" : StringUtil.null2String(info.getIccId());
	}

	/** 卡1的IMSI */
	public static String getImsi1(Context context) {
		try {
			return StringUtil.null2String(telephony(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/** 卡2的IMSI */
	public static String getImsi2() {
		SubscriptionInfo info = secondSim();
		if (info == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return "";
		}
		try {
			return StringUtil.null2String(telephony(SsionApplication.getInstance())
					.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 卡槽2中的SIM卡，没有时为null */
	private static SubscriptionInfo secondSim() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || SsionApplication.getInstance() == null) {
			return null;
		}
		try {
			return SubscriptionManager.from(SsionApplication.getInstance()).getActiveSubscriptionInfoForSimSlotIndex(1);
		} catch (Exception e) {
			return null;
		}
	}

	private static String toMB(long bytes) {
		return bytes / 1024 / 1024 + "MB";
	}

	/** 读取文件中以prefix开头的第一行，没有时为空 */
	private static String readLine(String path, String prefix) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith(prefix)) {
						return line;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// 设备上没有该文件
		}
		return "";
	}
}
