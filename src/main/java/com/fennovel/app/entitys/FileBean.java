/*
 * Pairs an ftp4j file entry with its absolute path and an open flag.
 */
package com.fennovel.app.entitys;

import it.sauronsoftware.ftp4j.FTPFile;

/** 行车记录仪FTP上的一个文件或目录 */
public class FileBean {
	public FTPFile fileInfo;
	public String absPath;
	public boolean isopen;
}
