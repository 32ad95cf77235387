/*
 * Fragment screen that brings up a Wi-Fi link to the device named by the default car IMEI, probes
 * that device's FTP server, and opens the photo, video or firmware screens once the probe
 * succeeds. Showing the fragment calls connectWifi, which does one of three things: turns on the
 * phone's Wi-Fi, asks AutoSyncFile to join the device's access point under a one-minute TIME_OUT,
 * or, for the "baidu" map type, sends a remote "WIFI,ON" command and then polls through
 * CONNECTWIFI_AGAIN. AutoSyncFile answers through notify. A UDP_COMM_READ reply fills FTPManager's
 * static endpoint fields, and isConnect then logs in on a worker thread and posts CONNECT_REQUEST
 * to mHandler, which updates the status views. isConnectSuc is shared by the handler, the worker
 * thread, the receiver and the click gates, and hiding the fragment cancels the sync and resets
 * it.
 */
package com.fennovel.app.modules.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.misc.sync.AutoSyncFile;
import com.fennovel.app.modules.misc.sync.FTPManager;
import com.fennovel.app.modules.misc.sync.WifiUtils;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import it.sauronsoftware.ftp4j.FTPClient;

import java.util.Calendar;

public class MediaSync extends BaseFragment implements View.OnClickListener, AutoSyncFile.IAutoSyncFileCallback {

    /**
     * Broadcast that MyReceiver listens for; after a successful probe, each connectivity change
     * runs isConnect again.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    
    @ViewInject(R.id.btn_image)
    Button mBtImage;

    @ViewInject(R.id.btn_vedio)
    Button mBtVideo;

    @ViewInject(R.id.btn_music)
    Button mBtMusic;

    @ViewInject(R.id.connect_state_iv)
    ImageView mConnectStateIv;
    @ViewInject(R.id.connect_state_tv)
    TextView mConnectStateTv;

    @ViewInject(R.id.btn_updata)
    Button mUpdata;

    /**
     * Set only when the remote WIFI,ON command returns code 0, so later retries do not send it
     * again; cleared on failure and on hide.
     */
    private boolean isOpenWifi = false;

    /**
     * Written by the isConnect worker thread and read on the handler thread; it gates the media
     * buttons, the timeout toast and the receiver.
     */
    private boolean isConnectSuc;

    private FTPManager mFtpManager = FTPManager.getInstance();

    /**
     * Message codes for mHandler; CONNECT_REQUEST carries the probe result in arg1.
     */
    private final int TIME_OUT = 1;
    private final int CONNECT_REQUEST = 2;
    private final int CONNECTWIFI_AGAIN = 3;
    /**
     * Start of the current connect attempt in epoch milliseconds; the retry loop gives up 60 s
     * after it.
     */
    private long mBeforeTimes;
    private long mNowTimes;

    /**
     * Created without an explicit Looper, so it handles messages on the thread that constructs the
     * fragment, including the worker's CONNECT_REQUEST.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // 超时之后要关闭进度条，关闭wifi热点
                    if (!isConnectSuc) {
                        closeProgressDialog();
                        cancelAutoSyncFile();
                        showToast(R.string.ftp_conn_timeout_tips);
                    }
                    break;
                case CONNECT_REQUEST:
                    closeProgressDialog();
                    // arg1 is 1 after a successful FTP login and 0 otherwise.
                    if (msg.arg1 > 0) {
                        mConnectStateIv.setImageResource(R.drawable.wifi_icon);
                        mConnectStateTv.setText(R.string.is_connected);
                        mConnectStateTv.setBackgroundResource(R.drawable.input_bg_2);
                    } else {
                        mConnectStateIv.setImageResource(R.drawable.connect_broken);
                        mConnectStateTv.setText(R.string.not_connected);
                        mConnectStateTv.setBackgroundResource(R.drawable.input_bg_p);
                        showToast(R.string.ftp_conn_failure_tips);
                    }
                    break;
                // Retry loop: connectWifiAgain re-enters connectWifi every 3 s until 60 s have
                // passed since mBeforeTimes, so about 20 tries. Callers must set mBeforeTimes
                // before the first connectWifi.
                case CONNECTWIFI_AGAIN:
                    Calendar c = Calendar.getInstance();
                    mNowTimes = c.getTimeInMillis();
                    // Example: with mBeforeTimes at t=0, a retry at t=59 s still calls
                    // connectWifi, while one at t=62 s ends the loop with the error toast.
                    if (mNowTimes - mBeforeTimes <= 1 * 60 * 1000) {
                        connectWifi();
                    } else {
                        closeProgressDialog();
                        // Toast only while resumed, because this message can arrive after the user
                        // has left the screen.
                        if (isResumed()) {
                            showToast(getString(R.string.dialog_open_wifi_erro));
                        }
                    }
                    break;
            }
        }
    };

    private AutoSyncFile mAutoSyncFile;

    MyReceiver mReceiver;

    private Thread mThread;
    
    ObjectHttpResponseHandler<PackageModel<String>> mOpenWifiHandler=new ObjectHttpResponseHandler<PackageModel<String>>() {

        @Override
        public void onSuccess(PackageModel<String> baseBean) {
            // Code 0 means the device accepted the command; polling resumes in 3 s, and since
            // isOpenWifi is now true, connectWifi does not send the command again.
            if (baseBean.code == 0) {
                isOpenWifi = true;
                connectWifiAgain();
            } else {
                isOpenWifi = false;
                closeProgressDialog();
                // On other codes, data holds the numeric error code, which RetCode turns into
                // display text.
                baseBean.msg = RetCode.getCodeMsg(getMainActivity(), Integer.parseInt(baseBean.data));
                showToast(baseBean.msg);
            }
        }
        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            isOpenWifi = false;
            closeProgressDialog();
            showToast(R.string.dialog_open_wifi_erro);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.remote_media_sync, null);
        // Fills the @ViewInject fields and binds the @OnClick handler from the inflated view;
        // those fields are null before this call.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops the drag layout from taking gestures on this screen; onDestroyView undoes it.
        if (getMainActivity().getDragLayout() != null) {
            getMainActivity().getDragLayout().addIgnoredView(getView());
        }
        WifiUtils.getInstance(getActivity()).openWifi();
        // Must be assigned before initView, because the first connect calls startSyncForAp on it.
        mAutoSyncFile = AutoSyncFile.getInstance(getMainActivity());
        initView();
        mAutoSyncFile.setCallback(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When not yet connected, stamp the start of a new 60 s retry window and connect; when
            // already connected, only probe the FTP server again.
            if (!isConnectSuc) {
                Calendar c = Calendar.getInstance();
                mBeforeTimes = c.getTimeInMillis();
                connectWifi();
            } else {
                isConnect();
            }
        } else {
            // 关闭一些发出的请求
            if (mAutoSyncFile.checkWifiApEnable()) {
                cancelAutoSyncFile();
            }
            if (mReceiver != null) {
                getActivity().unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            // Resets the state so the next show runs a full connect instead of a bare probe.
            isConnectSuc = false;
            isOpenWifi = false;
            mConnectStateIv.setImageResource(R.drawable.connect_broken);
            mConnectStateTv.setText(R.string.not_connected);
            mConnectStateTv.setBackgroundResource(R.drawable.input_bg_p);
            WifiUtils.getInstance(getActivity()).startScan();
            // Drops the pending one-minute timeout so it cannot cancel a later attempt.
            mHandler.removeMessages(TIME_OUT);
        }
    }

    /**
     * Picks the next step. Wi-Fi off: open it and poll in 3 s. AP sync can start: join the device
     * AP and arm TIME_OUT. "baidu" map type: send WIFI,ON once, then poll. Any other map type: ask
     * the user to turn Wi-Fi on.
     */
    private void connectWifi() {
        if (isDetached()) {
            return;
        }
        if (!WifiUtils.getInstance(getActivity()).isOpenWifi()) {
            showProgressDialog(R.string.opening_wifi, true);
            WifiUtils.getInstance(getActivity()).openWifi();
            connectWifiAgain();
        } else {
            WifiUtils.getInstance(getActivity()).startScan();
            if (mAutoSyncFile.startSyncForAp(GlobalData.getDefCarIMEI())) {
                showProgressDialog(getString(R.string.connecting));
                mAutoSyncFile.connectAp(GlobalData.getDefCarIMEI());
                sendMessageDelayed(mHandler, TIME_OUT, 1 * 60 * 1000);
            } else if(Constant.MAP_TYPE.equals("baidu")) {
                if (!isOpenWifi) {
                    showProgressDialog(R.string.dialog_open_wifi, true);
                    RequestApi.Remote.sendCarPass(getActivity(), GlobalData.getDefCarIMEI(), "WIFI,ON", mOpenWifiHandler);
                } else {
                    connectWifiAgain();
                }
            }else {
                closeProgressDialog();
                showToast(R.string.open_wifi);
            }
        }
    }

    /**
     * Queues one CONNECTWIFI_AGAIN 3 s later; nothing is queued once the fragment is detached or
     * hidden, which ends the loop.
     */
    private void connectWifiAgain() {
        if (!isDetached() && !isHidden()) {
            Message message = new Message();
            message.what = CONNECTWIFI_AGAIN;
            mHandler.sendMessageDelayed(message, 3 * 1000);
        }
    }

    private void cancelAutoSyncFile() {
        // mAutoSyncFile is assigned only in onActivityCreated, so this can run before it exists.
        if (mAutoSyncFile != null) {
            mAutoSyncFile.cancel();
        }
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
        // the pending retry and timeout would run on a fragment without its activity
        mHandler.removeCallbacksAndMessages(null);
        cancelAutoSyncFile();
        // 可能在访问服务器的时候退出来而没停止访问，所以要在这里关闭一遍
        closeProgressDialog();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.remote_sync);
    }

    private void initView() {
        // Follows the same path as showing the fragment, which starts the first connect.
        onHiddenChanged(false);

        if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
            mUpdata.setVisibility(View.GONE);
        }
    }

    /**
     * Media and firmware buttons require isConnectSuc. FileSyncFragment gets type 2 for video and
     * 1 for images. Tapping the status row retries the connect with a fresh 60 s window. btn_music
     * reaches default and does nothing.
     */
    @OnClick(value = { R.id.btn_vedio, R.id.btn_image, R.id.btn_updata, R.id.connect_state_rl, R.id.btn_music })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vedio:
                if (!isConnectSuc) {
                    showToast(R.string.not_connected);
                    return;
                }
                FileSyncFragment vMediaSyncFragment = new FileSyncFragment();
                Bundle vBundle = new Bundle();
                vBundle.putInt("type", 2);
                vMediaSyncFragment.setArguments(vBundle);
                getMainActivity().pushFragment(vMediaSyncFragment);
                break;
            case R.id.btn_image:
                if (!isConnectSuc) {
                    showToast(R.string.not_connected);
                    return;
                }
                vMediaSyncFragment = new FileSyncFragment();
                vBundle = new Bundle();
                vBundle.putInt("type", 1);
                vMediaSyncFragment.setArguments(vBundle);
                getMainActivity().pushFragment(vMediaSyncFragment);
                break;
            case R.id.btn_updata:
                if (!isConnectSuc) {
                    showToast(R.string.not_connected);
                    return;
                }
                if (!GlobalData.has_support_fir_port) {
                    showToast(R.string.not_support);
                    return;
                }
                startActivity(FirmwareUpgradeActivity.class);
                break;
            case R.id.connect_state_rl:
                if (!isConnectSuc) {
                    showProgressDialog(getString(R.string.connecting));
                    Calendar c = Calendar.getInstance();
                    mBeforeTimes = c.getTimeInMillis();
                    connectWifi();
                }
                break;
            default:
                break;
        }
    }
    
    
    @Override
    public void onDestroyView() {
        if (getMainActivity().getDragLayout() != null) {
            getMainActivity().getDragLayout().removeIgnoredView(getView());
        }
        super.onDestroyView();
    }
    
    
    
    

    /**
     * Callback from AutoSyncFile. AUTO_SYNC_ERROR carries error text; UDP_COMM_READ carries the FTP
     * endpoint the device reported.
     */
    @Override
    public void notify(Message msg) {
        // Returns early once detached, because getString and the toasts need the activity.
        if (isDetached()) {
            return;
        }
        switch (msg.what) {
            case AutoSyncFile.AUTO_SYNC_ERROR:
                String vTips = (String) msg.obj;
                if (null != vTips) {
                    showToast(getString(R.string.syn_file_error) + vTips);
                    log("tips =" + vTips);
                }
                break;
            case AutoSyncFile.UDP_COMM_READ:
                Bundle bu = (Bundle) msg.obj;
                // The reported endpoint goes into FTPManager's static fields, which every user of
                // FTPManager shares; Integer.parseInt throws NumberFormatException on a null or
                // non-numeric port value.
                FTPManager.SERVER = bu.getString("ip");
                FTPManager.PORT = Integer.parseInt(bu.getString("port"));
                FTPManager.RTSP_PORT = Integer.parseInt(bu.getString("rtsp_port"));
                FTPManager.FIRPORT = Integer.parseInt(bu.getString("fir_port"));
                FTPManager.PHOTO_DIRS = bu.getString("photo_dirs");
                FTPManager.VIDEO_DIRS = bu.getString("video_dirs");
                log("UDP success");
                // Probe first, then listen for connectivity changes so that later network switches
                // trigger a new probe.
                isConnect();
                registReceiver();
                break;
        }
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        filter.setPriority(1000);
        // a second endpoint reply replaces the receiver that the first one registered
        if (mReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new MyReceiver();
        if (getActivity() != null) {
            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Runs the FTP probe on a worker thread, since Android forbids network I/O on the main thread.
     * The result goes back as CONNECT_REQUEST with arg1 1 or 0.
     */
    private void isConnect() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The shared client from FTPManager is logged out after a successful probe and on
                // each failed step.
                FTPClient vFTPClient = mFtpManager.getFtpClient();
                Message vMsg = new Message();
                vMsg.what = CONNECT_REQUEST;
                if (loginFTP(vFTPClient)) {
                    vMsg.arg1 = 1;
                    // Set before the message is posted, so CONNECT_REQUEST and later clicks see
                    // the new value.
                    isConnectSuc = true;
                    logOutFTP(vFTPClient);
                } else {
                    vMsg.arg1 = 0;
                    isConnectSuc = false;
                }
                mHandler.sendMessage(vMsg);
            }
        }).start();

    }

    /**
     * Returns true only when both connect and login succeed; each failure path calls logOutFTP
     * before returning false.
     */
    private boolean loginFTP(FTPClient client) {
        if (FTPManager.connectFtp(client)) {
            if (!mFtpManager.loginFtp(client)) {
                logOutFTP(client);
                return false;
            }
            return true;
        }
        logOutFTP(client);
        return false;

    }

    /**
     * Swallows any logout exception, so callers on failure paths carry on normally.
     */
    private void logOutFTP(FTPClient client) {
        try {
            mFtpManager.logout(client);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered by registReceiver after an endpoint reply, and unregistered on hide or destroy.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log("PfDataTransReceiver receive action " + action);
            // Probes again only while connected; a failed probe clears isConnectSuc, so later
            // changes are ignored until a new connect.
            if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION) && isConnectSuc) {
                log("网络变化了");
                isConnect();
            }

        }

    }

}
