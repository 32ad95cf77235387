/*
 * Local file helpers: directory creation, recursive size and delete, the MD5 of a file, and local
 * names for downloaded and track files.
 */
package com.fennovel.app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtil {
	public static void initDir(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/** 目录总大小（字节） */
	public static long getDirSizes(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSizes(f);
			}
		}
		return size;
	}

	/** 删除文件或整个目录 */
	public static void deleteFile(File f) {
		if (f == null || !f.exists()) {
			return;
		}
		// Children go first because File.delete refuses a non-empty directory; for a plain file
		// listFiles is null and only the file is removed.
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				deleteFile(c);
			}
		}
		f.delete();
	}

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	/** 文件MD5（小写十六进制），文件不存在为null */
	public static String getFileMD5(String path) {
		if (!isExist(path)) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					md.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking with 0xff avoids sign extension, so each byte prints as exactly two hex
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 同名轨迹文件：文件名第一个点之前加".dat"，目录中的点不算，如 /a.b/clip.mp4(.tmp) 得 /a.b/clip.dat */
	public static String datPath(String path) {
		// Searching from just after the last slash keeps dots in directory names out; with no dot
		// the suffix is simply appended, so /a/clip gives /a/clip.dat.
		int dot = path.indexOf('.', path.lastIndexOf('/') + 1);
		return (dot < 0 ? path : path.substring(0, dot)) + ".dat";
	}

	/** 远程文件的本地文件名：拍摄时间 + 原文件名，无法生成时为"" */
	public static String getCacheFileName(String createAt, String url) {
		if (url == null || DateToStringUtils.dateStr2Long(createAt) == 0) {
			return "";
		}
		// Characters other than letters, digits, _, . and - become _, e.g. my clip(1).mp4 gives
		// my_clip_1_.mp4; a URL ending in / leaves an empty name, which returns "".
		String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_");
		if (name.length() == 0) {
			return "";
		}
		return DateToStringUtils.longToDateFormat(DateToStringUtils.dateStr2Long(createAt), "yyyyMMddHHmmss") + "_" + name;
	}
}
