/*
 * Lists the media files the current user downloaded manually, builds a thumbnail for each on a
 * worker thread, and refreshes the list as each one is built. onActivityCreated filters the
 * DownloadManager's entries into mDownloadData, then initView starts the thumbnail thread and
 * attaches the adapter. Each finished item posts message 0, and mHandler answers it on the UI
 * thread with notifyDataSetChanged. The lists and the download manager are public fields, and the
 * adapter is given this fragment.
 */
package com.fennovel.app.modules.remote;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.DownloadItem;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.misc.download.DownLoadFTPImpl;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.remote.adapter.LocalMediaLibraryAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaLibraryFragment extends BaseFragment {

    @ViewInject(R.id.common_listview)
    public PullToRefreshListView mListView;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    @ViewInject(R.id.rl_local_video)
    private RelativeLayout mRl;

    private LocalMediaLibraryAdapter mAdapter;
    public List<Bitmap> mBitmapThumbnails;
    public List<DownloadItem> mDownloadData;
    public DownloadManager mDownloadManager;

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.sync_Local_media_library);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_localmedialibrary_fragment, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDownloadManager = DownloadManager.getInstance();
        // The FTP downloader class is set before the download list is read.
        mDownloadManager.setDownloader(DownLoadFTPImpl.class);
        mDownloadData = new ArrayList<>();
        mBitmapThumbnails = new ArrayList<>();
        for (DownloadManager.DownloadListenerImpl vDownloadListenerImpl : mDownloadManager.getDownloadInfoList()) {
            // Keeps only entries that belong to the logged-in user and have the MANUAL download
            // type.
            if (vDownloadListenerImpl.mUserId.equals(GlobalData.getUser().id)
                    && vDownloadListenerImpl.mDownloadType == DownloadManager.MANUAL) {
                LogUtil.e("lun", "===== data =====: " + vDownloadListenerImpl.mUrl);

                if (vDownloadListenerImpl.mUrl.startsWith("http://")) {
                    continue;
                }

                // Only entries whose state is 5 are listed; getBitmap applies the same check
                // again.
                if (vDownloadListenerImpl.mState.intValue() == 5) {
                    DownloadItem vDownloadItem = new DownloadItem();
                    vDownloadItem.mDownloadListenerImpl = vDownloadListenerImpl;
                    mDownloadData.add(vDownloadItem);
                    LogUtil.e("lun", "===== vDownloadData =====: " + mDownloadData.size());
                }
            }
        }
        // With no entries, initView is never called, so mAdapter stays null and no thumbnail
        // thread starts.
        if (mDownloadData.size() <= 0) {
            mLoadingView.showNoResultData();
        } else {
            initView();
        }

        // mRl is registered as an ignored view of the drag menu; onDestroyView removes it again so
        // the pair stays balanced.
        if (getMainActivity().mDragMenu != null) {
            getMainActivity().mDragMenu.addIgnoredView(mRl);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initView() {
        // The thread starts before the adapter exists, but its messages are handled on the UI
        // thread only after initView returns, so mAdapter is set by then.
        getBitmap();
        mAdapter = new LocalMediaLibraryAdapter(getActivity(), this, null);
        mAdapter.setData(mDownloadData);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mLoadingView.setVisibility(View.GONE);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 没有数据
     */
    public void showNoData() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showNoResultData();
    }

    /**
     * 缩略图获取
     */
    private void getBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Videos (mp4, 3gp) and images (jpg, png) add a bitmap, and only while the
                // fragment is visible; other extensions add none.
                for (DownloadItem item : mDownloadData) {
                    DownloadManager.DownloadListenerImpl vItem = item.mDownloadListenerImpl;
                    if (vItem != null && vItem.mState.intValue() == 5) {
                        if (vItem.mFileSavePath.endsWith("mp4") || vItem.mFileSavePath.endsWith("3gp")) {
                            if (isVisible()) {
                                // Thumbnails are 60 by 45 dp, converted to pixels for the current
                                // screen.
                                mBitmapThumbnails.add(AppUtil.getVideoThumbnail(vItem.mFileSavePath, AppUtil.dip2px(getActivity(), 60f), AppUtil.dip2px(getActivity(), 45f), 0));
                            }
                        } else if (vItem.mFileSavePath.endsWith("jpg") || vItem.mFileSavePath.endsWith("png")) {
                            if (isVisible()) {
                                mBitmapThumbnails.add(AppUtil.decodeSampledBitmapFromFd(vItem.mFileSavePath, AppUtil.dip2px(getActivity(), 60f), AppUtil.dip2px(getActivity(), 45f)));
                            }
                        }
                    } else {
                        // The loop stops at the first item that has no listener or whose state is
                        // no longer 5.
                        break;
                    }
                    // One message per item, so the list redraws after each thumbnail.
                    sendMessage(mHandler, 0);
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        if (getMainActivity().mDragMenu != null) {
            getMainActivity().mDragMenu.removeIgnoredView(mRl);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Code 0 is the only message this handler acts on.
                    mAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

}
