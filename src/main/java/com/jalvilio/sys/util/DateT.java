package com.jalvilio.sys.util;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 时间工具
 */
public class DateT {
	/**
	 * 字符串截取
	 * @param text
	 * @param beginIndex
	 * @param endIndex
	 * @return
	 */
	public String substr(String text, int beginIndex, int endIndex)
	{
		String _text = StringUtil.null2String(text);
		// Null or empty text returns "" without any index check. Otherwise indexes out of range
		// throw from substring.
		return _text.equals("") ? "" : _text.substring(beginIndex, endIndex);
	}
	
	/**
	 * 获取当前时间
	 * @return
	 */
	public static Timestamp getCurrentTimestamp()
	{
		return new Timestamp(new Date().getTime());
	}
	
	/**
	 * 根据月份获取所属季度
	 * @param month
	 * @return
	 */
	public static int getQuarterByMonth(int month)
	{
		// A month outside 1–12 (for example 0, 13 or -1) falls through to quarter 4.
		if(month >= 1 && month <= 3) return 1;
		else if(month >= 4 && month <= 6) return 2;
		else if(month >= 7 && month <= 9) return 3;
		else return 4;
	}
	
	/**
	 * 根据季度获取开始月份
	 * @param quarter
	 * @return
	 */
	public static int getSMonthByQuarter(int quarter)
	{
		// Any quarter other than 1–3 gives 10. The same fall-through in getEMonthByQuarter gives
		// 12.
		if(quarter == 1) return 1;
		else if(quarter == 2) return 4;
		else if(quarter == 3) return 7;
		else return 10;
	}
	
	/**
	 * 根据季度获取结束月份
	 * @param quarter
	 * @return
	 */
	public static int getEMonthByQuarter(int quarter)
	{
		if(quarter == 1) return 3;
		else if(quarter == 2) return 6;
		else if(quarter == 3) return 9;
		else return 12;
	}
}
