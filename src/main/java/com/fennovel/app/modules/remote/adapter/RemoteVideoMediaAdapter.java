/*
 * Draws each video bean of one row's grid as a thumbnail with either a selection mark or a
 * download progress view, and keeps that view in step with the bean's download. The first binding
 * of a bean whose download is not in state 5 hangs a DownloadCallBack on the download listener and
 * records it on the bean. Each download event then redraws the holder and the bean's current grid
 * adapter. When a download finishes, the file is checked and the task is discarded if the check
 * fails.
 */
package com.fennovel.app.modules.remote.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.download.IDownloadListener;
import com.fennovel.app.modules.remote.RemoteVideo;
import com.fennovel.app.modules.remote.VideoPlayer;
import com.fennovel.app.views.DownloadProgressView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class RemoteVideoMediaAdapter extends BaseViewHolderAdapter<MediaBean, RemoteVideoMediaAdapter.ViewHolder> {

    RemoteVideo mRemoteVideo;

    public RemoteVideoMediaAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
        mRemoteVideo = (RemoteVideo) ctx;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder vViewHolder = new ViewHolder();
        ViewUtils.inject(vViewHolder, view);
        return vViewHolder;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.remote_video_gridview_item, null);
    }

    @Override
    public void bindDataToView(ViewHolder holder, MediaBean mediaBean, int position) {
        holder.update(mediaBean);
        DownloadManager.DownloadListenerImpl downloadInfo = mediaBean.downloadInfo;
        if (downloadInfo != null){
            // mediaBean.callBack stops a second registration for the same bean, and a download
            // already in state 5 gets no callback.
            if (mediaBean.callBack == null && downloadInfo.mState.intValue() != 5){

                DownloadCallBack callBack = new DownloadCallBack(holder);

                //加入下载回调
                downloadInfo.mList.add(callBack);
                mediaBean.callBack = callBack;
            }
        }
    }

    class ViewHolder {
        @ViewInject(R.id.img)
        public ImageView mImg;
        @ViewInject(R.id.cloose_iv)
        public ImageView mClooseIv;
        @ViewInject(R.id.progress_btn)
        public DownloadProgressView mProgressView;

        MediaBean mValue;

        public void update(MediaBean pMediaBean) {
            mValue = pMediaBean;
            refresh();
        }

        public void refresh() {
            // Every thumbnail takes the activity's shared mImgLayoutParams, so all cells have the
            // same size.
            mImg.setLayoutParams(mRemoteVideo.mImgLayoutParams);
            mImageLoader.loadImage(mValue.thumbnail, mImg);
            if (mRemoteVideo.isChooseModel) {
                mProgressView.setVisibility(View.GONE);
                mClooseIv.setVisibility(mValue.isChoose ? View.VISIBLE : View.GONE);
            } else {
                mClooseIv.setVisibility(View.GONE);
                // Leaving choose mode clears any old selection flag on the bean, so the next
                // choose mode starts with it unmarked.
                mValue.isChoose = false;

                mProgressView.setVisibility(View.VISIBLE);
                DownloadManager.DownloadListenerImpl downloadInfo = mValue.downloadInfo;
                // Statuses 1 and 2 hide the progress view. Any status other than 0, 1 or 2 leaves
                // it visible with whatever progress and state it showed last.
                switch (mValue.status) {
                    case 0:
                        if (!FileUtil.isExist(mValue.path)) {

                            if (downloadInfo != null && (downloadInfo.mState.intValue() != 5)) {

                                // The progress is a percentage: mProgress 2,500 of mFileLength
                                // 10,000 gives 2,500 * 100 / 10,000 = 25. A length of zero or less
                                // shows 0 and avoids dividing by zero.
                                if (downloadInfo.mFileLength > 0) {
                                    mProgressView.setmProgress((int) (downloadInfo.mProgress * 100L / downloadInfo.mFileLength));
                                } else {
                                    mProgressView.setmProgress(0);
                                }

                                mProgressView.setmState(downloadInfo.mState);

                            } else {
                                // With no download, or one in state 5 whose file is gone, the view
                                // shows state 3 at 0. Dropping downloadInfo makes the next tap
                                // start a new download.
                                mProgressView.setmProgress(0);
                                mProgressView.setmState(3);
                                mValue.downloadInfo = null;
                            }

                        } else {
                            mProgressView.setmProgress(0);
                            mProgressView.setmState(0);
                        }
                        break;
                    case 1:
                        mProgressView.setVisibility(View.GONE);
                        break;
                    case 2:
                        mProgressView.setVisibility(View.GONE);
                        break;
                }
            }


        }
    }


    /**
     * Listener hung on one bean's download. Every event leads into refreshListItem, and onFinish
     * checks the file first.
     */
    public class DownloadCallBack implements IDownloadListener {

        ViewHolder mHolder;
        // the item this callback was registered for; the holder may since show another one
        private final MediaBean mValue;

        public DownloadCallBack(ViewHolder holder) {
            mHolder = holder;
            mValue = holder.mValue;
        }

        private void refreshListItem() {
            if (mHolder != null) {
                mHolder.refresh();
                // The holder may have been rebound since registration, so it is redrawn with the
                // bean it shows now. That bean's adapter, which may be a newer one set by the row
                // adapter, is notified.
                if (mHolder.mValue != null && mHolder.mValue.adapter != null) {
                    mHolder.mValue.adapter.notifyDataSetChanged();
                }

                // Playback depends on the registered bean only. Once its download is in state 5
                // and its url equals the activity's mCurrentDownloadUrl, a toast shows and the
                // player opens, unless the activity is already destroyed.
                if (mValue.downloadInfo != null
                        && mValue.downloadInfo.mState.intValue() == 5
                        && mValue.downloadInfo.mUrl.equals(mRemoteVideo.mCurrentDownloadUrl)) {
                    if (!mRemoteVideo.isDestroyed()){
                        ToastUtil.showToast(mCtx,R.string.wrap);

                        Bundle vB = new Bundle();
                        vB.putString("path", mValue.path);
                        mRemoteVideo.startActivity(VideoPlayer.class, vB);
                    }

                }
            }
        }

        @Override
        public void onFinish() {
            if (mHolder != null) {
                boolean isFull = false;
                // qiliuIs selects the check: 0 compares the file's MD5 with fileMd5, and a null
                // fileMd5 counts as incomplete; 1 compares the file length with fsize. Any other
                // value leaves isFull false.
                if (mValue.qiliuIs == 0) {
                    String vMd5 = mValue.fileMd5;
                    isFull = (vMd5 != null && vMd5.equals(FileUtil.getFileMD5(mValue.path)));
                } else if (mValue.qiliuIs == 1) {
                    File vFile = new File(mValue.path);
                    isFull = (vFile.exists() && vFile.length() == mValue.fsize);
                }

                // A failed check deletes the task found by url and clears downloadInfo and
                // callBack, so a later tap starts a new download and a later binding can register
                // again. If delTask throws DbException, both fields stay set.
                if (!isFull) {
                    try {
                        mRemoteVideo.mDownloadManager.delTask(mRemoteVideo.mDownloadManager.getDownloadInfo(mValue.url));
                        mValue.downloadInfo = null;
                        mValue.callBack = null;
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

            refreshListItem();
        }

        @Override
        public void onProgress(long pValue) {
            refreshListItem();
        }

        @Override
        public void onStateChange(int pState) {
            refreshListItem();
        }

        @Override
        public void onError(int pErrorMsg) {
            refreshListItem();
        }

        @Override
        public int getNotifyFlags() {
            // Each callback returns the same activity field, mGlobalDownLoadState, as its notify
            // flags.
            return mRemoteVideo.mGlobalDownLoadState;
        }
    }
}
