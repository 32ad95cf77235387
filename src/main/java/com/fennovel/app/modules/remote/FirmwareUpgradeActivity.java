/*
 * Lists the firmware packages in a local download folder whose names start with the current car's
 * type, lets the user expand a row or delete a package, and pushes a package to a device over a
 * raw TCP socket. The folder scan and the upload each run on their own worker thread and report
 * back only through mHandler message codes, which drive the loading view, the progress dialog and
 * the toasts on the UI thread. The upload sends a version-check frame, reads a reply holding an
 * upgrade flag and a byte offset, then streams the file from that offset in data frames and ends
 * with a done frame. filePath and mVersion are shared state: filePath must be set before
 * showDelDialog or uploadFile is used, and mVersion is set as a side effect of the scan.
 */
package com.fennovel.app.modules.remote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.entitys.FirewareFilebean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.sync.FTPManager;
import com.fennovel.app.modules.remote.adapter.FirmwareUpgradeAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.upgrade_firmware)
public class FirmwareUpgradeActivity extends BaseActivity {

    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;

    private Dialog delDialog;
    private ProgressDialog mDialog;
    /**
     * Message codes 1 to 8 are the only what values mHandler handles, so each new code needs its
     * own distinct number and a case there.
     */
    private final int FILE_LATEST_VERSION = 1;
    private final int FILE_UPLOAD_FINISH = 2;
    private final int FILE_UPDATA_PERCENT = 3;
    private final int SOCKET_CONNECT_INTERRUPT = 4;
    private final int JUST_DO_NOTIFY_CHANGE = 5;
    private final int NO_LATEST_VERSION_FILE = 6;
    /**
     * The trailing slash matters because getFileList builds each absPath by appending the file
     * name directly to this path.
     */
    private static final String INDIR = C.invariant.DOWNLOAD_DIR + "firmware/";
    private FirmwareUpgradeAdapter mAdapter;
    private final int SHOW_WAIT_HINT = 7;
    private final int CLOSE_WAIT_HINT = 8;
    private String mVersion;
    /**
     * Nothing in this class assigns this field, so callers must set it before showDelDialog or
     * uploadFile runs.
     */
    public String filePath = "";
    /**
     * The scan thread replaces this list wholesale, while the UI thread clears it, so the
     * reference can change between reads.
     */
    private List<FirewareFilebean> mResult = new ArrayList<FirewareFilebean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("print", "onCreate: " + INDIR);
        initView();
        init();
    }

    private void initView() {
        // Built once and reused for every upload; the max of 100 matches the percentage computed
        // in uploadFile, and it is not cancelable, so only a finish or failure message closes it.
        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setIcon(null);
        mDialog.setTitle(getString(R.string.upgradeing));
        mDialog.setMessage(getString(R.string.wait_large_file));
        mDialog.setMax(100);
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(false);
    }

    private void init() {
        // The adapter starts with no data; getDirData fills it from a worker thread and the notify
        // arrives later through mHandler, by which time setAdapter below has run.
        mAdapter = new FirmwareUpgradeAdapter(this, null);
        getDirData();
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FirewareFilebean bean = (FirewareFilebean) parent.getItemAtPosition(position);
                // Toggling isopen expands or collapses the row, and notifyDataSetChanged redraws
                // it.
                bean.isopen = !bean.isopen;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setVisibility(View.VISIBLE);
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.system_update);
        getNavigation().setShowRightButton(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the wait dialog here keeps it from outliving the activity window.
        closeProgressDialog();
        mResult.clear();
        mAdapter = null;
    }

    private void closeDelDialog() {
        if (delDialog != null) {
            delDialog.dismiss();
        }
    }

    /**
     * 删除系统升级包
     */
    private void deletedFile(String pFilePath) {
        // After deleting, init() builds a fresh adapter and rescans the folder, so the list
        // reflects the removal.
        File vFile = new File(pFilePath);
        FileUtil.deleteFile(vFile);
        showToast(R.string.delete_successful);
        mResult.clear();
        init();
    }

    public void getDirData() {
        // The list is cleared at once, but its contents are replaced only when the worker thread
        // finishes the scan.
        mResult.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mResult = getFileList(INDIR);// 获取本机型的固件文件列表
                // An empty scan shows the no-result message; one or more packages hide the loading
                // view once the notify message is handled.
                if (mResult.size() > 0) {
                    try {
                        mAdapter.setData(mResult);
                        sendMessage(mHandler, JUST_DO_NOTIFY_CHANGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    sendMessage(mHandler, NO_LATEST_VERSION_FILE);
                }
            }
        }).start();
    }

    /**
     * 显示删除升级包
     */
    public void showDelDialog() {
        // LayoutInflator
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.sync_del_file_dialog, null);

        // textView1 serves as the confirm button and deletes whatever filePath currently holds.
        TextView vConfirm = (TextView) dialogView.findViewById(R.id.textView1);
        TextView rate_cancel_txt = (TextView) dialogView
                .findViewById(R.id.rate_cancel_txt);

        // Event
        vConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDelDialog();
                deletedFile(filePath);
            }
        });

        rate_cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDelDialog();
            }
        });

        delDialog = deleteDialog(this, dialogView);
        delDialog.show();
    }

    /**
     * Builds a full-width, content-height dialog anchored to the bottom of the screen; tapping
     * outside dismisses it.
     */
    private Dialog deleteDialog(Context ctx, View view) {
        final Dialog dialog = new Dialog(ctx, R.style.Theme_Light_Dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle); // 添加动画
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * 在非UI线程中更新UI
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // the upload thread may still report after the screen has closed
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case FILE_LATEST_VERSION:
                    showToast(R.string.latest_version);
                    break;
                case FILE_UPLOAD_FINISH:
                    mDialog.dismiss();
                    showToast(R.string.update_completed);
                    break;
                case FILE_UPDATA_PERCENT:
                    // The progress dialog first appears with the first percentage message, so it
                    // shows only once file bytes are actually being sent.
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                    mDialog.setProgress(msg.arg1);
                    break;
                case SOCKET_CONNECT_INTERRUPT:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // Also closes the connecting hint, because an exception can skip the
                    // CLOSE_WAIT_HINT message.
                    closeProgressDialog();
                    showToast(R.string.fail_connect);
                    break;
                case JUST_DO_NOTIFY_CHANGE:
                    mAdapter.notifyDataSetChanged();
                    mLoadingView.setVisibility(View.GONE);
                    break;
                case NO_LATEST_VERSION_FILE:
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setNoResultTextSize(18);
                    mLoadingView.showNoResultData("没有检测到该设备的系统升级文件\n\n可前往车辆列表检测系统更新下载");
                    break;
                case SHOW_WAIT_HINT:
                    showProgressDialog(getString(R.string.connecting));
                    break;
                case CLOSE_WAIT_HINT:
                    closeProgressDialog();
                    break;
            }
        }
    };

    /**
     * uploadFile---上传文件
     */
    public void uploadFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendMessage(mHandler, SHOW_WAIT_HINT);
                    // Runs on a worker thread because connecting and writing to the socket block.
                    Socket client = new Socket();
                    client.connect(new InetSocketAddress(FTPManager.SERVER, FTPManager.FIRPORT));
                    int length;
                    String vFilePath = filePath;
                    // The first frame carries the file size from getDownloadFileSize, which gives
                    // 0 for a missing file, and mVersion from the last folder scan.
                    client.getOutputStream().write(requestCheckVersion(getDownloadFileSize(vFilePath), mVersion));
                    long vAllLength = new File(vFilePath).length();
                    long vLength;
                    byte[] buf = new byte[2048];
                    // The whole reply is read with one call into buf and parsed by
                    // responseCheckVersion, which needs at least 10 bytes.
                    length = client.getInputStream().read(buf);
                    int[] result = responseCheckVersion(buf, length);
                    sendMessage(mHandler, CLOSE_WAIT_HINT);
                    // A flag of 1 starts the upload; any other value is reported as already up to
                    // date.
                    if (result[0] == 1) {
                        RandomAccessFile fis = new RandomAccessFile(vFilePath, "rw");
                        // Resumes from the offset the device returned. Example: offset 4096 on a
                        // 10000-byte file, the first 2048-byte chunk makes vLength 6144, so the
                        // first percent is 100*6144/10000 = 61.
                        fis.seek(result[1]);
                        vLength = result[1];
                        while (-1 != (length = fis.read(buf))) {
                            client.getOutputStream().write(requestUploadFileSection(buf, length));
                            vLength += length;
                            Message vMessage = mHandler.obtainMessage();
                            vMessage.what = FILE_UPDATA_PERCENT;
                            // The product is computed in long before dividing, so large files do
                            // not overflow, and the result runs up to 100 when the last chunk is
                            // read.
                            vMessage.arg1 = (int) ((100 * vLength) / vAllLength);
                            mHandler.sendMessage(vMessage);
                            Log.e("TAG", "..............." + vMessage.arg1);
                        }
                        fis.close();
                        // The done frame is sent only after the whole file has been read and
                        // written.
                        client.getOutputStream().write(requestUploadFileDone());
                        sendMessage(mHandler, FILE_UPLOAD_FINISH);
                        Log.e("TAG", "---上传固件完成");
                        client.close();
                    } else {
                        client.close();
                        sendMessage(mHandler, FILE_LATEST_VERSION);// 已是最新版本
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(mHandler, SOCKET_CONNECT_INTERRUPT);
                }
            }
        }).start();
    }

    /**
     * Keeps names that start with the car type and do not end in .tmp; returns an empty list when
     * the folder is missing or empty. mVersion ends up as the text after the first '@' of the last
     * matching file in listing order, or the whole name when there is no '@', since indexOf then
     * gives -1.
     */
    private List<FirewareFilebean> getFileList(String pPath) {
        List<FirewareFilebean> vList = new ArrayList<FirewareFilebean>();
        File vFile = new File(pPath);
        File[] vFiles = vFile.listFiles();
        if (null != vFiles && vFiles.length > 0) {
            String vFileName;
            FirewareFilebean vFirewareFilebean;
            for (int i = 0; i < vFiles.length; i++) {
                vFileName = vFiles[i].getName();
                if (vFileName.startsWith(GlobalData.getCar().type) && !vFileName.endsWith(".tmp")) { // tmp格式为断点续传临时文件
                    vFirewareFilebean = new FirewareFilebean();
                    vFirewareFilebean.absPath = pPath + vFiles[i].getName();

                    vFirewareFilebean.file = vFiles[i];
                    vFirewareFilebean.isopen = false;
                    vList.add(vFirewareFilebean);
                    mVersion = vFileName.substring(vFileName.indexOf("@") + 1);
                }
            }
        }
        return vList;
    }

    /**
     * 包打包
     */
    public static byte[] pack(int pkgType, byte[] data, int length) {
        ByteBuffer buf = ByteBuffer.allocate(length + 5);

        buf.put((byte) '$');
        buf.putShort((short) pkgType);
        buf.putShort((short) length);
        buf.put(data, 0, length);

        System.out.println("pkgType:" + pkgType + " dataLength:" + length
                + "  pkgLength:" + buf.position());
        return buf.array();
    }

    /**
     * 检测版本请求
     */
    public static byte[] requestCheckVersion(int fileSize, String version) throws UnsupportedEncodingException {
        // The payload is a 4-byte size followed by the UTF-8 version bytes with no terminator.
        // Example: size 1000 and version "1.2" give a 7-byte payload and a 12-byte frame.
        byte[] stringbuf = version.getBytes("utf-8");
        ByteBuffer buf = ByteBuffer.allocate(stringbuf.length + 4);
        buf.putInt(fileSize);
        buf.put(stringbuf);
        return pack(1, buf.array(), stringbuf.length + 4);
    }

    /**
     * 更新文件请求
     */
    public static byte[] requestUploadFileSection(byte[] data, int length) {
        return pack(2, data, length);
    }

    /**
     * 更新完成请求
     */
    public static byte[] requestUploadFileDone() {
        // The done frame carries a single zero byte, making it 6 bytes.
        return pack(3, new byte[1], 1);
    }


    /**
     * 检测版本响应
     *
     * @return 返回一个数组：int[] {ret, fileOffset} (是否升级，文件偏移量)
     */
    public static int[] responseCheckVersion(byte[] data, int length) {
        ByteBuffer buf = ByteBuffer.wrap(data, 0, length);
        // 跳过包头：标志、类型、长度
        buf.get();
        buf.getShort();
        buf.getShort();
        int upgrade = buf.get();
        int fileOffset = buf.getInt();
        int[] result = new int[2];
        result[0] = upgrade;
        result[1] = fileOffset;
        return result;
    }

    /**
     * 获取文件大小
     */
    public static int getDownloadFileSize(String path) {
        int length = 0;
        try {
            File file = new File(path);
            if (file.exists()) {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                length = (int) raf.length();
                raf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 延迟设置可点击
     */
    public void enableButton(final View pView, boolean bEnable) {
        pView.setEnabled(bEnable);
        delayEnableButton(pView);
    }

    private void delayEnableButton(final View pView) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        Handler vHandler = new Handler();
        vHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pView.setEnabled(true);
            }
        }, 2000);
    }
}
