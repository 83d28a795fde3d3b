package com.jalvilio.sys.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具
 */
public class DateUtil {
	/** 月日年_时分秒 */
	public static final SimpleDateFormat MMddYYYY_HHmmss = new SimpleDateFormat("MMddyyyy_HHmmss");

	/**
	 * 日期转字符串 yyyy-MM-dd HH:mm:ss
	 * @param date
	 * @return
	 */
	public static String date2str(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
