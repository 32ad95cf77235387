/*
 * Lists the firmware packages the server reports as needing an update for the given device IMEIs,
 * and lets the user download, pause, delete and then apply each one through remote sync. onCreate
 * reads the "imeis" extra and requests the list; the success handler keeps only items with
 * needUpdateVersion set, then init configures the DownloadManager singleton, reconciles saved
 * files with download records and sorts the rows by download state. DownloadListAdapter binds each
 * FirmwareDownloadModel to a DownloadItemViewHolder and registers one DownloadCallBack per
 * unfinished download; that callback repaints the row and, on finish, repeats reconciliation and
 * sorting. mGlobalDownLoadState, returned to the manager by getNotifyFlags, follows the lifecycle:
 * 16 on resume, 1 on stop, 0 on destroy.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.NetUtil;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.FirmwareDownloadModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.download.DownLoadXUtilImpl;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.download.IDownloadListener;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.DownloadProgressView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ContentView(R.layout.device_download_list)
public class DownloadFirmwareListActivity extends BaseActivity {
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mListView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    /**
     * The one list the adapter reads by position; it is filtered, reconciled and sorted in place,
     * so every change must be followed by notifyDataSetChanged.
     */
    private List<FirmwareDownloadModel> mDownloadData = new ArrayList<>();
    private DownloadManager downloadManager;
    DownloadListAdapter mAdapter;
    /**
     * Created by the first view holder and shared by the mobile-network confirmation and the
     * download-finished prompt; each use replaces its message and OK listener.
     */
    private AlertDialog mDownloadDialog;
    /**
     * Set when a row's delete button is tapped and read when the bottom menu returns its result.
     */
    private FirmwareDownloadModel mDeleteDownloadInfo;
    /**
     * Holds a single entry, the delete label; the position returned by the menu dialog indexes
     * this array.
     */
    private String[] mMenuItems;
    /**
     * Value handed to the download manager by getNotifyFlags; what each value does is decided by
     * DownloadManager.
     */
    private int mGlobalDownLoadState = 16; //后台通知的状态
    private String imeis = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is used without a null check, so the caller must start this screen with an
        // "imeis" string extra, which goes unchanged into the list request.
        imeis = getIntent().getExtras().getString("imeis");
        mMenuItems = new String[]{getString(R.string.delete)};
        // initView must run before getData, because the response handler calls
        // mAdapter.notifyDataSetChanged and mListView.onRefreshComplete.
        initView();
        getData();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.system_update);
        getNavigation().setShowBackButton(true);
    }


    private void getData() {
        // With no network the screen toasts and closes instead of sending the request.
        if (Functions.getNetworkState(this) == Functions.NETWORN_NONE) {
            showToast("未连接网络");
            finish();
        } else {
            RequestApi.Device.getFirwareList(this, imeis, mFirwareHandler);
        }
    }

    /**
     * 获取固件列表的回调,只保留需要升级的固件
     */
    private ObjectHttpResponseHandler mFirwareHandler = new ObjectHttpResponseHandler<PackageModel<List<FirmwareDownloadModel>>>() {
        @Override
        public void onSuccess(PackageModel<List<FirmwareDownloadModel>> listPackageModel) {
            // Code 0 means success; any other code only toasts the server message and leaves the
            // list as it was.
            if (listPackageModel.code == 0) {
                mDownloadData.clear();
                if (listPackageModel.data != null && listPackageModel.data.size() > 0) {
                    mLoadingView.setVisibility(View.GONE);
                    // Everything is copied first and then entries with needUpdateVersion false are
                    // removed; iterating the response list while removing from mDownloadData keeps
                    // the loop off the list being changed.
                    mDownloadData.addAll(listPackageModel.data);
                    for (FirmwareDownloadModel objM : listPackageModel.data) {
                        if (!objM.needUpdateVersion) {
                            mDownloadData.remove(objM);
                        }
                    }
                    // Runs only when the response had items; if every item was filtered out,
                    // sort() toasts and finishes.
                    init();
                } else {
                    // An empty response keeps the screen open and shows the no-data state instead.
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData(getString(R.string.no_data));
                }
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(listPackageModel.msg);
            }
            mListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // Any HTTP failure closes the screen without a message.
            finish();
        }
    };

    private void init() {
        // Configures the shared manager with the xUtils downloader and the firmware subfolder;
        // this repeats on every successful fetch, including the refetch after a delete, and must
        // come before iniFirDownload, which queries it.
        downloadManager = DownloadManager.getInstance();
        downloadManager.setDownloader(DownLoadXUtilImpl.class);
        downloadManager.setSaveFolder(C.invariant.DOWNLOAD_DIR + "firmware/");
        iniFirDownload();
        sort();
    }


    /**
     * 初始化download数据
     */
    private void iniFirDownload() {
        for (FirmwareDownloadModel objM : mDownloadData) {
            objM.fileName = objM.mcType + "@" + objM.lastVersion;
            File file = new File(C.invariant.DOWNLOAD_DIR + "firmware/");
            // mkdir creates only the last folder level, so DOWNLOAD_DIR itself must already exist.
            if (!file.exists() && !file.isDirectory()) {
                file.mkdir();
            }
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f != null) {
                        String filename = f.getName();
                        if (filename.split("@")[0].equals(objM.mcType)) {
                            if (!filename.split("@")[1].startsWith(objM.lastVersion)) {
                                FileUtil.deleteFile(f);
                            }
                        }
                    }
                }
            }
            // Fills the row label with the plate number of the car whose IMEI matches; with no
            // match carName keeps its existing value.
            for (Car c : GlobalData.getAllList()) {
                if (objM.imei.equals(c.imei)) {
                    objM.carName = c.plateNum;
                }
            }
            // Looks up a download record by the file URL; null means this firmware was never
            // queued.
            objM.downloadListenerImpl = downloadManager.getDownloadInfo(objM.filePath);
            if (objM.downloadListenerImpl != null) {
                //如果是下载完成了,在数据库里存在,但sd卡里不存，就从数据了里删除
                File file2 = new File(objM.downloadListenerImpl.mFileSavePath);
                if (!file2.exists()) {
                    try {
                        downloadManager.delTask(objM.downloadListenerImpl);
                        objM.downloadListenerImpl = null;
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 展示dialog菜单
     */
    private void showDialog() {
        Bundle data = new Bundle();
        data.putStringArray("menulist", mMenuItems);
        // Request code 2 routes the menu's result to onActivityResult.
        startActivity(ActivityDialogInBottom.class, data, 2);
    }

    private void initView() {
        mAdapter = new DownloadListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh is off; row taps are handled by the holder's @OnClick on R.id.item, so
        // this listener does nothing.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 对listview数据进行排序
     */
    private void sort() {
        // An empty list means nothing needs updating, so the screen toasts and closes; otherwise
        // rows are ordered by SortComparator.
        if (mDownloadData.size() == 0) {
            showToast(R.string.not_update);
            finish();
        } else {
            Collections.sort(mDownloadData, new SortComparator());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The menu returns the chosen index in "dialogPosition", which selects the label from
            // mMenuItems.
            String menuItem = mMenuItems[data.getIntExtra("dialogPosition", -1)];
            if (menuItem.equals(getString(R.string.delete))) {//删除
                try {
                    // Deletes the record of the row saved by the delete tap, drops that row, then
                    // refetches so reconciliation and sorting run on fresh data; if delTask
                    // throws, only the log call runs.
                    downloadManager.delTask(mDeleteDownloadInfo.downloadListenerImpl);
                    mDownloadData.remove(mDeleteDownloadInfo);
                    getData();
                    mAdapter.notifyDataSetChanged();
                } catch (DbException e) {
                    log(e.getMessage(), e.toString());
                }
            }
        }
    }

    /**
     * Reads mDownloadData directly, so its count and order always match the activity's list.
     */
    private class DownloadListAdapter extends BaseAdapter {
        private final Context mContext;

        private DownloadListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mDownloadData.size();
        }

        @Override
        public Object getItem(int position) {
            return mDownloadData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DownloadItemViewHolder holder;
            FirmwareDownloadModel downloadItem = (FirmwareDownloadModel) getItem(position);
            DownloadManager.DownloadListenerImpl downloadInfo = downloadItem.downloadListenerImpl;
            // A new row gets a holder bound to its item; if the item already has a callback it is
            // pointed at this holder so progress events repaint this view.
            if (convertView == null) {
                convertView = getLayout(R.layout.device_update_firmware_item);
                holder = new DownloadItemViewHolder(downloadItem);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
                if (holder.mDownloadItem.callBack != null) {
                    holder.mDownloadItem.callBack.holder = holder;
                }
                holder.refresh();
            } else {
                // A recycled row rebinds its holder through update, which also re-points the
                // item's callback.
                holder = (DownloadItemViewHolder) convertView.getTag();
                holder.update(downloadItem);
            }
            // Chooses the section header: row 0 shows "downloading" unless its download is done
            // (state 5), then "done"; a later row shows "done" only when it is done and the row
            // above is not. States [3, 3, 5, 5] give headers on row 0 and row 2.
            if (position == 0) {
                if (downloadInfo != null && downloadInfo.mState == 5) {
                    holder.setType(2);
                } else {
                    holder.setType(1);
                }
            } else if (downloadInfo != null && downloadInfo.mState == 5 && (mDownloadData.get(position - 1).downloadListenerImpl == null || mDownloadData.get(position - 1).downloadListenerImpl.mState != 5)) {
                holder.setType(2);
            } else {
                holder.setType(0);
            }

            // Registers at most one callback per item, only for an existing unfinished record;
            // storing it on the model keeps view recycling from registering again.
            if (downloadInfo != null && holder.mDownloadItem.callBack == null && downloadInfo.mState != 5) {
                DownloadCallBack callBack = new DownloadCallBack(holder);
                downloadManager.registerNotify(downloadInfo, callBack);
                holder.mDownloadItem.callBack = callBack;
            }

            holder.img.setImageResource(R.drawable.default_file_icon);
            return convertView;
        }
    }

    /**
     * Progress listener registered with the manager for one item; holder is public so getView and
     * update can move it to whichever view currently shows that item.
     */
    public class DownloadCallBack implements IDownloadListener {
        public DownloadItemViewHolder holder;

        // the item this callback was registered for; the holder may since show another one
        private final FirmwareDownloadModel mItem;

        public DownloadCallBack(DownloadItemViewHolder holder) {
            this.holder = holder;
            mItem = holder.mDownloadItem;
        }

        /**
         * Repaints whatever item the holder currently shows, which after recycling may differ from
         * mItem.
         */
        private void refreshListItem() {
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onFinish() {
            // A finished file whose length equals the server's fileSize counts as success and
            // offers remote sync, unless the dialog is already up; any other length deletes the
            // record, e.g. fileSize 1048576 against 1048000 received.
            if (mItem.fileSize == mItem.downloadListenerImpl.mFileLength) {
                if (!mDownloadDialog.isShowing()) {
                    mDownloadDialog.setMsg(getString(R.string.firmwarelist_finish_doalig));
                    mDownloadDialog.setOkOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDownloadDialog.dismiss();
                            goToRemoteSync(GlobalData.getCarforIMEI(mItem.imei));
                        }
                    });
                    mDownloadDialog.show();
                }
            } else {
                try {
                    DownloadManager.getInstance().delTask(mItem.downloadListenerImpl);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Both outcomes re-reconcile, re-sort and repaint, which can move the finished row
            // under the "done" header.
            iniFirDownload();
            sort();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onProgress(long value) {
            refreshListItem();
        }

        @Override
        public void onStateChange(int state) {
            refreshListItem();
        }

        @Override
        public void onError(int errorMsg) {
            refreshListItem();
            // Repaints first so the row shows the failed state, then toasts.
            showToast(R.string.download_fail);
        }

        @Override
        public int getNotifyFlags() {
            //控制下载完成是否通知
            return mGlobalDownLoadState;
        }
    }

    /**
     * downloadInfo is a copy of mDownloadItem.downloadListenerImpl taken in the constructor or
     * update; changes to the model's field reach it only on the next rebinding.
     */
    public class DownloadItemViewHolder {
        public DownloadManager.DownloadListenerImpl downloadInfo;
        public FirmwareDownloadModel mDownloadItem;
        @ViewInject(R.id.img)
        ImageView img;
        @ViewInject(R.id.download_label)
        TextView label;
        @ViewInject(R.id.progress_btn)
        DownloadProgressView progressBar;
        @ViewInject(R.id.up_down_btn)
        CheckBox updownBtn;
        @ViewInject(R.id.delet)
        View delet;
        @ViewInject(R.id.update)
        View update;
        @ViewInject(R.id.ll_update_detail)
        LinearLayout updateDetail;
        @ViewInject(R.id.download_state)
        TextView state;
        @ViewInject(R.id.hint)
        TextView hint;
        @ViewInject(R.id.all)
        TextView all;

        /**
         * The constructor also creates the shared dialog the first time, so it exists before any
         * callback or click uses it.
         */
        public DownloadItemViewHolder(FirmwareDownloadModel downloadItem) {
            mDownloadItem = downloadItem;
            downloadInfo = downloadItem.downloadListenerImpl;
            if (mDownloadDialog == null) {
                mDownloadDialog = new AlertDialog(DownloadFirmwareListActivity.this).createDialog();
            }
        }

        /**
         * Type 1 shows the "downloading" header, type 2 the "done" header, anything else hides it.
         */
        public void setType(int type) {
            switch (type) {
                case 1:
                    hint.setText(getString(R.string.downloading));
                    hint.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    hint.setText(R.string.download_done);
                    hint.setVisibility(View.VISIBLE);
                    break;
                default:
                    hint.setVisibility(View.GONE);
                    break;
            }
        }

        @OnClick(R.id.progress_btn)
        public void stop(View view) {
            // A missing record is treated as state 3, the same value SortComparator and refresh
            // use for not-downloaded rows.
            int state;
            if (downloadInfo == null) {
                state = 3;
            } else {
                state = downloadInfo.mState;
            }
            // States 0 to 2 pause; 3 and 4 start or resume, right away on Wi-Fi and after a
            // confirmation dialog otherwise; any other state, such as 5, does nothing.
            switch (state) {
                case 0:
                case 1:
                case 2:
                    try {
                        downloadManager.pause(downloadInfo);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    break;
                case 3:
                case 4:
                    try {
                        if (NetUtil.getNetworkState(DownloadFirmwareListActivity.this) == Functions.NETWORN_WIFI) {
                            firmwareDownload();
                        } else {
                            mDownloadDialog.setMsg(getString(R.string.firmwarelist_net_doalig));
                            mDownloadDialog.setOkOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mDownloadDialog.dismiss();
                                        firmwareDownload();
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            mDownloadDialog.show();
                        }
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }

        /**
         * 点击下载/开始下载
         */
        private void firmwareDownload() throws DbException {
            // Never queued: a new MANUAL task is added only if free space exceeds fileSize,
            // otherwise a toast; if the manager already has a task for the URL, that task is
            // resumed instead.
            if (downloadInfo == null) { //从来没有下载过
                if (!downloadManager.isExist(mDownloadItem.filePath)) {
                    // uri不存在就是没有下过
                    if (AppUtil.getSDFreeSize() > mDownloadItem.fileSize) {  //判断剩余空间
                        downloadManager.addTask(mDownloadItem.fileName, mDownloadItem.filePath, mDownloadItem.fileSize, DownloadManager.MANUAL);
                    } else {
                        showToast(R.string.sdcard_not_enough_space);
                    }
                } else {
                    downloadManager.play(downloadManager.getDownloadInfo(mDownloadItem.filePath));
                }
                // Copies the record onto the model so the adapter and later refreshes see it.
                mDownloadItem.downloadListenerImpl = downloadManager.getDownloadInfo(mDownloadItem.filePath);
                mAdapter.notifyDataSetChanged();
            } else {
                downloadManager.play(downloadInfo);
            }
        }

        /**
         * isShowDele is stored on the model, so the expanded or collapsed detail survives view
         * recycling; a tap on the row itself toggles only when a record exists, while the arrow
         * toggles always.
         */
        @OnClick({R.id.all, R.id.up_down_btn, R.id.item, R.id.delet, R.id.update})
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item:
                    if (downloadInfo != null) {
                        if (updateDetail.getVisibility() == View.VISIBLE) {
                            updateDetail.setVisibility(View.GONE);
                            mDownloadItem.isShowDele = false;
                            updownBtn.setChecked(false);
                        } else {
                            updateDetail.setVisibility(View.VISIBLE);
                            mDownloadItem.isShowDele = true;
                            updownBtn.setChecked(true);
                        }
                    }
                    break;
                case R.id.up_down_btn:
                    if (updateDetail.getVisibility() == View.VISIBLE) {
                        updateDetail.setVisibility(View.GONE);
                        mDownloadItem.isShowDele = false;
                        updownBtn.setChecked(false);
                    } else {
                        updateDetail.setVisibility(View.VISIBLE);
                        mDownloadItem.isShowDele = true;
                        updownBtn.setChecked(true);
                    }
                    break;
                case R.id.all:
                    try {
                        // Pauses every download in the manager, not just this row's.
                        downloadManager.pauseAll();
                        mAdapter.notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.delet:
                    mDeleteDownloadInfo = mDownloadItem;
                    showDialog();
                    break;

                case R.id.update:
                    // Only a finished download (state 5) opens remote sync for the car matching
                    // the item's IMEI; state 3 and all other cases toast different hints.
                    if (mDownloadItem.downloadListenerImpl != null && mDownloadItem.downloadListenerImpl.mState == 5) {  //下载成功
                        goToRemoteSync(GlobalData.getCarforIMEI(mDownloadItem.imei));
                    } else if (mDownloadItem.downloadListenerImpl != null && mDownloadItem.downloadListenerImpl.mState == 3) {
                        showToast(R.string.firmwarelist_not_download_finish);
                    } else {
                        showToast(R.string.download_not_done);
                    }
                    break;
            }
        }

        /**
         * Rebinds this holder to a recycled position and re-points that item's callback so
         * progress events paint this view.
         */
        public void update(FirmwareDownloadModel downloadItem) {
            mDownloadItem = downloadItem;
            downloadInfo = downloadItem.downloadListenerImpl;
            if (mDownloadItem.callBack != null) {
                mDownloadItem.callBack.holder = this;
            }
            refresh();
        }

        public void refresh() {
            // Restores the detail panel and arrow from the model before drawing progress.
            if (mDownloadItem.isShowDele) {
                updateDetail.setVisibility(View.VISIBLE);
            } else {
                updateDetail.setVisibility(View.GONE);
            }
            updownBtn.setChecked(mDownloadItem.isShowDele);
            label.setText(mDownloadItem.carName);
            img.setImageResource(R.drawable.default_file_icon);
            if (downloadInfo != null) {
                state.setText(AppUtil.formateFileSize(downloadInfo.mProgress) + "/" + AppUtil.formateFileSize(downloadInfo.mFileLength));
                progressBar.setmState(downloadInfo.mState);
                if (downloadInfo.mState != 5) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The guard avoids dividing by zero and going past 100; 100L keeps the product
                    // in long. 512000 of 2048000 bytes gives 512000 * 100 / 2048000 = 25.
                    if (downloadInfo.mFileLength > 0 && downloadInfo.mProgress <= downloadInfo.mFileLength) {
                        int progress = (int) (downloadInfo.mProgress * 100L / downloadInfo.mFileLength);
                        progressBar.setmProgress(progress);
                    } else {
                        progressBar.setmProgress(0);
                    }
                    updownBtn.setVisibility(View.GONE);
                    state.setText(AppUtil.formateFileSize(downloadInfo.mProgress) + "/" + AppUtil.formateFileSize(downloadInfo.mFileLength));
                } else {
                    // Finished rows hide the progress widget's label text in favor of the
                    // completion time and show the expand arrow.
                    updownBtn.setVisibility(View.VISIBLE);
                    state.setText(downloadInfo.mDoneTime);
                }
            } else {
                // No record: not-downloaded text, zero progress and state 3, matching the state
                // the click handler and sort assume.
                state.setText(getString(R.string.firmwarelist_not_download));
                updownBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setmProgress(0);
                progressBar.setmState(3);
            }
        }
    }

    /**
     * Orders by numeric download state ascending, with no record counted as 3; states 5, none and
     * 1 sort as 1, none, 5, and Collections.sort keeps equal states in their existing order.
     */
    class SortComparator implements Comparator<FirmwareDownloadModel> {
        @Override
        public int compare(FirmwareDownloadModel m1, FirmwareDownloadModel m2) {
            Integer state1 = 0;
            Integer state2 = 0;
            if (m1.downloadListenerImpl == null) {
                state1 = 3;
            } else {
                state1 = m1.downloadListenerImpl.mState;
            }
            if (m2.downloadListenerImpl == null) {
                state2 = 3;
            } else {
                state2 = m2.downloadListenerImpl.mState;
            }
            return state1.compareTo(state2);
        }
    }

    /**
     * Makes the given car the current and default car and clears the remote-sync entry flag before
     * opening the main screen with type 2.
     */
    public void goToRemoteSync(Car mSelectCar) {
        GlobalData.setCar(mSelectCar);
        GlobalData.setDefCar(mSelectCar.imei);
        GlobalData.has_support_fir_port = false; //进入远程同步则隐藏支持远程同步入口
        Intent intent = new Intent(DownloadFirmwareListActivity.this, MainActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * 判断指定的Activity是否在前台
     *
     * @param className Activity的类名
     */
    private boolean isForeground(Context context, String className) {
        // A null context or empty class name returns false without querying the system.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the top task and compares its top activity's class name with className.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag returns to 16 only once the adapter exists, that is after initView has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mGlobalDownLoadState = 16;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set after super.onStop, so while this screen is hidden getNotifyFlags reports 1.
        mGlobalDownLoadState = 1;//改变通知的状态
    }

    @Override
    public void onDestroy() {
        // Sets the flag to 0 and empties mList on every download record still referenced by the
        // list before the superclass teardown.
        mGlobalDownLoadState = 0;
        if (mDownloadData != null && mDownloadData.size() > 0) {
            for (FirmwareDownloadModel mfdm : mDownloadData) {
                DownloadManager.DownloadListenerImpl dli = mfdm.downloadListenerImpl;
                if (dli != null)
                    dli.mList.clear();
            }
        }
        super.onDestroy();
    }
}
