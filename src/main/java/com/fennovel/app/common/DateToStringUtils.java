/*
 * Turns server time strings in FORMAT into epoch milliseconds or a date-only string, returning 0
 * or "" when the input is null or Functions parses nothing. Plain formatting is forwarded to
 * Functions.
 */
package com.fennovel.app.common;

import java.util.Date;

/** 服务器时间格式为 yyyy-MM-dd HH:mm:ss */
public class DateToStringUtils {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static long dateStr2Long(String dateStr) {
		Date d = dateStr == null ? null : Functions.DateStr2Date(dateStr, FORMAT);
		return d == null ? 0 : d.getTime();
	}

	public static String dateStr2StrYMD(String dateStr) {
		Date d = dateStr == null ? null : Functions.DateStr2Date(dateStr, FORMAT);
		return d == null ? "" : Functions.Date2Str(d, "yyyy-MM-dd");
	}

	public static String longToDateFormat(long millis, String pattern) {
		return Functions.formatLongToStr(millis, pattern);
	}

	public static String date2Str(Date d, String pattern) {
		return Functions.Date2Str(d, pattern);
	}
}
