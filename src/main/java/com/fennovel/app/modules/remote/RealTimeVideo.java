/*
 * Shows a live video feed from the car's device through the TUTK IOTC camera library, with two-way
 * talk and a switch that asks the server to change the video direction. onCreate connects the
 * camera using the current car's device UUID and attaches it to the Monitor view. It then starts a
 * 20-second timeout timer and a background thread that waits for the channel to connect. Both
 * report to mHandler on the main thread: a connect stops the timer, and a timeout closes the
 * screen. The switch button sends a command through RequestApi, and its response handler keeps
 * mCommand in step with the result, while onDestroy tears the camera down and releases the
 * library.
 */
package com.fennovel.app.modules.remote;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.NetUtil;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.remote_real_time_video)
public class RealTimeVideo extends BaseActivity implements IRegisterIOTCListener {

    @ViewInject(R.id.monitor)
    Monitor mMonitor;
    @ViewInject(R.id.switchover)
    Button mSwitchBtn;
    @ViewInject(R.id.hands_free)
    Button mHandsfreeBtn;
    @ViewInject(R.id.hang_up)
    Button mHangUpBtn;
    @ViewInject(R.id.text)
    TextView mText;

    /**
     * CONNECTION_STATE_TIMEOUT is the message the timeout timer posts to mHandler; the connect
     * thread posts the plain values 0 and 1 instead.
     */
    private static final int CONNECTION_STATE_NONE = 0;
    private static final int CONNECTION_STATE_CONNECTING = 1;
    private static final int CONNECTION_STATE_CONNECTED = 2;
    private static final int CONNECTION_STATE_DISCONNECTED = 3;
    private static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    private static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    private static final int CONNECTION_STATE_TIMEOUT = 6;
    private static final int CONNECTION_STATE_UNSUPPORTED = 7;
    private static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    private Camera mCamera;
    /**
     * Channel 0 is the one channel that is started, shown, listened to and stopped throughout this
     * screen.
     */
    private int mSelectedChannel = 0;
    private static final String username = "admin";
    private static final String password = "<device-password>";
    private String UUID = "";
    /**
     * Command strings sent to the server by the switch button; mCommand starts at REAL_VIDEO_OUT,
     * so the first press sends REAL_VIDEO_IN.
     */
    private static final String REAL_VIDEO_OUT = "RealVideo,out#";
    private static final String REAL_VIDEO_IN = "RealVideo,in#";
    private String mCommand = REAL_VIDEO_OUT;
    boolean mIstalking = false;
    boolean isConnected = false;
    String data;
    private long mSeconds = 0;
    TimerTask mTask;
    Timer mTimer = new Timer();
    /**
     * Seconds left before the connection attempt is given up; the timer task counts it down once
     * per second.
     */
    int mTime = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮

        UUID = GlobalData.getCar().devUUID;
        // Camera.init runs before any Camera is created, and onDestroy pairs it with
        // Camera.uninit.
        Camera.init(getApplicationContext(), 1);

        mCamera = new Camera();
        // The listener is registered before connecting and is removed again in onDestroy.
        mCamera.registerIOTCListener(this);
        mCamera.connect(UUID);
        log("Device IMEI No.：" + GlobalData.getCar().imei + ",RealTimeVideo contect UUID = " + UUID);
        mCamera.start(mSelectedChannel, username, password);

        // initView attaches the monitor to mCamera, so it must run after the camera exists.
        initView();
        showProgressDialog(R.string.creat_video, true);

        // The task fires at once and then every second, seeing mTime as 20, 19, and so on down to
        // 0. At about 20 s it sees 0 and posts the timeout message, unless message 1 from the
        // connect thread has already cancelled the timer.
        mTask = new TimerTask() {
            @Override
            public void run() {
                if (mTime <= 0) {
                    mHandler.sendEmptyMessage(CONNECTION_STATE_TIMEOUT);
                    stopTask();
                }
                mTime--;
            }
        };
        mTimer.schedule(mTask, 0, 1000);

        doVedioConnect();
    }

    /**
     * A cancelled Timer accepts no new tasks, so the timeout can fire at most once per screen;
     * this is called on connect, on timeout and in onDestroy.
     */
    private void stopTask() {
        if (mTask != null) mTask.cancel();
        if (mTimer != null) mTimer.cancel();
    }

    @Override
    public void initNavigationBar() {
    }

    /**
     * Polls every 50 ms off the main thread and leaves the loop once the channel is connected or
     * the screen is closing. Message 0 closes the dialog and message 1 stops the timeout timer
     * and enables the switch button.
     */
    private void doVedioConnect() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mCamera != null) {
                    while (!mCamera.isChannelConnected(mSelectedChannel) && !isFinishing()) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The loop also ends when the screen is finishing, so the channel is checked
                    // again before video is shown.
                    if (mCamera.isChannelConnected(mSelectedChannel)) {
                        mCamera.startShow(mSelectedChannel, true, true);
                        mCamera.startListening(mSelectedChannel);
                        mHandler.sendEmptyMessage(0);
                        isConnected = true;
                        mHandler.sendEmptyMessage(1);
                        log("startShow");
                    }
                }
            }
        }.start();

        // Runs on the main thread right after the thread starts, without waiting for it; it only
        // warns when the network is not Wi-Fi and does not stop the connect.
        if (NetUtil.getNetworkState(this) != Functions.NETWORN_WIFI) {
            showToast(R.string.no_wifi);
        }
    }

    private void initView() {
        mMonitor.setMaxZoom(3.0f);
        // The monitor and the switch button start disabled; message 1 re-enables the switch once
        // the channel is connected.
        mMonitor.setEnabled(false);
        //绑定渲染层
        if (mCamera != null) {
            mMonitor.mEnableDither = mCamera.mEnableDither;
            mMonitor.attachCamera(mCamera, mSelectedChannel);
        }
        mSwitchBtn.setEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation, read from the current resources rather than from
        // newConfig.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.log("landscape");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.log("portrait");
        }
    }

    /**
     * Empty bodies satisfy IRegisterIOTCListener; this screen takes no action on these callbacks.
     */
    @Override
    public void receiveFrameData(Camera camera, int channel, Bitmap bitmap) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int result) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int channel, int result) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data) {

    }

    public void onBack(View view) {
        doFinish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the timer here keeps the timeout from calling finish after the screen is gone.
        stopTask();

        // Teardown runs in reverse order of setup, and Camera.uninit comes last to match
        // Camera.init in onCreate.
        if (mCamera != null) {
            mCamera.stopShow(mSelectedChannel); //停止监视
            mCamera.stopListening(mSelectedChannel);//停止监听
            mCamera.stopSpeaking(mSelectedChannel);//停止对讲
            mCamera.stop(mSelectedChannel);//停止连接摄像头
            mCamera.close(mSelectedChannel);//关闭摄像头
            mCamera.disconnect();//断开摄像头
            mCamera.unregisterIOTCListener(this);//取消监听。
        }

        Camera.uninit();
    }

    @OnClick({R.id.switchover, R.id.hang_up, R.id.hands_free})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switchover:
                sendCommand();
                break;
            case R.id.hang_up:
                doFinish();
                break;
            case R.id.hands_free:
                // mIstalking mirrors whether talk is open; each press flips it and swaps the
                // button icon and label to match.
                if (mIstalking) {
                    mCamera.stopSpeaking(mSelectedChannel);//停止对讲
                    mHandsfreeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.talk_off, 0, 0);
                    mHandsfreeBtn.setText(R.string.status_power_off);
                    mIstalking = false;
                    break;
                }
                mCamera.startSpeaking(mSelectedChannel);
                mHandsfreeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.talk_on, 0, 0);
                mHandsfreeBtn.setText(R.string.status_power_on);
                mIstalking = true;
                break;
        }
    }

    private void sendCommand() {
        showProgressDialog(getString(R.string.sending_request));
        // Clears the previous reply, because onSuccess fills data only when the code is 0.
        data = null;
        // Stays disabled until one of the callbacks answers, so this button has only one request
        // in flight.
        mSwitchBtn.setEnabled(false);
        // The command is flipped before sending, and both failure paths flip it back, so mCommand
        // keeps the last direction the server accepted. For example, from OUT a press sends IN; if
        // the server returns a non-zero code, mCommand goes back to OUT and the next press sends
        // IN again.
        setCommand();
        RequestApi.Remote.sendCarPass(activity, GlobalData.getCar().imei, mCommand, mCarPassHandler);
    }

    private void setCommand() {
        // Identity comparison works because mCommand is only ever assigned one of the two
        // constants.
        mCommand = mCommand == REAL_VIDEO_OUT ? REAL_VIDEO_IN : REAL_VIDEO_OUT;
    }

    /**
     * Created on the main thread together with the activity, so posted messages run there;
     * overriding dispatchMessage handles each message here directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    closeProgressDialog();
                    break;
                case 1:
                    stopTask();
                    mSwitchBtn.setEnabled(true);
                    break;
                // On timeout it shows a toast, closes the dialog and leaves the screen.
                case CONNECTION_STATE_TIMEOUT:
                    showToast(R.string.online_timeout);
                    closeProgressDialog();
                    finish();
                    break;
            }
        }
    };

    ObjectHttpResponseHandler<PackageModel<String>> mCarPassHandler = new ObjectHttpResponseHandler<PackageModel<String>>() {
        @Override
        public void onSuccess(PackageModel<String> bean) {
            closeProgressDialog();
            mSwitchBtn.setEnabled(true);
            // Code 0 means the server accepted the command, and its message is shown as given.
            if (bean.code == 0) {
                data = bean.data;
                showToast(bean.msg);
            } else {
                setCommand();
                showToast(R.string.online_device_failed);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
            setCommand();
            mSwitchBtn.setEnabled(true);
        }
    };
}
