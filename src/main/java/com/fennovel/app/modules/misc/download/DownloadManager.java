/*
 * Keeps the list of download tasks and persists each one as a row in an xUtils SQLite database. It
 * starts, queues, pauses and deletes tasks, letting at most MAX_TASKS_NUM run when the list is
 * longer than that. Each task is a DownloadListenerImpl that is both the database entity and the
 * listener of its IDownload worker, which is created by reflection from the class set with
 * setDownloader. Worker callbacks update the task's state and row, fan out to listeners added with
 * registerNotify, and, on finish, error or a state above 2, start queued tasks through
 * stateChangePlay. List changes and worker control in this class are done under mLock.
 */
package com.fennovel.app.modules.misc.download;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

@SuppressWarnings("unused")
public class DownloadManager {

    /**
     * Shared with DownloadListenerImpl, whose callbacks save their own rows through it.
     */
    private static DbUtils db;

    public static int MAX_TASKS_NUM = 3;
    public static String DB_NAME = "hdit.db";// 数据库名
    public static int DB_VERSION = 1;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Created during class initialization; it must stay declared after DB_NAME and DB_VERSION,
     * because the constructor reads those non-final statics and they would still be null and 0 if
     * declared later.
     */
    private static DownloadManager INSTANCE = new DownloadManager();

    private String mSaveFolder = C.invariant.VIDEO_DIR;
    private String mSavePicFolder = C.invariant.PICTURE_DIR;
    private Object mLock = new Object();

    private List<DownloadListenerImpl> mDownloadData = new ArrayList<DownloadListenerImpl>();

    /**
     * Instantiated with newInstance(), so it needs an accessible no-argument constructor; changing
     * it with setDownloader affects only tasks that do not have a worker yet.
     */
    private Class<? extends IDownload> mDownloader = DownLoadFTPImpl.class;

    private DownloadManager() {
        // A schema version change drops the whole database instead of migrating it, which loses
        // all saved tasks.
        db = DbUtils.create(MainApplication.getInstance(), DB_NAME, DB_VERSION, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils pDbUtils, int oldVersion, int newVersion) {
                try {
                    pDbUtils.dropDb();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // Only MANUAL tasks are reloaded; AUTO tasks are not restored across restarts.
            mDownloadData = db.findAll(Selector.from(DownloadListenerImpl.class).where("mDownloadType", "=", MANUAL));
            if (null == mDownloadData) {
                mDownloadData = new ArrayList<DownloadListenerImpl>();
            } else {
                List<DownloadListenerImpl> vDelDownloads = new ArrayList<DownloadListenerImpl>();
                for (DownloadListenerImpl downloadListenerImpl : mDownloadData) {
                    File vFile = new File(downloadListenerImpl.mFileSavePath);
                    if (vFile.isFile() && !FileUtil.isExist(downloadListenerImpl.mFileSavePath)) {
                        vDelDownloads.add(downloadListenerImpl);
                        db.delete(downloadListenerImpl);
                    }
                }
                if (vDelDownloads.size() > 0)
                    mDownloadData.removeAll(vDelDownloads);
                // Every reloaded task that is not finished is marked paused and saved, so no task
                // resumes on its own after a restart.
                pauseAll();
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public int getDownloadInfoListCount() {
        return mDownloadData.size();
    }

    public DownloadListenerImpl getDownloadInfo(int i) {
        return mDownloadData.get(i);
    }

    /**
     * Returns the first task whose URL matches, of either download type, or null if none matches.
     */
    public DownloadListenerImpl getDownloadInfo(String url) {
        for (DownloadListenerImpl t : mDownloadData) {
            if (t.mUrl.equals(url)) {
                return t;
            }
        }
        return null;
    }

    public List<DownloadListenerImpl> getDownloadInfoList() {
        // Returns the live list, not a copy; callers that change it bypass mLock and the database.
        return mDownloadData;
    }

    /**
     * Tries to start every queued (state 2) task. play() rechecks the limit each time and sets
     * state 1 before returning, so later iterations see the new count: with a limit of 3, two
     * running and two queued, the first queued task starts and the second stays at 2.
     */
    private void stateChangePlay() throws DbException {
        for (DownloadListenerImpl vInfoSupporter : mDownloadData) {
            if (2 == vInfoSupporter.mState) {
                play(vInfoSupporter);
            }
        }
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Empties the in-memory list and each task's listeners without touching rows or files, unlike
     * delAll; later worker state changes are then ignored by onStateChange.
     */
    public void clear() {
        synchronized (mLock) {
            for (DownloadListenerImpl downloadListenerImpl : mDownloadData) {
                downloadListenerImpl.mDown.setState(4);
                downloadListenerImpl.mList.clear();
            }
            mDownloadData.clear();
        }
    }

    public void setDownloader(Class<? extends IDownload> pClass) {
        mDownloader = pClass;
    }

    /**
     * Returns true when the task was queued or started, and false for null or a task already at
     * state 1. The do-while(false) is a block that break can leave early.
     */
    public boolean play(DownloadListenerImpl vInfo) throws DbException {
        boolean vState = false;
        do {
            int vSetTaskNum = MAX_TASKS_NUM;
            int vTaskNum = mDownloadData.size();
            // Running tasks are counted only when the list holds more tasks than the limit; with 3
            // or fewer tasks and a limit of 3, all of them may run.
            if (vInfo != null && vTaskNum > vSetTaskNum) {
                int vPlayTask = 0;
                for (DownloadListenerImpl vInfoSupporter : mDownloadData) {
                    if (vInfoSupporter.mState == 1)
                        ++vPlayTask;
                    if (vPlayTask == vSetTaskNum)
                        break;
                }
                // 正在下载的任务已满, 排队等待
                if (vPlayTask == vSetTaskNum) {
                    synchronized (mLock) {
                        // Only a new, paused or failed task is moved to the queue; one already
                        // queued stays as it is, yet the call still returns true.
                        if (vInfo.mState == 0 || vInfo.mState == 3 || vInfo.mState == 4) {
                            vInfo.mState = 2;
                            db.saveOrUpdate(vInfo);
                            vInfo.onStateChange(2);
                        }
                    }
                    vState = true;
                    break;
                }
            }
            if (vInfo != null) {
                if (vInfo.mState != 1) {
                    // State 1 is set before the worker starts, so later counts here and in
                    // stateChangePlay treat the slot as taken.
                    vInfo.mState = 1;
                    synchronized (mLock) {
                        if (vInfo.mDown == null) {
                            try {
                                vInfo.mDown = mDownloader.newInstance();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        vInfo.mDown.setOnDownloadListener(vInfo);
                        // The worker reports back into vInfo, which was just set as its listener;
                        // download() returns without waiting.
                        vInfo.mDown.download(vInfo.mUrl, vInfo.mFileSavePath);
                        db.saveOrUpdate(vInfo);
                    }
                    vState = true;
                }
                break;
            }
        } while (false);
        return vState;
    }

    /**
     * Stops the worker and marks any non-null task paused, saving the row. For a task still queued
     * (state 2), the change is reported here through onStateChange(3), which also lets another
     * queued task start.
     */
    public boolean pause(DownloadListenerImpl vInfo) throws DbException {
        boolean vState = false;
        if (null != vInfo) {
            synchronized (mLock) {
                if (vInfo.mDown != null)
                    vInfo.mDown.setState(3);
                if (vInfo.mState == 2) {
                    vInfo.onStateChange(3);
                }
                vInfo.mState = 3;
                db.saveOrUpdate(vInfo);
                vState = true;
            }
        }
        return vState;
    }

    /**
     * 停止全部
     *
     * @throws DbException
     */
    public void pauseAll() throws DbException {
        synchronized (mLock) {
            for (DownloadListenerImpl vInfo : mDownloadData) {
                // Finished (5) and already paused (3) tasks are left alone; all others, including
                // queued and failed ones, become 3.
                if (null != vInfo && vInfo.mState != 3 && vInfo.mState != 5) {
                    if (vInfo.mDown != null) {
                        vInfo.mDown.setState(3);
                    }
                    vInfo.mState = 3;
                }
            }
            // All tasks are saved, whether changed or not.
            db.saveOrUpdateAll(mDownloadData);
        }
    }

    /**
     * 开始全部
     *
     * @throws DbException
     */
    public void startAll() throws DbException {
        // Goes straight to the downloader, bypassing play(), so the MAX_TASKS_NUM limit is not
        // applied. A task restored after a restart gets its downloader here.
        synchronized (mLock) {
            for (DownloadListenerImpl vInfo : mDownloadData) {
                // Only paused tasks restart; mState is not set to 1 here but when the worker
                // reports its start through onStateChange.
                if (null != vInfo && vInfo.mState == 3) {
                    if (vInfo.mDown == null) {
                        try {
                            vInfo.mDown = mDownloader.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    vInfo.mDown.setState(1);
                    vInfo.mDown.setOnDownloadListener(vInfo);
                    vInfo.mDown.download(vInfo.mUrl, vInfo.mFileSavePath);
                }
            }
            db.saveOrUpdateAll(mDownloadData);
        }
    }

    /**
     * Passes 4 to the worker and saves the row; vInfo.mState itself is not changed here.
     */
    public boolean interrupt(DownloadListenerImpl vInfo) throws DbException {
        boolean vState = false;
        if (null != vInfo) {
            synchronized (mLock) {
                if (vInfo.mDown != null)
                    vInfo.mDown.setState(4);
                db.saveOrUpdate(vInfo);
                vState = true;
            }
        }
        return vState;
    }

    public boolean addTask(String pFileName, String pUrl, long pFileLength, int pDownloadType) {
        boolean vState = false;
        // A URL already held as a MANUAL task is refused; AUTO tasks do not count, as isExist
        // shows.
        if (!isExist(pUrl) && mSaveFolder != null) {
            try {
                DownloadListenerImpl vInfo = new DownloadListenerImpl();
                vInfo.mUserId = GlobalData.getUser().id;
                vInfo.mUrl = pUrl;
                // mSaveFolder is joined as it is, so it must end with a separator; the .tmp suffix
                // marks the file as incomplete until onFinish strips it.
                vInfo.mFileSavePath = mSaveFolder + pFileName + ".tmp";
                vInfo.mFileName = pFileName;
                // Must be the exact size in bytes: onFinish accepts only a file of this length,
                // and onProgress uses it for percentages.
                vInfo.mFileLength = pFileLength;
                vInfo.mDown = mDownloader.newInstance();
                vInfo.mState = 0;
                vInfo.mDownloadType = pDownloadType;
                synchronized (mLock) {
                    mDownloadData.add(vInfo);
                    // saveBindingId inserts the row and writes its generated key back into id,
                    // which later saveOrUpdate calls rely on.
                    db.saveBindingId(vInfo);
                }
                // The result of play is ignored; true here means the task was added, whether it
                // started or was queued.
                play(vInfo);
                vState = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vState;
    }

    public boolean isExist(String pUrl) {
        boolean vState = false;
        for (DownloadListenerImpl downloadListenerImpl : mDownloadData) {
            if (downloadListenerImpl.mUrl.equals(pUrl) && downloadListenerImpl.mDownloadType == MANUAL) {
                vState = true;
                break;
            }
        }
        return vState;
    }

    public boolean delTask(DownloadListenerImpl vInfo) throws DbException {
        boolean vState = false;
        synchronized (mLock) {
            // List.remove uses equals, which DownloadListenerImpl does not override, so only the
            // same object is removed.
            if (mDownloadData.remove(vInfo)) {
                vState = true;
                // a running transfer is stopped; onStateChange then leaves the row deleted
                if (vInfo.mDown != null)
                    vInfo.mDown.setState(3);
                FileUtil.deleteFile(new File(vInfo.mFileSavePath));
                db.delete(vInfo);
            }
        }
        return vState;
    }

    /**
     * Deletes every task's file and row and empties the list. Workers are not stopped, but their
     * onStateChange callbacks are then ignored because the tasks are no longer in the list.
     */
    public void delAll() throws DbException {
        synchronized (mLock) {
            for (DownloadListenerImpl vDownloadListener : mDownloadData) {
                FileUtil.deleteFile(new File(vDownloadListener.mFileSavePath));
                db.delete(vDownloadListener);
            }
            mDownloadData.clear();
        }
    }

    public boolean registerNotify(DownloadListenerImpl vInfo, IDownloadListener pListener) {
        boolean vState = false;
        // Refused for a finished task and for a listener already registered, so each listener is
        // added at most once.
        if (null != vInfo && vInfo.mState != 5 && !vInfo.mList.contains(pListener)) {
            vState = vInfo.mList.add(pListener);
        }
        return vState;
    }

    public boolean unRegisterNotify(DownloadListenerImpl vInfo, IDownloadListener pListener) {
        boolean vState = false;
        if (null != vInfo) {
            vState = vInfo.mList.remove(pListener);
        }
        return vState;
    }

    public void setSaveFolder(String pSaveFolder) {
        mSaveFolder = pSaveFolder;
    }

    public String getSaveFolder() {
        return mSaveFolder;
    }

    public String getSavePicFolder() {
        return mSavePicFolder;
    }

    /**
     * Values of mDownloadType; the constructor reloads, and isExist matches, only MANUAL.
     */
    public final static int AUTO = 0;
    public final static int MANUAL = 1;

    /**
     * One task, saved as a database row and set as its worker's listener; it updates itself and
     * its row, then forwards each event to the listeners in mList whose notify flags accept it.
     */
    public static class DownloadListenerImpl implements IDownloadListener, Serializable {
        /**
         * Task state: 0 new, 1 downloading, 2 queued, 3 paused, 4 after an error, 5 finished.
         */
        public Integer mState = 0;
        public long id;
        public String mUrl;
        public String mFileSavePath;
        public String mFileName;
        public long mProgress;
        public long mFileLength;
        public String mDoneTime;
        public String mUserId;
        public int mDownloadType;
        public IDownload mDown = null;
        /**
         * A Vector, so single add and remove calls are synchronized; it starts with capacity 3 and
         * grows as needed.
         */
        public List<IDownloadListener> mList = new Vector<IDownloadListener>(3);

        @Override
        public void onFinish() {
            LogUtil.log("onFinish()");
            File vF = new File(mFileSavePath);
            // Finishing is accepted only when the file's size equals mFileLength and the path
            // still ends in .tmp; anything else, such as a 990-byte file for a 1000-byte task,
            // goes to downloadFail.
            if (vF.length() == mFileLength && vF.exists() && vF.getAbsolutePath().endsWith(".tmp")) {
                mState = 5;
                mDoneTime = sdf.format(new Date(System.currentTimeMillis()));
                // The row is saved with the final path and state 5 before queued tasks are started
                // and listeners are told.
                vF.renameTo(new File(vF.getAbsolutePath().replace(".tmp", "")));
                mFileSavePath = vF.getAbsolutePath().replace(".tmp", "");
                try {
                    db.saveOrUpdate(this);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                try {
                    getInstance().stateChangePlay();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                for (IDownloadListener vListener : mList) {
                    // Flag 1 selects finish notifications.
                    if (check(1, vListener.getNotifyFlags())) {
                        vListener.onFinish();
                    }
                }
            } else {
                downloadFail();
            }
        }

        @Override
        public void onProgress(long pValue) {
            if (mFileLength > 0) {
                // 百分比未变化时不通知
                long vPercent = pValue * 100 / mFileLength;
                // Compares whole percentages: with mFileLength 1000 and mProgress 250 (25%), a
                // value of 259 is still 25% and is dropped, while 260 gives 26% and is stored.
                long vStoredPercent = mProgress * 100 / mFileLength;
                if (vPercent == vStoredPercent)
                    return;
                mProgress = pValue;
                LogUtil.log(mFileName + " onProgress()" + mFileLength + "    " + pValue * 100 / mFileLength);
                // A value beyond the expected length fails the task; mFileLength > 0 already holds
                // at this point.
                if (mFileLength > 0 && pValue > mFileLength) {
                    LogUtil.log("超过100   length" + mFileLength + "    " + pValue * 100 / mFileLength);
                    downloadFail();
                    return;
                }
            }
            // When mFileLength is 0, no percentage is computed, mProgress is not updated and every
            // value is forwarded.
            for (IDownloadListener vListener : mList) {
                // Flag 2 selects progress notifications.
                if (check(2, vListener.getNotifyFlags())) {
                    vListener.onProgress(pValue);
                }
            }
        }

        /**
         * Stops the worker, reports error 16 (state 4), deletes the partial file and resets
         * progress; with no file left, a later FTP restart begins at byte 0.
         */
        private void downloadFail() {
            if (mDown != null)
                mDown.setState(3);
            onError(16);
            File vTmp = new File(mFileSavePath);
            if (vTmp.exists()) {
                vTmp.delete();
            }
            mProgress = 0;
        }

        @Override
        public void onStateChange(int pState) {
            LogUtil.log("onStateChange()" + pState);
            // Callbacks for a task removed by delTask, delAll or clear are ignored, so its row is
            // not saved back.
            if (!getInstance().mDownloadData.contains(this)) {
                return;
            }
            mState = pState;
            try {
                db.saveOrUpdate(this);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (IDownloadListener vListener : mList) {
                if (check(4, vListener.getNotifyFlags())) {
                    vListener.onStateChange(pState);
                }
            }
            // States above 2, such as paused or finished, free a running slot, so queued tasks get
            // a chance to start; 1 and 2 do not.
            if (pState > 2) {
                try {
                    getInstance().stateChangePlay();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(int pErrorMsg) {
            LogUtil.log("onError()" + pErrorMsg);
            // The state becomes 4 whatever code is passed; the code only goes to the listeners,
            // and the workers here always pass 16.
            mState = 4;
            try {
                db.saveOrUpdate(this);
            } catch (DbException e) {
                e.printStackTrace();
            }
            for (IDownloadListener vListener : mList) {
                // Flag 8 selects error notifications.
                if (check(8, vListener.getNotifyFlags())) {
                    vListener.onError(pErrorMsg);
                }
            }
            try {
                getInstance().stateChangePlay();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // 0x10 表示接收全部通知
        private boolean check(int pCurFlag, int pFlags) {
            // Flags are bits: 1 finish, 2 progress, 4 state change, 8 error. Flags of 0 accept
            // nothing and 0x10 accepts everything; otherwise the event's bit must be set, so flags
            // 6 receive only progress and state changes.
            boolean vResult = false;
            do {
                if (0 == pFlags) {
                    vResult = false;
                    break;
                }
                if (0 != (pFlags & 0x10)) {
                    vResult = true;
                    break;
                }
                if (0 != (pCurFlag & pFlags)) {
                    vResult = true;
                    break;
                }
            } while (false);
            return vResult;
        }

        @Override
        public int getNotifyFlags() {
            // 16 is 0x10, so a DownloadListenerImpl registered as a listener receives every event.
            return 16;
        }
    }
}
