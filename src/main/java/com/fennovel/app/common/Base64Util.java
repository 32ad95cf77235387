/*
 * Encodes a string's UTF-8 bytes as one-line URL-safe Base64, which uses - and _ in place of + and
 * /.
 */
package com.fennovel.app.common;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {
	/** 路径的Base64，不换行、URL安全，可直接拼在URL后 */
	public static String getBase64(String s) {
		return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
	}
}
