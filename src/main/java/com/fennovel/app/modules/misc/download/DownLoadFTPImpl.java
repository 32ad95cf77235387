/*
 * Downloads one file over FTP with ftp4j on a background thread, resuming from the current length
 * of the target file. download() records that length as the restart offset, then DownloadThread
 * gets a client from FTPManager and streams into the file. It turns ftp4j transfer events into
 * IDownloadListener calls posted through a Handler. setState(3) pauses by aborting the data
 * transfer from another thread. Completion, failure and the FTPAbortedException handler each log
 * the client out; mClient, mProgress and mState are shared between the caller's thread and the
 * download thread without locking.
 */
package com.fennovel.app.modules.misc.download;

import android.os.Handler;

import com.fennovel.app.modules.misc.sync.FTPManager;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;

public class DownLoadFTPImpl implements IDownload {

    FTPClient mClient;
    private IDownloadListener mCallBack;
    /**
     * Last state recorded by setState or the transfer callbacks: 1 once the transfer starts, 3 on
     * pause or abort, 5 on completion, 16 on error.
     */
    private int mState = 0;

    private long mProgress = 0; // 开始位置,即断点位置
    /**
     * Target file, kept so transferred() can read its growing length.
     */
    File mFile;

    @Override
    public void download(String pUrl, String pSavePath) {
        mFile = new File(pSavePath);
        // Resume: an existing partial file's length becomes the offset passed to
        // FTPClient.download, so a 1000-byte leftover restarts the transfer at byte 1000; a
        // missing file starts at 0.
        if(mFile.exists())
            mProgress = mFile.length();
        else
            mProgress = 0;
        // Returns at once and results arrive only through the listener. The listener must be set
        // beforehand, because the posted callbacks use mCallBack without a null check.
        new DownloadThread(pUrl, pSavePath).start();
    }

    @Override
    public void setState(int pState) {
        mState = pState;
        // Only 3 (pause) triggers an action; other values are just recorded.
        switch (mState) {
            case 3:
                pause();
                break;
        }
    }

    private void pause() {
        if (mClient != null) {
            // The abort does network I/O, so it runs on its own thread; the ending transfer is
            // then handled by aborted() and the FTPAbortedException handler in DownloadThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mClient.abortCurrentDataTransfer(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (FTPIllegalReplyException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // With no client fetched yet, the pause is reported straight away on the caller's
            // thread.
            mState = 3;
            if (mCallBack != null)
                mCallBack.onStateChange(3);
        }
    }

    @Override
    public void setOnDownloadListener(IDownloadListener pListener) {
        mCallBack = pListener;
    }

    private class DownloadThread extends Thread {
        /**
         * Built when the thread object is constructed, which happens on the thread calling
         * download(), so posted callbacks run on that thread's Looper; that thread needs a Looper
         * or the Handler constructor throws.
         */
        Handler mHandler = new Handler();
        String url;
        String savePath;

        public DownloadThread(String pUrl, String pSavePath) {
            url = pUrl;
            savePath = pSavePath;
        }

        @Override
        public void run() {
            super.run();
            try {
                mClient = FTPManager.getFTPClientInstance();
                // Blocks until the transfer ends; mProgress is the restart offset taken in
                // download().
                mClient.download(url, new File(savePath), mProgress, new FTPDataTransferListener() {
                    @Override
                    public void transferred(int length) {
                        // Progress is the file's length on disk, not a sum of chunk sizes, so it
                        // includes the resumed part: resuming at 1000 bytes, after 500 more the
                        // callback reports 1500.
                        mProgress = mFile.length();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onProgress(mProgress);
                            }
                        });
                    }

                    @Override
                    public void started() {
                        mState = 1;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onStateChange(1);
                            }
                        });
                    }

                    @Override
                    public void failed() {
                        error();
                    }

                    @Override
                    public void completed() {
                        mState = 5;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onFinish();
                            }
                        });
                        // Posting only queues onFinish, so the logout does not wait for the
                        // listener to run.
                        try {
                            FTPManager.getInstance().logout(mClient);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void aborted() {
                        mState = 3;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onStateChange(3);
                            }
                        });
                    }
                });
            } catch (IllegalStateException e) {
                // Every failure except an abort goes to error(), which reports code 16 and
                // releases the client.
                error();
                e.printStackTrace();
            } catch (IOException e) {
                error();
                e.printStackTrace();
            } catch (FTPIllegalReplyException e) {
                error();
                e.printStackTrace();
            } catch (FTPException e) {
                error();
                e.printStackTrace();
            } catch (FTPDataTransferException e) {
                error();
                e.printStackTrace();
            } catch (FTPAbortedException e) {
                // An abort is not treated as an error: aborted() already reports state 3, so this
                // only releases the client.
                try {
                    FTPManager.getInstance().logout(mClient);
                } catch (Exception loge) {
                    loge.printStackTrace();
                }
                e.printStackTrace();
            } catch (Exception e) {
                error();
                e.printStackTrace();
            }
        }

        /**
         * Shared by failed() and the catch blocks: records 16, posts onError(16) and logs the
         * client out.
         */
        private void error() {
            mState = 16;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onError(16);
                }
            });
            try {
                FTPManager.getInstance().logout(mClient);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
