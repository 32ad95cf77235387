/*
 * Describes one firmware file that a device can download, with its remote path, versions, device
 * type and size. The listener and callback are transient, so Java serialization skips them and
 * live download state stays on the client.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.modules.device.DownloadFirmwareListActivity;
import com.fennovel.app.modules.misc.download.DownloadManager;

public class FirmwareDownloadModel {
	public transient DownloadManager.DownloadListenerImpl downloadListenerImpl;
	public boolean isShowDele = false;
	/** 文件远程路径 **/
	public String filePath;
	/** 当前硬件最新版本 **/
	public String lastVersion;
	/** 1车机,0摄像头 **/
	public String mcType;
	/** 下载imei **/
	public String imei;
	public String fileName;
	
	public String sfVersion;
	public boolean needUpdateVersion;
	public String carName;
	public long fileSize;	

	public transient DownloadFirmwareListActivity.DownloadCallBack callBack;
}
