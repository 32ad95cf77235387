/*
 * Describes one photo or video stored for a device, with its size, checksum, paths, timestamps,
 * status and a selection flag for the list UI.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.remote.adapter.RemoteVideoMediaAdapter;

import java.io.Serializable;

/**
 * 照片或视频bean
 */
public class MediaBean implements Serializable{
	
	public String id;
	/**1重要 0一般 */
	public int camera;
	public long fsize;
	public int shootTime;
	public String fileMd5;
	public int shootType;
	public int qiliuIs;
	
	/** 是否选择 */
	public boolean isChoose;
	public String imei;
	public String thumbnail;

	public String path;
	public String createAt;
	
	public String updateAt;
	public String userId;
	public int enabledFlag;
	public int status;
	public String url;
	/**
	 * Client-side state, transient: neither the server's JSON nor serialization carries it.
	 */
	public transient DownloadManager.DownloadListenerImpl downloadInfo;
	/**
	 * Like downloadInfo, the adapter and callback must be attached again after the bean is rebuilt
	 * from JSON or deserialized.
	 */
	public transient BaseViewHolderAdapter adapter;
	public transient RemoteVideoMediaAdapter.DownloadCallBack callBack;
}
