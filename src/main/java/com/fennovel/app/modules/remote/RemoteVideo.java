/*
 * Lists a car's remotely recorded videos page by page in day groups, and lets the user request a
 * new recording, share one downloaded video or delete selected ones. Paging runs through
 * PageHelper: nextPage leads to onNextPage, which requests the file list. mGetFileListHandler then
 * either replaces the adapter data on page 1 or merges later pages into the last day group using
 * sort and getLastMediaBeans. A recording request goes out through sendCommand; after it succeeds,
 * mHandler waits for the chosen length and then polls getResult every five seconds until a final
 * status arrives, two minutes pass or the activity is destroyed. The label on the delete button,
 * isChooseModel and mDeletMediaBeans together drive the share and delete flows, and deletion is
 * confirmed through ActivityDialogInBottom and onActivityResult.
 */
package com.fennovel.app.modules.remote;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.NetUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.ResultBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.download.DownLoadXUtilImpl;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.remote.adapter.RemoteVideoListAdapter;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 远程拍摄
 */
@ContentView(R.layout.remote_video)
public class RemoteVideo extends BaseActivity implements View.OnClickListener, PageHelper.onPageHelperListener,
        LoadingView.onNetworkRetryListener {
    /**
     * Bounds of the recording length in seconds. The seek bar runs from 0 to MAX - MIN and MIN is
     * added back when reading it, so progress 0 means 3 seconds and progress 7 means 10.
     */
    final int MIN = 3;
    final int MAX = 10;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mListView;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    @ViewInject(R.id.interior)
    RadioButton mInteriorTv;
    @ViewInject(R.id.time_sb)
    SeekBar mTimeSb;
    @ViewInject(R.id.delet_btn)
    public Button mDeletBtn;
    @ViewInject(R.id.choose_btn)
    Button mChooseBtn;
    @ViewInject(R.id.dialog)
    ViewGroup mDialog;
    RemoteVideoListAdapter mAdapter;
    Animation mAnimationIn;
    Animation mAnimationOut;
    private PageHelper mPageHelper;
    /**
     * Passed to PageHelper and from there to getFileList as the page size.
     */
    private final int PAGE_SIZE = 30;
    private AlertDialog mAlertDialog;
    /**
     * Id returned by a successful sendCommand. mHandler only polls getResult while this is
     * non-null, and mGetResultHandler sets it to null on a final status.
     */
    private String mResultId;
    public DownloadManager mDownloadManager;
    /**
     * Set to the recording's URL when a result arrives with a non-empty URL; empty until then.
     */
    public String mCurrentDownloadUrl = "";
    /**
     * Size of a download thumbnail, computed once in init from the screen width.
     */
    public RelativeLayout.LayoutParams mImgLayoutParams;
    /**
     * Set to 16 in onResume and to 0 in onPause and onDestroy.
     */
    public int mGlobalDownLoadState = 16;  //标记此页是否显示，以使相应消息提示不同
    /**
     * True from a successful sendCommand until a final result or the timeout, and while true the
     * record button does not open the options dialog.
     */
    private boolean isTranscribe = false;
    /**
     * Time of the successful sendCommand, which mHandler compares against TIMEOUT on each poll.
     */
    private long mStartTime = 0;
    /*超时时间*/
    private final long TIMEOUT = 2 * 60 * 1000;
    /**
     * Selection mode flag, toggled by choose_btn, set by the share path of delet_btn and cleared
     * after a successful delete; the adapter is notified after each change.
     */
    public boolean isChooseModel;
    /**
     * Items picked for sharing or deleting; "delete all" refills it with mMediaBeans.
     */
    public List<MediaBean> mDeletMediaBeans = new ArrayList<MediaBean>();
    /**
     * Replaced only when page 1 loads with results, so it holds the first page's items and later
     * pages are not appended.
     */
    public List<MediaBean> mMediaBeans = new ArrayList<MediaBean>();
    private final int RIGHT_VIEW_ID = 1001;
    /**
     * One-element menu for the bottom dialog; its only entry is the delete label with the count.
     */
    private String[] mMenuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        mGlobalDownLoadState = 0;
        // The download manager comes from DownloadManager.getInstance() and is not owned by this
        // activity. Each task's mList is emptied so it no longer holds entries from this page.
        List<DownloadManager.DownloadListenerImpl> vDownloadList = mDownloadManager.getDownloadInfoList();
        for (DownloadManager.DownloadListenerImpl downloadListenerImpl : vDownloadList) {
            downloadListenerImpl.mList.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGlobalDownLoadState = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGlobalDownLoadState = 16;
    }

    /**
     * Order matters: mDownloadManager is configured before nextPage, because the asynchronous list
     * response runs sort, which reads the manager's save folder and tasks.
     */
    private void init() {
        if (Constant.MAP_TYPE.equals("baidu")) {
            mDeletBtn.setVisibility(View.INVISIBLE);
        }
        mMenuItems = new String[1];
        initAnimation();
        initView();
        // Result code 12 is set up front, so it is returned whenever the activity finishes unless
        // replaced.
        setResult(12);
        // Four thumbnails per row with three 2dp gaps. For example, with a 1080 px width and 2dp =
        // 3 px, the width is (1080 - 9) / 4 = 267 and the height is 267 * 3 / 4 = 200 under
        // integer division.
        int vImgW = (GlobalData.screenWidth - AppUtil.dip2px(this, 2) * 3) / 4;//计算下载图片的宽高
        int vImgH = vImgW * 3 / 4;
        mImgLayoutParams = new RelativeLayout.LayoutParams(vImgW, vImgH);
        mDownloadManager = DownloadManager.getInstance();
        // The save folder and downloader class are set on the instance from getInstance before any
        // task is added here.
        mDownloadManager.setSaveFolder(C.invariant.VIDEO_DIR);
        mDownloadManager.setDownloader(DownLoadXUtilImpl.class);
        // 建立PAGEHELPER
        mPageHelper = new PageHelper(1, PAGE_SIZE);
        mPageHelper.setOnPageHelperListener(this);
        mPageHelper.nextPage();
    }

    private void initView() {
        // With MIN 3 and MAX 10 the bar has 8 positions, 0 to 7.
        mTimeSb.setMax(MAX - MIN);
        mAdapter = new RemoteVideoListAdapter(this, getImageLoaderHelper());
        mListView.setAdapter(mAdapter);
        // BOTH enables pull-down, which reloads from the first page, and pull-up, which loads the
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLoadingView.setNetworkRetryListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header shows on a pull-down, so the page helper is reset before loading
                // again.
                if (refreshView.isHeaderShown()) {
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                } else {
                    // No request is made when no page is left, so onRefreshComplete must be called
                    // here or the footer spinner would stay.
                    if (!mPageHelper.hasNextPage()) {
                        showToast(R.string.common_not_more_result); //已经到底了,但可以标识
                        mListView.onRefreshComplete();
                    } else {
                        mPageHelper.nextPage();
                    }
                }
            }
        });
    }

    // 动画
    private void initAnimation() {
        mAnimationIn = AnimationUtils.loadAnimation(this, R.anim.in);
        mAnimationOut = AnimationUtils.loadAnimation(this, R.anim.out);
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // closeDialog only starts this animation; the dialog is hidden once it finishes.
                mDialog.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.remote_video);
        getNavigation().setShowBackButton(true);
        getNavigation().setShowRightButton(false);
        LinearLayout vLayout = (LinearLayout) getLayout(R.layout.remote_video_imgbtn);
        ImageButton vRightBtn = (ImageButton) vLayout.findViewById(R.id.img_vedio);
        ImageButton vOnlineBtn = (ImageButton) vLayout.findViewById(R.id.img_online_vedio);
        // The live video button is shown and wired only for the "google" map type and when the
        // package name differs from the one compared here; otherwise it stays as the layout
        // defines it.
        if (Constant.MAP_TYPE.equalsIgnoreCase("google") && !(getPackageName().equalsIgnoreCase("com.fennovel.carmatrix.shate"))) {
            vOnlineBtn.setVisibility(View.VISIBLE);
            vOnlineBtn.setOnClickListener(this);
        }
        vRightBtn.setOnClickListener(this);
        getNavigation().addRightBar(vLayout);
    }

    /**
     * The container becomes visible at once and only its second child animates in.
     */
    private void showDialog() {
        if (mDialog.getVisibility() != View.VISIBLE) {
            mDialog.setVisibility(View.VISIBLE);
            mDialog.getChildAt(1).startAnimation(mAnimationIn);
        }
    }

    /**
     * Only starts the exit animation; the visibility change happens in the animation listener, so
     * a call during a running exit restarts it.
     */
    private void closeDialog() {
        if (mDialog.getVisibility() != View.GONE) {
            mDialog.getChildAt(1).startAnimation(mAnimationOut);
        }
    }

    /**
     * Receives the xUtils-bound ids listed here as well as the navigation buttons and the
     * mobile-data prompt, which register this activity as their listener.
     */
    @OnClick({R.id.dialog, R.id.affirm, R.id.delet_btn, R.id.cancel, R.id.ok, R.id.choose_btn})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_online_vedio:
                // No network blocks, Wi-Fi opens live video directly, and mobile data asks first.
                // The dialog's ok button arrives at case R.id.ok.
                if (GlobalData.getCar().status == 0) {
                    showToast(R.string.device_offline);
                    break;
                }
                if (NetUtil.getNetworkState(this) == Functions.NETWORN_NONE) {
                    showToast(R.string.check_no_network);
                    break;
                }
                if (NetUtil.getNetworkState(this) == Functions.NETWORN_WIFI) {
                    startActivity(RealTimeVideo.class);
                    break;
                }
                // If the network state matches none of the three values, nothing happens.
                if (NetUtil.getNetworkState(this) == Functions.NETWORN_MOBILE) {
                    tipsDialog();
                }
                break;
            case R.id.img_vedio:
                // Blocks a second recording request while one is being awaited.
                if (isTranscribe) {
                    showToast(R.string.recording_a_video);
                    break;
                }
                showDialog();
                break;
            case R.id.dialog:
            // Tapping the backdrop container and the cancel button both close the dialog.
            case R.id.cancel:
                closeDialog();
                break;
            case R.id.ok: {
                // Dismisses the mobile-data prompt before opening live video.
                mAlertDialog.dismiss();
                startActivity(RealTimeVideo.class);
                break;
            }
            // Sends the command with the current source choice and length, then closes the options
            // dialog.
            case R.id.affirm:
                sendCommand();
                closeDialog();
                break;
            // The button's current label acts as the state. With "share" it enters selection for
            // sharing, with "OK" it shares the selection, and with "delete all" it selects every
            // item; that label and any other go on to the delete prompt.
            case R.id.delet_btn: {
                if (mDeletBtn.getText().toString().equals(getString(R.string.share))) {
                    isChooseModel = true;
                    mDeletBtn.setText(R.string.common_ok);
                    mChooseBtn.setText(R.string.cancel);
                    mAdapter.notifyDataSetChanged();
                    return;
                } else if (mDeletBtn.getText().toString().equals(getString(R.string.common_ok))) {
                    // Sharing needs exactly one selected item; none and several each get their own
                    // toast.
                    if (mDeletMediaBeans.size() == 0) {
                        showToast(R.string.share_tip);
                    } else if (mDeletMediaBeans.size() == 1) {/*分享本地的视频*/
                        // Only a video already present at its local path can be shared.
                        if (!FileUtil.isExist(mDeletMediaBeans.get(0).path)) {
                            showToast(R.string.share_tip3);
                            return;
                        }
                        Intent vIntent = new Intent(Intent.ACTION_SEND);   //定义一个动作执行
                        vIntent.setType("video/*");   //设置一个数据类型
                        final File vFile = new File(mDeletMediaBeans.get(0).path);
                        Uri vUri = Uri.fromFile(vFile);
                        // A path without the .3gp ending is copied on a background thread to the
                        // same path plus ".3gp", and the shared URI points to that copy, so
                        // ".../a.mp4" is shared as ".../a.mp4.3gp".
                        if (!mDeletMediaBeans.get(0).path.endsWith(".3gp")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        copyFile(vFile, new File(mDeletMediaBeans.get(0).path + ".3gp"));
                                    } catch (IOException pE) {
                                        pE.printStackTrace();
                                    }
                                }
                            }).start();

                            vUri = Uri.parse(vUri.toString() + ".3gp");
                        }
                        Log.e("print", "video: " + vUri.toString());
                        vIntent.putExtra(Intent.EXTRA_STREAM, vUri);            //带一个数据流过去.(需要释放的数据)
                        startActivity(Intent.createChooser(vIntent, getResources().getText(R.string.share)));       //获取分配器
                    } else if (mDeletMediaBeans.size() > 1) {
                        showToast(R.string.share_tip2);
                    }
                    return;
                } else if (mDeletBtn.getText().toString().equals(getString(R.string.delete_all))) {
                    mDeletMediaBeans.clear();
                    mDeletMediaBeans.addAll(mMediaBeans);
                }
                int vDeletSize = mDeletMediaBeans.size();
                // Builds the single menu entry, such as the delete label followed by "(3)" for
                // three items.
                mMenuItems[0] = getString(R.string.delete) + "(" + vDeletSize + ")";
                Bundle vB = new Bundle();
                vB.putStringArray("menulist", mMenuItems);
                // Request code 2 is the one onActivityResult checks for the delete choice.
                startActivity(ActivityDialogInBottom.class, vB, 2);
                break;
            }
            case R.id.choose_btn:
                // Entering selection shows the delete button labelled "delete all"; leaving
                // selection resets labels and selection through initDeletData.
                isChooseModel = !isChooseModel;
                if (isChooseModel) {
                    mDeletBtn.setVisibility(View.VISIBLE);
                    mChooseBtn.setText(R.string.cancel);
                    mDeletBtn.setText(R.string.delete_all);
                } else {
                    initDeletData();
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Copies in chunks of 1 MiB and closes both streams in finally; an existing target is
     * overwritten, since FileOutputStream truncates it.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            // 新建文件输入流并对它进行缓冲
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

            // 新建文件输出流并对它进行缓冲
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

            // 缓冲数组
            byte[] vBuffer = new byte[1024 * 1024];
            int len;
            // read returns -1 at end of stream, and only len bytes are written, so a short last
            // chunk is copied exactly.
            while ((len = inBuff.read(vBuffer)) != -1) {
                outBuff.write(vBuffer, 0, len);
            }
            // 刷新此缓冲的输出流
            outBuff.flush();
        } finally {
            // 关闭流
            if (inBuff != null) {
                inBuff.close();
            }
            if (outBuff != null) {
                outBuff.close();
            }
        }
    }

    /**
     * Clears the selection and restores the labels "choose" and "share". For the "baidu" map type
     * the delete button is hidden with GONE here, while init uses INVISIBLE.
     */
    private void initDeletData() {
        mDeletMediaBeans.clear();
        mChooseBtn.setText(R.string.choose);
        mDeletBtn.setText(R.string.share);
        if (Constant.MAP_TYPE.equals("baidu")) {
            mDeletBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Called by PageHelper for each page to load; the response goes to mGetFileListHandler.
     */
    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        RequestApi.Remote.getFileList(this, GlobalData.getDefCarIMEI(), GlobalData.getUser().id, 2,
                pageIdx, pageSize, mGetFileListHandler);
    }

    ObjectHttpResponseHandler<PackageModel<MsgInfo<MediaBean>>> mGetFileListHandler =
            new ObjectHttpResponseHandler<PackageModel<MsgInfo<MediaBean>>>() {

                @Override
                public void onSuccess(PackageModel<MsgInfo<MediaBean>> bean) {
                    // A null result list means the request failed on the server side, and its
                    // message is shown.
                    List<MediaBean> vMediaBeans = bean.data.result;
                    if (vMediaBeans != null) {
                        // On page 1 both buttons stay disabled unless the page has items. An empty
                        // page shows the no-result view but leaves the adapter's previous data in
                        // place.
                        if (mPageHelper.getCurPageIdx() == 1) {
                            mChooseBtn.setEnabled(false);
                            mDeletBtn.setEnabled(false);
                            if (vMediaBeans.size() == 0) {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNoResultData();
                            } else {
                                // Download callbacks of the rows about to be replaced are
                                // unregistered before the new data is set.
                                clearCallback();
                                mChooseBtn.setEnabled(true);
                                mDeletBtn.setEnabled(true);
                                mMediaBeans = vMediaBeans;
                                mAdapter.setData(sort(vMediaBeans));
                                mLoadingView.setVisibility(View.GONE);
                                mListView.setShowIndicator(true);
                            }
                        } else {
                            // A later page whose first item falls on the same day as the last
                            // group is merged into that group. For example, if the last group is
                            // day A and the page holds A, A, B, the two A items join the existing
                            // group and B starts a new one.
                            if (vMediaBeans.size() > 0) {
                                List<MsgInfo<MediaBean>> vLoadingAllMsgs = new ArrayList<MsgInfo<MediaBean>>();
                                // A copy of the adapter's list is taken so setData receives a new
                                // list with the merged group.
                                vLoadingAllMsgs.addAll(mAdapter.getList());
                                MsgInfo<MediaBean> vLastMsgs = vLoadingAllMsgs.get(vLoadingAllMsgs.size() - 1);
                                List<MediaBean> vMedias = new ArrayList<MediaBean>();
                                vMedias.addAll(vMediaBeans);
                                // 日期相同
                                String vDate = DateToStringUtils.dateStr2StrYMD(vMedias.get(0).createAt);
                                if (DateToStringUtils.dateStr2StrYMD(vLastMsgs.result.get(0).createAt).equals(vDate)) {
                                    // These leading items skip sort, so getLastMediaBeans gives
                                    // them their path and download info instead.
                                    List<MediaBean> vLastMedias = getLastMediaBeans(vMedias, vDate);
                                    vLastMsgs.result.addAll(vLastMedias);
                                    // removeAll takes out the merged items so sort only groups the
                                    // rest.
                                    vMedias.removeAll(vLastMedias);
                                    vLoadingAllMsgs.addAll(sort(vMedias));
                                    mAdapter.setData(vLoadingAllMsgs);
                                    // 日期不同
                                } else {
                                    // Different day: the page is grouped on its own and its groups
                                    // are appended.
                                    mAdapter.addData(sort(bean.data.result));
                                }
                            }
                        }
                        // pageDone is reported for every non-null result, including an empty later
                        // page, before the list is redrawn.
                        mPageHelper.pageDone(vMediaBeans.size());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast(bean.msg);
                    }
                    // Called on every success path so the pull-to-refresh indicator always stops.
                    mListView.onRefreshComplete();
                }

                // Collects only the leading run of items on pDate and stops at the first different
                // day. It sets path and download info exactly as sort does.
                private List<MediaBean> getLastMediaBeans(List<MediaBean> pMedias, String pDate) {
                    List<MediaBean> vLastMedias = new ArrayList<MediaBean>();
                    for (MediaBean mediaBean : pMedias) {
                        if (!DateToStringUtils.dateStr2StrYMD(mediaBean.createAt).equals(pDate)) {
                            break;
                        }
                        if (mediaBean.url != null && mediaBean.url.length() > 0) {
                            String vFileName = FileUtil.getCacheFileName(mediaBean.createAt, mediaBean.url);
                            mediaBean.path = mDownloadManager.getSaveFolder() + vFileName;
                            DownloadManager.DownloadListenerImpl vDownloadListener = mDownloadManager.getDownloadInfo(mediaBean.url);
                            if (isTaskExists(vDownloadListener)) {
                                mediaBean.downloadInfo = vDownloadListener;
                            }
                        }
                        vLastMedias.add(mediaBean);
                    }
                    return vLastMedias;
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                    // A failed page is reported to PageHelper. Only a failure on page 1 shows the
                    // network error view, whose retry reaches onNetworkRetryEvent.
                    mPageHelper.pageFail();
                    mListView.onRefreshComplete();
                    if (mPageHelper.getCurPageIdx() == 1) {
                        mLoadingView.showNetworkError();
                    }
                }
            };

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    /**
     * Only items with both a download task and a callback are unregistered, so the old rows stop
     * receiving download notifications after the list is replaced.
     */
    private void clearCallback() {
        List<MsgInfo<MediaBean>> vList = mAdapter.getList();
        if (vList != null && vList.size() > 0) {
            for (MsgInfo<MediaBean> vMsgInfo : vList) {
                List<MediaBean> vResult = vMsgInfo.result;
                if (vResult != null && vResult.size() > 0) {
                    for (MediaBean vMediaBean : vResult) {
                        if (vMediaBean.downloadInfo != null && vMediaBean.callBack != null) {
                            mDownloadManager.unRegisterNotify(vMediaBean.downloadInfo, vMediaBean.callBack);
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups consecutive items by day string and keeps the input order. A day that comes back
     * later starts another group, so days A, A, B, A give three groups.
     */
    private ArrayList<MsgInfo<MediaBean>> sort(List<MediaBean> pMediaBeans) {
        ArrayList<MsgInfo<MediaBean>> vMsgInfos = new ArrayList<MsgInfo<MediaBean>>();
        List<MediaBean> vMediaBeans = null;
        for (int i = 0; i < pMediaBeans.size(); i++) {
            final MediaBean vMediaBean = pMediaBeans.get(i);
            if (i == 0 || !DateToStringUtils.dateStr2StrYMD(vMediaBean.createAt).equals(
                    DateToStringUtils.dateStr2StrYMD(pMediaBeans.get(i - 1).createAt))) {
                MsgInfo<MediaBean> vMsgInfo = new MsgInfo<MediaBean>();
                vMediaBeans = new ArrayList<MediaBean>();
                vMsgInfo.result = vMediaBeans;
                vMsgInfos.add(vMsgInfo);
            }
            // An item with a URL gets its local path as the save folder plus a cache name. It is
            // given an existing download task only when isTaskExists accepts it.
            if (vMediaBean.url != null && vMediaBean.url.length() > 0) {
                String vFileName = FileUtil.getCacheFileName(vMediaBean.createAt, vMediaBean.url);
                vMediaBean.path = mDownloadManager.getSaveFolder() + vFileName;
                DownloadManager.DownloadListenerImpl vDownloadListener = mDownloadManager.getDownloadInfo(vMediaBean.url);
                if (isTaskExists(vDownloadListener)) {
                    vMediaBean.downloadInfo = vDownloadListener;
                }
            }
            vMediaBeans.add(vMediaBean);
        }
        return vMsgInfos;
    }

    /**
     * Returns false only for a non-null task with state value 5 whose save file is missing; that
     * task is deleted first. Every other case, including null, returns true.
     */
    private boolean isTaskExists(DownloadManager.DownloadListenerImpl pDownloadListener) {
        if (pDownloadListener != null && pDownloadListener.mState.intValue() == 5 && !new File(pDownloadListener.mFileSavePath).exists()) {
            try {
                mDownloadManager.delTask(pDownloadListener);
            } catch (DbException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * mResultId is cleared first, so polling from an earlier request stops. The source is 1 when
     * the interior option is checked and 2 otherwise, and the length is sent as text, so progress
     * 4 sends "7".
     */
    private void sendCommand() {
        showProgressDialog(getString(R.string.sending_request));
        mResultId = null;
        RequestApi.Remote.sendCommand(this, GlobalData.getDefCarIMEI(), GlobalData.getUser().id,
                mInteriorTv.isChecked() ? 1 : 2, 2, "" + (mTimeSb.getProgress() + MIN),
                mSendCommandHandler);
    }

    ObjectHttpResponseHandler<PackageModel<String>> mSendCommandHandler =
            new ObjectHttpResponseHandler<PackageModel<String>>() {

                @Override
                public void onSuccess(PackageModel<String> bean) {
                    closeProgressDialog();
                    // On code 0 the first poll is scheduled after the recording length, for
                    // example 7 s becomes 7000 ms, and isTranscribe and mStartTime start the
                    // timeout window. On any other code, bean.data is read as a numeric return
                    // code for the message.
                    if (bean.code == 0) {
                        mResultId = bean.data;
                        mHandler.sendEmptyMessageDelayed(0, (mTimeSb.getProgress() + MIN) * 1000);
                        isTranscribe = true;
                        mStartTime = System.currentTimeMillis();
                        showToast(getString(R.string.refresh＿hint_vedio));
                    } else {
                        bean.msg = RetCode.getCodeMsg(getApplicationContext(), Integer.parseInt(bean.data));
                        showToast(bean.msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                    closeProgressDialog();
                }
            };
    /**
     * Created as an activity field, so it uses the main thread's looper. Each message first checks
     * the two-minute window: an elapsed 130000 ms is over 120000, so recording ends with a timeout
     * toast and no more polls.
     */
    Handler mHandler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if ((System.currentTimeMillis() - mStartTime) > TIMEOUT) {
                isTranscribe = false;
                showToast(R.string.time_out);
            } else {
                // Polls and reschedules every 5000 ms while a result is awaited and the activity
                // is alive. Once mResultId is null the loop simply stops.
                if (mResultId != null) {
                    getResult();
                    if (!isDestroyed()) {
                        sendEmptyMessageDelayed(0, 5000);
                    }
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void getResult() {
        // A destroyed activity drops any pending poll instead of sending a request.
        if (isDestroyed()) {
            mHandler.removeMessages(0);
        } else {
            RequestApi.Remote.getResult(this, GlobalData.getDefCarIMEI(), mResultId, mGetResultHandler);
        }
    }

    ObjectHttpResponseHandler<PackageModel<ResultBean>> mGetResultHandler =
            new ObjectHttpResponseHandler<PackageModel<ResultBean>>() {

                @Override
                public void onSuccess(PackageModel<ResultBean> bean) {
                    // Status 0 with a URL is a finished recording, and status 0 without a URL or
                    // status 2 is a failure. Any other status leaves mResultId set, so polling
                    // goes on.
                    if (bean.code == 0) {
                        ResultBean vResultBean = bean.data;
                        switch (vResultBean.status) {
                            case 0:  //录像成功
                                if (vResultBean.url != null && vResultBean.url.length() > 0) {
                                    isTranscribe = false;
                                    mCurrentDownloadUrl = vResultBean.url;
                                    String vFileName = FileUtil.getCacheFileName(vResultBean.createAt, vResultBean.url);
                                    // The break here leaves the switch before mResultId is
                                    // cleared, so polling continues after the data error toast.
                                    if (vFileName.length() <= 0) {
                                        showToast(R.string.data_error);
                                        break;
                                    } else {
                                        // Downloads start automatically only on Wi-Fi and when
                                        // AppUtil.getSDFreeSize() is above 5; otherwise a toast
                                        // explains why.
                                        if (NetUtil.getNetworkState(getApplicationContext()) == Functions.NETWORN_WIFI) {
                                            if (AppUtil.getSDFreeSize() > 5) {
                                                download(vFileName, vResultBean.url);
                                                showToast(R.string.start_download);
                                            } else {
                                                showToast(R.string.sdcard_not_enough_space);
                                            }
                                        } else {
                                            showToast(R.string.wrap);
                                        }
                                        // The list is reloaded whatever the download outcome, so
                                        // the new recording appears.
                                        mListView.setRefreshing();
                                        mPageHelper.reset();
                                        mPageHelper.nextPage();
                                    }
                                } else {//录像失败（硬件返回失败）
                                    isTranscribe = false;
                                    showToast(R.string.upload_fail);
                                }
                                mResultId = null;
                                break;
                            case 2://录像失败
                                mResultId = null;
                                isTranscribe = false;
                                showToast(R.string.upload_fail);
                                break;
                            default:
                                break;
                        }
                    } else {
                        showToast(bean.msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                }
            };

    /**
     * Returns the manager's entry for the URL when addTask accepts it, or null otherwise. The
     * caller here ignores the return value.
     */
    public DownloadManager.DownloadListenerImpl download(String pFileName, String url) {
        if (mDownloadManager.addTask(pFileName, url, 0, DownloadManager.AUTO)) {
            return mDownloadManager.getDownloadInfo(url);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Item 0 is the only menu entry, delete. A RESULT_CANCELED from any request drops a
        // selection filled by "delete all", so it does not carry over.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            int vItem = data.getIntExtra("dialogPosition", -1);
            if (vItem == 0) {
                deleteFiles();//请求接口
                return;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (mDeletBtn.getText().toString().equals(getString(R.string.delete_all))) {
                mDeletMediaBeans.clear();
            }
        }
    }

    /**
     * Ids are joined with a trailing comma, so ids 4 and 9 give "4,9,". An empty selection sends
     * an empty string.
     */
    private void deleteFiles() {
        showProgressDialog(R.string.sending_request);
        String vIds = "";
        if (mDeletMediaBeans.size() > 0) {
            for (MediaBean vMediaBean : mDeletMediaBeans) {
                vIds += vMediaBean.id + ",";
            }
            log(vIds);
        }
        RequestApi.Remote.deleteFiles(this, GlobalData.getUser().id,
                GlobalData.getDefCarIMEI(), vIds, "2", "", mDelFileHandler);
    }

    ObjectHttpResponseHandler<PackageModel> mDelFileHandler = new ObjectHttpResponseHandler<PackageModel>() {
        @Override
        public void onSuccess(PackageModel baseBean) {
            closeProgressDialog();
            // After a successful delete, the list reloads from page 1 and selection mode is left
            // with labels reset.
            if (baseBean.code == 0) {
                showToast(R.string.delete_successful);
                mListView.setRefreshing();
                mPageHelper.reset();
                mPageHelper.nextPage();
                isChooseModel = false;
                initDeletData();
            } else {
                showToast(baseBean.msg);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }
    };

    /**
     * The prompt is built once and reused. Its OK button routes back to onClick as R.id.ok.
     */
    private void tipsDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog(this).createDialog();
            mAlertDialog.setMsg(getString(R.string.firmwarelist_net_dialog));
            mAlertDialog.setOkButtonText(R.string.be_continue);
            mAlertDialog.setOkOnClickListener(this);
        }
        mAlertDialog.show();
    }
}
