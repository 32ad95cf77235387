/*
 * Serializable command result: a status code plus the media URL and creation time.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/** 远程拍照、录像指令的执行结果 */
public class ResultBean implements Serializable {
	/** 0 完成，2 失败，其他为执行中 */
	public int status;
	public String url;
	public String createAt;
}
