/*
 * Contract for a downloader that fetches a URL to a path and reports through a listener.
 */
package com.fennovel.app.modules.misc.download;

/** 下载器：FTP或HTTP */
public interface IDownload {
	void download(String url, String savePath);

	/** 3 暂停，4 中断 */
	void setState(int state);

	void setOnDownloadListener(IDownloadListener listener);
}
