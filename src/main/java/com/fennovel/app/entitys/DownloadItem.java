/*
 * Links one download list row to its callback and download listener, and holds a flag for showing
 * its delete control.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.remote.adapter.DownloadListAdapter;

import java.io.Serializable;

public class DownloadItem implements Serializable{
	public DownloadListAdapter.DownloadCallBack mCallBack;
	public boolean isShowDele = false;
	public DownloadManager.DownloadListenerImpl mDownloadListenerImpl;
}
