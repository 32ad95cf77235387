/*
 * Builds the app's storage paths once at class load from the external storage root; the video,
 * picture and ftp folders sit inside DOWNLOAD_DIR.
 */
package com.fennovel.app.common;

import android.os.Environment;

public class C {
	/** 目录，均以"/"结尾 */
	public static final class invariant {
		public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FennovelTrack/";
		public static final String VIDEO_DIR = DOWNLOAD_DIR + "video/";
		public static final String PICTURE_DIR = DOWNLOAD_DIR + "picture/";
		public static final String FTP_DIR = DOWNLOAD_DIR + "ftp/";
	}
}
