/*
 * Describes one image folder: its path, first image and image count.
 */
package com.fennovel.app.modules.misc.album;

/** 相册中的一个图片文件夹 */
public class JMImageFloderInfo {
	private String dir;
	private String firstImagePath;
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** 文件夹名 */
	public String getName() {
		// Keeps what follows the last slash, e.g. /sdcard/DCIM/Camera gives Camera; dir must be
		// set first.
		return dir.substring(dir.lastIndexOf('/') + 1);
	}
}
