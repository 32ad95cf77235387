/*
 * Formats the default zone's standard offset, without daylight saving, as GMT±hh:mm; e.g. 330
 * minutes gives GMT+05:30.
 */
package com.fennovel.app.common;

import java.util.TimeZone;

public class TimeZoneUtil {
	/** 当前时区，如 GMT+08:00 */
	public static String getCurrentTimeZone() {
		int minutes = TimeZone.getDefault().getRawOffset() / 60000;
		return String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	/** GMT+08:00 -> 8，GMT-03:30 -> -3.5 */
	public static String cmp(String tz) {
		// The character after GMT is read as the sign and skipped, so input needs the GMT±hh:mm
		// form.
		String s = tz.replace("GMT", "");
		int sign = s.startsWith("-") ? -1 : 1;
		String[] hm = s.substring(1).split(":");
		int minutes = sign * (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]));
		return minutes % 60 == 0 ? String.valueOf(minutes / 60) : String.valueOf(minutes / 60.0);
	}
}
