package com.jalvilio.sys.util;

/**
 * 字符串工具
 */
public class StringUtil {
	/**
	 * 空对象转成空字符串
	 * @param obj
	 * @return
	 */
	public static String null2String(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 字符串转整数，不能转换时返回0
	 * @param str
	 * @return
	 */
	public static int StringToInt(String str) {
		return StringToInt(str, 0);
	}

	/**
	 * 字符串转整数，不能转换时返回默认值
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static int StringToInt(String str, int defaultValue) {
		try {
			return Integer.parseInt(null2String(str).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
