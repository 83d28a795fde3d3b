package com.jalvilio.sys.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 编号生成器
 */
public class CodeGenerator {
	private static int seq = 0;

	/**
	 * 32位UUID，用作照片编号
	 * @return
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 时间加序号的编号，用作日志编号
	 * @return
	 */
	public static synchronized String getBh() {
		seq = (seq + 1) % 1000;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%03d", seq);
	}
}
