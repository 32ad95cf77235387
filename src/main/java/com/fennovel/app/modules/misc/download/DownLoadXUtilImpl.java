/*
 * Downloads one file over HTTP with xUtils' HttpUtils, continuing an existing partial file and
 * never renaming the target. download() maps the RequestCallBack events directly onto
 * IDownloadListener calls. It keeps the HttpHandler so that setState(3) can cancel the request,
 * which is then reported as state 3 through onCancelled.
 */
package com.fennovel.app.modules.misc.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownLoadXUtilImpl implements IDownload {

    private IDownloadListener mCallBack;
    private int mState = 0;

    HttpHandler<File> handler;

    @Override
    public void download(String pUrl, String pSavePath) {
        HttpUtils http = new HttpUtils();
        // A new HttpUtils is created for each download, and its request pool is sized to the
        // manager's task limit.
        http.configRequestThreadPoolSize(DownloadManager.MAX_TASKS_NUM);
        // The two flags are autoResume = true and autoRename = false, so an existing file at
        // pSavePath is continued and exactly that path is written.
        handler = http.download(pUrl, pSavePath, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                mCallBack.onStateChange(1);
            }

            @Override
            public void onCancelled() {
                mCallBack.onStateChange(3);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Fills in an unknown length from the response total, so
                // DownloadListenerImpl.onProgress can compute percentages and onFinish can compare
                // sizes; a length already known is left alone.
                if (mCallBack instanceof DownloadManager.DownloadListenerImpl) {
                    DownloadManager.DownloadListenerImpl vCallBack = (DownloadManager.DownloadListenerImpl) mCallBack;
                    if (vCallBack.mFileLength == 0)
                        vCallBack.mFileLength = total;
                }
                mCallBack.onProgress(current);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                mCallBack.onFinish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mCallBack.onError(16);
            }
        });
    }

    @Override
    public void setState(int pState) {
        mState = pState;
        switch (mState) {
            case 3:
                // Guarded so that a missing or already cancelled request is not cancelled again.
                if (handler != null && !handler.isCancelled()) {
                    handler.cancel();
                }
                break;
        }
    }

    @Override
    public void setOnDownloadListener(IDownloadListener pListener) {
        mCallBack = pListener;
    }
}
