/*
 * Lists photo or video files kept on an FTP server, either gathered from a set of known media
 * folders (type 1 for photos, 2 for videos) or from one folder passed as the "dir" argument (type
 * 0 or below). onCreate picks the folder set, onActivityCreated calls init and then getDirData,
 * which logs in on a background thread, fills mResult and posts a message code to mHandler, where
 * the list is bound on the main thread. On typed screens getDirData also posts FTP_ADD_FILE, which
 * starts getDirDataToThread: a second pass that walks /mnt/sdcard for other folders holding
 * matching files and appends their files. Deleting runs showDelDialog, then onActivityResult, then
 * deleteFile, and on success a full reload.
 */
package com.fennovel.app.modules.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.FileBean;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.misc.sync.FTPManager;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.remote.adapter.FileSyncAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.drag_left_menu.DragLayout;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for the navigation bar's back and right buttons and as retry listener
 * for the LoadingView, whose retry reloads everything.
 */
@SuppressWarnings("ResourceType")
public class FileSyncFragment extends BaseFragment implements View.OnClickListener, LoadingView.onNetworkRetryListener
{
    /**
     * Taken from MainActivity in onAttach, which runs before onCreateView, so it is set by the
     * time the root view is registered with it.
     */
    private DragLayout      mDragMenu;

    @ViewInject(R.id.common_listview)
    PullToRefreshListView      mListView;

    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;

    @ViewInject(R.id.pd_remote_file)
    private ProgressBar pd_remote_file;

    /**
     * Prefix joined to each entry of PHOTO_PATHS or VIDEO_PATHS when the folder set comes from the
     * built-in lists.
     */
    public static final String INDIR = "/mnt/sdcard";

    /**
     * Second prefix; each built-in path is tried under both INDIR and OUTDIR.
     */
    public static final String OUTDIR = "/mnt/sdcard2";

    /**
     * Absolute folders listed by a typed screen; stays null when type is 0 or below, because
     * onCreate's switch only fills it for 1 and 2.
     */
    private String dirs[];

    final String PHOTO_PATHS[] = {
            "/DVRMEDIA/CarRecorder/PHOTO",
            "/DVRMEDIA/Remote/PHOTO",
            "/HDIT/Remote/PHOTO",
            "/Remote/PHOTO", "/CarRecorder/PHOTO",
    };

    final String VIDEO_PATHS[] = {
            "/DVRMEDIA/CarRecorder/GENERAL",
            "/DVRMEDIA/Remote/GENERAL", "/HDIT/Remote/VIDEO",
            "/Remote/VIDEO", "/CarRecorder/GENERAL",
            "/DVRMEDIA/Remote/VIDEO", "/DVRMEDIA/CarRecorder/EVENT"
    };

    /**
     * All FTP calls go through this shared manager; each worker thread fetches its own FTPClient
     * from it and logs out when done.
     */
    public FTPManager mFtpManager = FTPManager.getInstance();


    /**
     * 1 means photos and 2 means videos; 0 or below, the value a Bundle returns when "type" is
     * absent, means a single-folder screen driven by dir.
     */
    private int type;

    /**
     * Only read from the arguments when type is 0 or below; a typed screen keeps it empty, so
     * getTitleName then decides by type alone.
     */
    private String dir = "";

    private FileSyncAdapter     mAdapter;

    /**
     * Rows shown in the list; filled by worker threads and handed to the adapter in mHandler.
     */
    private List<FileBean> mResult = new ArrayList<>();

    /**
     * Entries ending in .dat found by getFileList on single-folder screens; they are not shown as
     * rows but passed to the adapter with setmDatList.
     */
    private List<FileBean> mDatList = new ArrayList<>();

    /**
     * Folders already covered by the first pass; findFilePathList returns straight away for any
     * path in here.
     */
    private List<String> mFixedDirs = new ArrayList<>();

    private LinearLayout ll_listview_footer;

    /**
     * Folders found by findFilePathList that hold .jpg or .png files, each added once.
     */
    private List<String> mPhotoDirList = new ArrayList<>();
    /**
     * Folders found by findFilePathList that hold .3gp or .mp4 files, each added once.
     */
    private List<String> mVideoDirList = new ArrayList<>();
    /**
     * Working copy of the photo or video folder list for the current type, trimmed of nested
     * neighbours before their files are listed.
     */
    private List<String> mList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // mainActivity and mDragMenu stay null when the host is not a MainActivity, and
        // onCreateView checks mDragMenu for that case.
        if (activity instanceof MainActivity)
        {
            mainActivity = (MainActivity) activity;
            mDragMenu = mainActivity.mDragMenu;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // init must run first, because getDirData's results are bound to the adapter it creates.
        init();
        getDirData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters the root view from mLeftMenu's ignored views before the view is torn down.
        mLeftMenu.removeIgnoredView(getView());
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes any delete or loading dialog still showing when the fragment goes away.
        closeProgressDialog();
    }

    private String[] mDelMenuItems;

    private void init()
    {
        // One menu entry only, so in onActivityResult position 0 is the confirmation.
        mDelMenuItems = new String[]
                { getString(R.string.common_ok) };
        mLoadingView.setNetworkRetryListener(this);
        mAdapter = new FileSyncAdapter(getMainActivity(), this, getImageLoad());

        // Pull-to-refresh is disabled; reloading happens through the retry listener or after a
        // delete.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                FileBean bean = (FileBean) parent.getItemAtPosition(position);
                // A folder row opens a new instance of this fragment with only "dir" in its
                // arguments, so the child reads type as 0 and lists that folder's media.
                if (bean.fileInfo.getType() == FTPFile.TYPE_DIRECTORY)
                {
                    FileSyncFragment vFragment = new FileSyncFragment();
                    Bundle b = new Bundle();
                    b.putString("dir", bean.absPath);
                    vFragment.setArguments(b);
                    getMainActivity().pushFragment(vFragment, bean.absPath);
                }
                else
                {
                    // A file row toggles its isopen flag; the adapter redraws the row from that
                    // flag on notifyDataSetChanged.
                    if (bean.isopen) {
                        bean.isopen = false;
                    } else {
                        bean.isopen = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The post lands on the main thread's queue, so the scroll runs
                                // after this click handler, notifyDataSetChanged included, has
                                // returned.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListView.getRefreshableView().smoothScrollToPosition(position);
                                    }
                                });
                            }
                        }).start();

                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** 导航拦目录 */
    @Override
    public void initNavigationBar()
    {
        getNavigation().setShowBackButton(true);
        getNavigation().setOnBackClickListener(this);
        getNavigation().setNavTitle(getTitleName());

        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(R.string.transmit_list);
        getNavigation().getRightButton().setOnClickListener(this);
    }

    private String getTitleName()
    {
        // Single-folder screens decide by path: "/mnt/sdcard/Remote/PHOTO/sub" gives the photo
        // title, while any path without "PHOTO", such as ".../Remote/VIDEO", gives the video
        // title.
        if (type == 1 || dir.contains("PHOTO"))
        {
            return getString(R.string.photo);
        }
        else
        {
            return getString(R.string.video);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View vView = inflater.inflate(R.layout.remote_file_sync, container, false);
        // Binds the @ViewInject fields to views in the inflated layout; mListView, mLoadingView
        // and pd_remote_file are used only after this.
        ViewUtils.inject(this, vView);
        // Registers the root view as an ignored view of the activity's DragLayout.
        if (mDragMenu != null) mDragMenu.addIgnoredView(vView);
        return vView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so callers must always supply a Bundle.
        type = getArguments().getInt("type");
        if (type <= 0) dir = getArguments().getString("dir");

        switch (type)
        {
            case 1:
                // A non-empty comma-separated FTPManager.PHOTO_DIRS replaces the built-in list;
                // "/a/PHOTO,/b/PHOTO" yields two folders.
                if (FTPManager.PHOTO_DIRS.length() > 0)
                {
                    dirs = FTPManager.PHOTO_DIRS.split(",");
                }
                else
                {
                    // With 5 PHOTO_PATHS this builds 10 entries, interleaved so that dirs[0] is
                    // "/mnt/sdcard/DVRMEDIA/CarRecorder/PHOTO" and dirs[1] is the same path under
                    // "/mnt/sdcard2".
                    dirs = new String[PHOTO_PATHS.length * 2];
                    for (int i = 0; i < PHOTO_PATHS.length; i++)
                    {
                        dirs[i * 2] = INDIR + PHOTO_PATHS[i];
                        dirs[i * 2 + 1] = OUTDIR + PHOTO_PATHS[i];
                    }
                }

                break;
            case 2:

                if (FTPManager.VIDEO_DIRS.length() > 0)
                {
                    dirs = FTPManager.VIDEO_DIRS.split(",");
                }
                else
                {
                    // With 7 VIDEO_PATHS this builds 14 entries, paired the same way as the photo
                    // case.
                    dirs = new String[VIDEO_PATHS.length * 2];
                    for (int i = 0; i < VIDEO_PATHS.length; i++)
                    {
                        dirs[i * 2] = INDIR + VIDEO_PATHS[i];
                        dirs[i * 2 + 1] = OUTDIR + VIDEO_PATHS[i];
                    }
                }

                break;
            default:
                break;
        }
    }

    private MainActivity mainActivity = null;

    /**
     * Runs on the main thread; worker threads post the codes below so that every view and adapter
     * update happens here. The codes are constant expressions, so the case labels accept them even
     * though they are declared after this field.
     */
    public Handler      mHandler      = new Handler()
                                      {
                                          @Override
                                          public void handleMessage(Message msg)
                                          {
                                              super.handleMessage(msg);
                                              switch (msg.what)
                                              {
                                                  // Login or connect failed; the loading view shows
                                                  // the error and offers a retry that calls
                                                  // getDirData.
                                                  case FTP_LOG_FAIL:// 登陆失败
                                                      closeProgressDialog();
                                                      mLoadingView.showNetworkError(R.string.ftp_login_failure);
                                                      break;
                                                  case FTP_FILE_NOT_EXIST:// 文件目录不存在
                                                      // Skips all view work once the fragment is detached,
                                                      // since the worker may finish after the user has
                                                      // left.
                                                      if (isDetached()) break;
                                                      try
                                                      {

                                                          closeProgressDialog();
                                                          log("lun", "^^^^^^ result ^^^^^^^: " + mResult.size());
                                                          // On typed screens an empty result is an error;
                                                          // single-folder screens fall through and bind an
                                                          // empty list together with any .dat entries.
                                                          if (type > 0)
                                                          {
                                                              mLoadingView.showNetworkError(R.string.ftp_file_not_exist);
                                                              break;
                                                          }
                                                          mLoadingView.setVisibility(View.GONE);
                                                          mAdapter.setData(mResult);
                                                          mAdapter.setmDatList(mDatList);
                                                          mAdapter.notifyDataSetChanged();
                                                      }
                                                      catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }
                                                      break;
                                                  // Binds whatever is currently in mResult; after the
                                                  // second pass this code arrives again and rebinds
                                                  // the merged list.
                                                  case FTP_GET_RESULT_DONE: // 有数据

                                                      closeProgressDialog();
                                                      try
                                                      {
                                                          mLoadingView.setVisibility(View.GONE);
                                                          mAdapter.setData(mResult);
                                                          mAdapter.setmDatList(mDatList);
                                                          mAdapter.notifyDataSetChanged();
                                                      }
                                                      catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }

                                                      break;
                                                  case FTP_DELETE_FAILURE: // 删除失败
                                                      closeProgressDialog();
                                                      showToast(R.string.ftp_delete_failure);
                                                      break;
                                                  case FTP_DELETE_SUCCESS: // 删除成功
                                                      closeProgressDialog();
                                                      showToast(R.string.ftp_delete_success);
                                                      // Lists everything again so the deleted entry
                                                      // disappears.
                                                      getDirData();
                                                      break;
                                                  case FTP_ADD_FILE: //添加子任务
                                                      // The small progress bar stays visible until the
                                                      // second pass posts FTP_THREAD_SUCCESS.
                                                      pd_remote_file.setVisibility(View.VISIBLE);
                                                      getDirDataToThread();
                                                      break;
                                                  case FTP_THREAD_SUCCESS: //子任务完成
                                                      pd_remote_file.setVisibility(View.GONE);
                                                      // Only notifies the adapter; the second pass then
                                                      // posts FTP_GET_RESULT_DONE or FTP_FILE_NOT_EXIST,
                                                      // which binds mResult again.
                                                      mAdapter.notifyDataSetChanged();
                                                      break;
                                                  default:
                                                      break;
                                              }
                                          }
                                      };

    private final int                 FTP_LOG_FAIL           = 1;
    private final int                 FTP_FILE_NOT_EXIST     = 2;
    private final int                 FTP_GET_RESULT_DONE    = 3;
    private final int                 FTP_DELETE_FAILURE     = 4;
    private final int                 FTP_DELETE_SUCCESS     = 5;
    private final int                 FTP_ADD_FILE           = 6;
    private final int                 FTP_THREAD_SUCCESS     = 7;

    /**
     * Target of the next delete; it must be set, together with filetype, before showDelDialog,
     * because onActivityResult passes both to deleteFile.
     */
    public String filename = "";
    public int filetype = -1;

    /**
     * Deletes on a worker thread with its own login; the result comes back to mHandler as
     * FTP_DELETE_SUCCESS, FTP_DELETE_FAILURE or FTP_LOG_FAIL, and each of these closes the
     * progress dialog opened here.
     */
    private void deleteFile(final String filename, final int filetype)
    {
        showProgressDialog(R.string.delete_ing, true);

        new Thread()
        {
            @Override
            public void run()
            {
                // 删除文件夹
                FTPClient vFTPClient = mFtpManager.getFtpClient();
                // ftpLogin already logs out on failure, so only the success branch logs out
                // itself.
                if (ftpLogin(vFTPClient))
                {
                    // 开始删除文件
                    if (!mFtpManager.deleteDirOrFile(vFTPClient, filename, filetype))
                    {
                        // 删除失败
                        sendMessage(mHandler, FTP_DELETE_FAILURE);
                    }
                    else
                    {
                        // 删除成功
                        sendMessage(mHandler, FTP_DELETE_SUCCESS);
                    }
                    ftpLogOut(vFTPClient);
                }
                else
                {
                    // 登陆失败
                    sendMessage(mHandler, FTP_LOG_FAIL);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.nav_back_btn:
                // Back removes this screen from MainActivity's fragment stack.
                getMainActivity().popFragment();
                break;

            case R.id.nav_right_btn:
                // The right button opens the transfer list screen.
                startActivity(DownloadList.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            // Falls back to -1 when the dialog returns no position, which matches no menu entry
            // and deletes nothing.
            int vItem = data.getIntExtra("dialogPosition", -1);
            switch (requestCode)
            {
                // Request code 1 is the one showDelDialog passes, so only the delete dialog's
                // answer reaches this case.
                case 1:
                    if (vItem == 0)
                    {
                        deleteFile(filename,filetype);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void showDelDialog()
    {
        Bundle vB = new Bundle();
        vB.putStringArray("menulist", mDelMenuItems);
        // The dialog lists mDelMenuItems and returns the chosen index as "dialogPosition" to
        // onActivityResult under request code 1.
        startActivity(ActivityDialogInBottom.class, vB, 1);
    }

    /**
     * First pass. It resets the result lists, then on a worker thread lists either every folder in
     * dirs or the single dir, logs out, and posts the outcome.
     */
    private void getDirData()
    {
        mResult.clear();
        mDatList.clear();
        mPhotoDirList.clear();
        mVideoDirList.clear();
        // The fixed folders go into mFixedDirs so that findFilePathList skips them in the second
        // pass, because this first pass has already listed them. mFixedDirs is not cleared here, so
        // each reload appends the same paths again.
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                mFixedDirs.add(dirs[i]);
            }
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // 登陆
                FTPClient vFTPClient = mFtpManager.getFtpClient();
                if (ftpLogin(vFTPClient))
                {
                    if (type > 0)
                    {
                        for (String vPath : dirs)
                        {
                            mResult.addAll(getFileList(vFTPClient, vPath));
                        }
                        // Posted before the outcome code, so mHandler starts the second pass first
                        // and then handles the empty or non-empty result.
                        sendMessage(mHandler, FTP_ADD_FILE);
                    }
                    else
                    {
                        mResult.addAll(getFileList(vFTPClient, dir));
                    }
                    // Logs out before posting the outcome, so the session is closed whichever code
                    // is sent.
                    ftpLogOut(vFTPClient);


                    if (mResult.size() == 0)// 文件找不到或空
                    {
                        sendMessage(mHandler, FTP_FILE_NOT_EXIST);
                    }
                    else// 有数据
                    {
                        sendMessage(mHandler, FTP_GET_RESULT_DONE);
                    }
                }
                else// 登陆失败
                {
                    sendMessage(mHandler, FTP_LOG_FAIL);
                }
            }
        }).start();
    }

    /**
     * Second pass for typed screens. It searches /mnt/sdcard with findFilePathList for folders
     * holding this type's files, trims nested neighbours, appends each folder's files to mResult,
     * then posts FTP_THREAD_SUCCESS and the usual outcome code.
     */
    private void getDirDataToThread()
    {
        mPhotoDirList.clear();
        mVideoDirList.clear();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 登陆
                    FTPClient vFTPClient = mFtpManager.getFtpClient();
                    String [] vPaths = {"/mnt/sdcard"};
                    if (ftpLogin(vFTPClient))
                    {
                        if (type > 0)
                        {
                            for (String vPath : vPaths)
                            {
                                findFilePathList(vFTPClient, vPath);
                                if (type == 1) {
                                    mList.clear();
                                    mList.addAll(mPhotoDirList);
                                } else {
                                    mList.clear();
                                    mList.addAll(mVideoDirList);
                                }
                                // Only neighbouring entries are compared, and the shallower of a
                                // nested pair is kept. For "/mnt/sdcard/DCIM" (4 parts after
                                // split) followed by "/mnt/sdcard/DCIM/Camera" (5 parts), the
                                // second contains the first, so the deeper entry is removed. The
                                // "more than 3 parts" checks keep "/mnt/sdcard" itself, which
                                // splits into 3 parts, from taking part.
                                for (int i = 0; i < mList.size() - 1; i++) {
                                    String vCur = mList.get(i);
                                    String vNext = mList.get(i + 1);
                                    String[] vCurParts = vCur.split("/");
                                    String[] vNextParts = vNext.split("/");
                                    if (vCurParts.length > vNextParts.length & vNextParts.length > 3) {
                                        if (vCur.contains(vNext)) {
                                            mList.remove(i);
                                        }
                                    } else if (vCurParts.length < vNextParts.length & vCurParts.length > 3) {
                                        if (vNext.contains(vCur)) {
                                            mList.remove(i + 1);
                                        }
                                    }
                                }
                                for (String path : mList){
                                    // getFileListThread lists only the direct children of each
                                    // kept folder.
                                    mResult.addAll(getFileListThread(vFTPClient,path));
                                }
                            }
                            sendMessage(mHandler, FTP_THREAD_SUCCESS);
                        }
                        else
                        {
                            // Unreached in practice, since FTP_ADD_FILE is only posted on typed
                            // screens; it mirrors getDirData's single-folder listing.
                            mResult.addAll(getFileList(vFTPClient, dir));
                        }
                        ftpLogOut(vFTPClient);


                        if (mResult.size() == 0)// 文件找不到或空
                        {
                            sendMessage(mHandler, FTP_FILE_NOT_EXIST);
                        }
                        else// 有数据
                        {
                            sendMessage(mHandler, FTP_GET_RESULT_DONE);
                        }
                    }
                    else// 登陆失败
                    {
                        sendMessage(mHandler, FTP_LOG_FAIL);
                    }
                }
            }).start();
    }


    /**
     * type <= 0 目录数据：只有图片和视频文件
     * type > 0 非目录数据，只有非空文件夹
     * 
     * @param pFTPClient
     * @param pPath
     * @return
     */
    private List<FileBean> getFileList(FTPClient pFTPClient, String pPath)
    {
        // Returns an empty list when the folder is missing, cannot be entered or lists nothing.
        // The .dat entries go to the shared mDatList rather than to the return value.
        List<FileBean> vList = new ArrayList<FileBean>();
        // 判断文件目录是否存在
        if (mFtpManager.isDirExist(pFTPClient, pPath))
        {
            // 修改路径到指定路径
            if (mFtpManager.changeDirectory(pFTPClient, pPath))
            {
                FTPFile[] vFTPFiles = mFtpManager.listFiles(pFTPClient);
                if (vFTPFiles != null && vFTPFiles.length > 0)
                {
                    // The path mFtpManager.currentDirToLun returns for pPath is the base for every
                    // child path built in the loop below.
                    String vCurrentPath = mFtpManager.currentDirToLun(pFTPClient, pPath);
                    for (FTPFile vFTPFile : vFTPFiles)// 有数据的情况下循环添加
                    {
                        FileBean vBean = new FileBean();
                        vBean.fileInfo = vFTPFile;
                        // A root base becomes empty so that children read "/a.jpg" rather than
                        // "//a.jpg".
                        if (vCurrentPath.equals("/"))
                        {
                            vCurrentPath = "";
                        }
                        vBean.absPath = vCurrentPath + "/" + vBean.fileInfo.getName();
                        // 非空文件夹加入数据List
                        if (type > 0)
                        {
                            // Entering each child changes the server's current directory. The loop
                            // keeps building paths from vCurrentPath, which was read before the
                            // loop, so this does not affect them.
                            if (mFtpManager.isDirExist(pFTPClient, vBean.absPath))
                            {
                                if (mFtpManager.changeDirectory(pFTPClient, vBean.absPath))
                                {
                                    FTPFile[] vFTPFiles2 = mFtpManager.listFiles(pFTPClient);
                                    if (vFTPFiles2 != null && vFTPFiles2.length > 0)
                                    {
                                        vList.add(vBean);
                                    }
                                }
                            }

                        }
                        else
                        {
                            String vPath = vCurrentPath + "/" + vBean.fileInfo.getName();
                            // Suffix checks are case-sensitive, so "A.JPG" is neither shown nor
                            // put in mDatList.
                            if (vPath.endsWith(".png") || vPath.endsWith(".jpg") || vPath.endsWith(".3gp") || vPath.endsWith(".mp4") || vPath.endsWith(".ogg"))
                            {
                                vBean.absPath = vPath;
                                vList.add(vBean);
                            }
                            else if (vPath.endsWith(".dat"))
                            {
                                mDatList.add(vBean);
                            }
                        }
                    }
                }
            }
        }
        return vList;
    }

    /**
     * Lists only the files in pPath that match the screen's type: .png and .jpg for 1; .3gp, .mp4
     * and .ogg for 2; nothing for any other type. Folders are never returned.
     */
    private List<FileBean> getFileListThread(FTPClient pFTPClient, String pPath)
    {
        List<FileBean> vList = new ArrayList<FileBean>();
        // 判断文件目录是否存在
        if (mFtpManager.isDirExist(pFTPClient, pPath))
        {
            // 修改路径到指定路径
            if (mFtpManager.changeDirectory(pFTPClient, pPath))
            {
                FTPFile[] vFTPFiles = mFtpManager.listFiles(pFTPClient);
                if (vFTPFiles != null && vFTPFiles.length > 0)
                {
                    String vCurrentPath = mFtpManager.currentDirToLun(pFTPClient, pPath);
                    for (FTPFile vFTPFile : vFTPFiles)// 有数据的情况下循环添加
                    {
                        FileBean vBean = new FileBean();
                        vBean.fileInfo = vFTPFile;
                        if (vCurrentPath.equals("/"))
                        {
                            vCurrentPath = "";
                        }

                        String vPath = vCurrentPath + "/" + vBean.fileInfo.getName();
                        // absPath is set only on entries that pass the filter, and only those are
                        // returned.
                        if (type == 1)
                        {
                            if (vPath.endsWith(".png") || vPath.endsWith(".jpg"))
                            {
                                vBean.absPath = vPath;
                                vList.add(vBean);
                            }
                        }
                        else if (type == 2)
                        {
                            if (vPath.endsWith(".3gp") || vPath.endsWith(".mp4") || vPath.endsWith(".ogg"))
                            {
                                vBean.absPath = vPath;
                                vList.add(vBean);
                            }
                        }

                    }
                }
                // for循环结束
            }

        }
        return vList;
    }


    /**
     * Walks the server tree from pPath depth-first and records in mPhotoDirList or mVideoDirList
     * the parent folder of each matching file, skipping folders listed in mFixedDirs and their
     * whole subtrees.
     */
    private void findFilePathList(FTPClient pFTPClient, String pPath)
    {
        if (mFixedDirs.contains(pPath))
            return ;
        if (mFtpManager.isDirExist(pFTPClient, pPath))
        {
            // 修改路径到指定路径
            if (mFtpManager.changeDirectory(pFTPClient, pPath))
            {
                FTPFile[] vFTPFiles = mFtpManager.listFiles(pFTPClient);
                if (vFTPFiles != null && vFTPFiles.length > 0)
                {
                    // Recursing below changes the server's current directory, but child paths are
                    // built from this string, which was read before the loop.
                    String vCurrentPath = mFtpManager.currentDirToLun(pFTPClient, pPath);
                    for (FTPFile vFTPFile : vFTPFiles)// 有数据的情况下循环添加
                    {
                        FileBean vBean = new FileBean();
                        vBean.fileInfo = vFTPFile;
                        if (vCurrentPath.equals("/"))
                        {
                            vCurrentPath = "";
                        }
                        String vp = vCurrentPath + "/" + vBean.fileInfo.getName();

                        if (vBean.fileInfo.getType() == FTPFile.TYPE_DIRECTORY) {
                            // Limits depth: "/mnt/sdcard/a/b/c" splits into 6 parts and is
                            // searched, while "/mnt/sdcard/a/b/c/d" splits into 7 and is not, so
                            // files at most three folders below /mnt/sdcard are found.
                            if (vp.split("/").length < 7){
                                findFilePathList(pFTPClient, vp);
                            }
                        } else {
                            if (type == 2) {
                                // Only .3gp and .mp4 mark a folder as a video folder. A folder
                                // holding only .ogg files is never collected here, even though
                                // getFileListThread would accept .ogg.
                                if (vBean.fileInfo.getName().endsWith(".3gp") || vBean.fileInfo.getName().endsWith(".mp4")) {
                                    // A folder is recorded through its first matching file and
                                    // skipped for later ones.
                                    vBean.absPath = mFtpManager.getParentDir(vp);
                                    if (!mVideoDirList.contains(vBean.absPath)){
                                        mVideoDirList.add(vBean.absPath);
                                    }
                                }
                            } else if (type == 1) {
                                if (vBean.fileInfo.getName().endsWith(".jpg") || vBean.fileInfo.getName().endsWith(".png")) {
                                    vBean.absPath = mFtpManager.getParentDir(vp);
                                    log("lun","=============  vBean.absPath ==============" + vBean.absPath);
                                    if (!mPhotoDirList.contains(vBean.absPath)) {
                                        mPhotoDirList.add(vBean.absPath);
                                    }
                                }
                            }
                        }
                    }
                }
                // for循环结束
            }
        }
    }

    /**
     * 登陆FTP
     * 
     * @param client
     * @return
     */
    private boolean ftpLogin(FTPClient client)
    {
        boolean vLogin = true;
        if (!FTPManager.connectFtp(client))// 连接
        {
            ftpLogOut(client);
            vLogin = false;
        }
        else if (!mFtpManager.loginFtp(client))// 登陆
        {
            ftpLogOut(client);
            vLogin = false;
        }
        return vLogin;
    }

    /**
     * 退出FTP
     * 
     * @param client
     */
    private void ftpLogOut(FTPClient client)
    {
        try
        {
            mFtpManager.logout(client);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onNetworkRetryEvent()
    {
        // Retry from the loading view's error state repeats the whole first pass, and with it the
        // second pass on typed screens.
        getDirData();
    }

}
