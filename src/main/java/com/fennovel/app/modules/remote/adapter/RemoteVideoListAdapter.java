/*
 * Shows remote videos as a list of rows, one per MsgInfo, and each row's result beans fill a
 * nested grid under a date taken from the first bean. Each binding builds a fresh
 * RemoteVideoMediaAdapter for the row's grid and stores it on every bean. The grid's click
 * listener decides on each tap whether to toggle a selection, start, pause or resume a download,
 * or open the player. Both adapters share state on the RemoteVideo activity passed in as the
 * context: the choose-mode flag, the beans marked for deletion, the delete button and the download
 * manager.
 */
package com.fennovel.app.modules.remote.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.NetUtil;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.remote.RemoteVideo;
import com.fennovel.app.modules.remote.VideoPlayer;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class RemoteVideoListAdapter extends BaseViewHolderAdapter<MsgInfo<MediaBean>, RemoteVideoListAdapter.ViewHolder> {

    private static final String TAG = "Remote";
    /**
     * Stays true until the user confirms the download dialog once. After that, mobile data
     * downloads straight away with only a toast, for the rest of this adapter's life.
     */
    private boolean mIsFirstLoad = true;
    private RemoteVideo mRemoteVideo;
    private AlertDialog mAlertDialog;

    /**
     * The context must be a RemoteVideo activity, because any other context makes this cast throw
     * ClassCastException.
     */
    public RemoteVideoListAdapter(Context ctx, ImageHelper imgloader) {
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
        return inflater.inflate(R.layout.remote_video_item, null);
    }

    @Override
    public void bindDataToView(ViewHolder holder, MsgInfo<MediaBean> value, int position) {
        holder.update(value);
    }

    class ViewHolder {
        @ViewInject(R.id.remote_video_date)
        public TextView mDate;
        @ViewInject(R.id.remote_video_media)
        public NoScrollGridView mImgsGV;

        MsgInfo<MediaBean> mMsgInfo;

        public void update(MsgInfo<MediaBean> msgInfo) {
            mMsgInfo = msgInfo;
            refresh();
        }

        public void refresh() {
            List<MediaBean> vMediaBeans = mMsgInfo.result;
            // The date comes from the first bean only, so result must hold at least one bean; an
            // empty list throws IndexOutOfBoundsException here.
            mDate.setText(DateToStringUtils.dateStr2StrYMD(vMediaBeans.get(0).createAt));
            // A new grid adapter and click listener are made on every refresh, so a recycled row
            // drops the previous group's adapter.
            final RemoteVideoMediaAdapter vAdapter = new RemoteVideoMediaAdapter(mCtx, mImageLoader);
            mImgsGV.setAdapter(vAdapter);
            mImgsGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MediaBean vMediaBean = (MediaBean) parent.getItemAtPosition(position);
                    RemoteVideoMediaAdapter vAdapter = (RemoteVideoMediaAdapter) parent.getAdapter();
                    Log.d(TAG, "onItemClick: " + parent + "," + view + "," + position);
                    // In choose mode a tap only flips the bean's selection and keeps
                    // mDeletMediaBeans in step with it, with no download or playback.
                    if (mRemoteVideo.isChooseModel) {
                        vMediaBean.isChoose = !vMediaBean.isChoose;
                        if (vMediaBean.isChoose) {
                            mRemoteVideo.mDeletMediaBeans.add(vMediaBean);
                        } else {
                            mRemoteVideo.mDeletMediaBeans.remove(vMediaBean);
                        }
                        // While the delete button reads the OK string, its text is left alone.
                        // Otherwise it shows delete when at least one bean is marked and delete
                        // all when none are.
                        if (!mRemoteVideo.mDeletBtn.getText().toString().equals(mCtx.getString(R.string.common_ok))) {
                            mRemoteVideo.mDeletBtn.setText(mRemoteVideo.mDeletMediaBeans.size() > 0 ? R.string.delete : R.string.delete_all);
                        }

                        vAdapter.notifyDataSetChanged();
                    } else if (vMediaBean.status != 1 && vMediaBean.status != 2) {
                        if (vMediaBean.url == null || vMediaBean.url.length() == 0) {
                            mRemoteVideo.showToast(R.string.data_error);
                            return;
                        }

                        // A local file already at path is played at once, and only a missing file
                        // leads into the download branch.
                        if (!FileUtil.isExist(vMediaBean.path)) {

                            DownloadManager.DownloadListenerImpl vDownloadInfo = vMediaBean.downloadInfo;
                            //未下载
                            if (vDownloadInfo == null) {
                                // An empty cache file name counts as bad data and ends with the
                                // data_error toast, without a download.
                                String vFileName = FileUtil.getCacheFileName(vMediaBean.createAt,vMediaBean.url);
                                if (vFileName.length() > 0) {

                                    // With no network the tap stops here. On Wi-Fi the download
                                    // starts at once, and its listener is stored on the bean,
                                    // where the media adapter reads it to draw progress.
                                    if (NetUtil.getNetworkState(mRemoteVideo) == Functions.NETWORN_NONE) {
                                        mRemoteVideo.showToast(R.string.check_no_network);
                                        return;
                                    }

                                    if (NetUtil.getNetworkState(mRemoteVideo) == Functions.NETWORN_WIFI) {
                                        vMediaBean.downloadInfo = mRemoteVideo.download(vFileName, vMediaBean.url);
                                    } else if (NetUtil.getNetworkState(mRemoteVideo) == Functions.NETWORN_MOBILE) {
                                        // On mobile data the first tap shows the confirmation
                                        // dialog, and the download starts only from its OK button.
                                        // A network state that matches none of the three constants
                                        // starts nothing.
                                        if (mIsFirstLoad) {
                                            showDialog(vMediaBean, vFileName, vMediaBean.url);
                                        } else {
                                            mRemoteVideo.showToast(R.string.online_state);
                                            vMediaBean.downloadInfo = mRemoteVideo.download(vFileName, vMediaBean.url);
                                        }

                                    }

                                } else {
                                    mRemoteVideo.showToast(R.string.data_error);
                                }

                                vAdapter.notifyDataSetChanged();
                            } else {
                                // A bean that already has a download listener toggles it: states 0
                                // to 2 are paused, 3 and 4 are resumed through startDownload, and
                                // any other state does nothing.
                                switch (vDownloadInfo.mState.intValue()) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        try {
                                            mRemoteVideo.mDownloadManager.pause(vDownloadInfo);
                                        } catch (DbException e) {
                                            LogUtils.e(e.getMessage(), e);
                                        }
                                        break;
                                    case 3:
                                    case 4:
                                        startDownload(vAdapter, vDownloadInfo);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            Bundle vB = new Bundle();
                            vB.putString("path", vMediaBean.path);
                            mRemoteVideo.startActivity(VideoPlayer.class, vB);
                        }
                    }
                }

            });

            // Each bean keeps the grid adapter that now shows it, and DownloadCallBack uses it to
            // redraw the grid as download events arrive.
            for (MediaBean mediaBean : vMediaBeans) {
                mediaBean.adapter = vAdapter;
            }
            vAdapter.setData(vMediaBeans);
            vAdapter.notifyDataSetChanged();
        }

    }


    /**
     * The dialog is built once and reused. Its OK listener is replaced on every call, so it
     * downloads the bean, file name and url of the latest tap. Until OK is pressed and
     * mIsFirstLoad is cleared, every mobile-data tap shows the dialog again.
     */
    private void showDialog(MediaBean bean, String pFileName, String url) {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog(mRemoteVideo).createDialog();
            mAlertDialog.setMsg(mRemoteVideo.getString(R.string.firmwarelist_net_dialog));
            mAlertDialog.setOkButtonText(R.string.download);
        }
        mAlertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRemoteVideo.showToast(R.string.online_state);
                mIsFirstLoad = false;
                bean.downloadInfo = mRemoteVideo.download(pFileName, url);
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.show();
    }

    /**
     * 开始下载
     */
    private void startDownload(RemoteVideoMediaAdapter pAdapter, DownloadManager.DownloadListenerImpl pDownloadInfo) {
        // A DbException from play is only logged, and the grid is still redrawn so the progress
        // view shows whatever state the task is in.
        try {
            mRemoteVideo.mDownloadManager.play(pDownloadInfo);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }

        pAdapter.notifyDataSetChanged();
    }
}
