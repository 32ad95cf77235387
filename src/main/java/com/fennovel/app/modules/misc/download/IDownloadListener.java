package com.fennovel.app.modules.misc.download;

/** 下载回调；getNotifyFlags：1 完成，2 进度，4 状态，8 出错，0x10 全部 */
public interface IDownloadListener {
	void onFinish();

	void onProgress(long progress);

	/** 0 新建，1 下载中，2 等待，3 暂停，4 出错，5 完成 */
	void onStateChange(int state);

	void onError(int code);

	int getNotifyFlags();
}
