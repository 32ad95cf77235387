/*
 * Manages three alarm switches for the current car: fence alarm, mirror alarm and video upload.
 * Each change is sent to the server by enabledAlarmOrVideo with the car's imei, a type key and "1"
 * or "0". On creation the current states are loaded, and isFirst stays true until that load
 * answers, so the setChecked calls it makes send no requests. When a change request fails,
 * isSucceed is cleared and ReturnCheckBox flips the switch back after 100 ms; the change event
 * this causes only resets isSucceed and sends nothing. Video upload is clickable, and its row
 * white rather than gray, only while the mirror alarm is on.
 */
package com.fennovel.app.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmSettingStatusEntity;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceOrSIMAdd;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.setting_alarm_oversea)
public class AlarmActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.fence_alert_cb)//geozoneAlarm:地理围栏
    private CheckBox mFenceAlertCb;

    @ViewInject(R.id.shake_alert_cb)//rearviewMirrorAlarm:后视镜报警
    private CheckBox mShakeAlertCb;

    @ViewInject(R.id.upload_video_cb)//uploadVideo:上传录像
    private CheckBox mUploadVideoCb;

    @ViewInject(R.id.upload_video)
    private View mUploadVideo;

    /**
     * Created on the main thread in onCreate, so the delayed runnables posted to it can touch
     * views.
     */
    private Handler mHandler;
    /**
     * Stays true until getAlarmHandler answers; while it is true, onCheckedChanged sends no
     * request.
     */
    private boolean isFirst = true;
    /**
     * Set to false between a failed request and the reverting change event, and it swallows that
     * one event.
     */
    private boolean isSucceed = true;
    /**
     * Id of the switch changed last; ReturnCheckBox uses it to pick which switch to revert, so a
     * second tap before a reply arrives changes which switch gets reverted.
     */
    private int mButtonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        initview();
    }

    private void initview() {
        mFenceAlertCb.setOnCheckedChangeListener(this);
        mShakeAlertCb.setOnCheckedChangeListener(this);
        mUploadVideoCb.setOnCheckedChangeListener(this);
        getAlarmAndVideoStatus();
    }

    /**
     * Reverts the switch named by mButtonId after 100 ms by toggling it, which fires
     * onCheckedChanged while isSucceed is false. For the mirror switch, the video row's
     * clickability and colour are then set to match the restored state. For the video switch, the
     * toggle is only undone while the mirror alarm is on; otherwise video is forced off and
     * disabled.
     */
    private void ReturnCheckBox() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (mButtonId) {
                    case R.id.fence_alert_cb:
                        mFenceAlertCb.setChecked(!mFenceAlertCb.isChecked());
                        break;
                    case R.id.shake_alert_cb:
                        mShakeAlertCb.setChecked(!mShakeAlertCb.isChecked());
                        if (mShakeAlertCb.isChecked()) {
                            mUploadVideoCb.setClickable(true);
                            mUploadVideo.setBackgroundColor(getResources().getColor(R.color.common_white));
                        } else {
                            mUploadVideoCb.setClickable(false);
                            mUploadVideo.setBackgroundColor(getResources().getColor(R.color.common_gray));
                        }
                        break;
                    case R.id.upload_video_cb:
                        if (mShakeAlertCb.isChecked()) {
                            mUploadVideoCb.setChecked(!mUploadVideoCb.isChecked());
                            mUploadVideoCb.setClickable(true);
                            mUploadVideo.setBackgroundColor(getResources().getColor(R.color.common_white));
                        } else {
                            mUploadVideoCb.setChecked(false);
                            mUploadVideoCb.setClickable(false);
                            mUploadVideo.setBackgroundColor(getResources().getColor(R.color.common_gray));
                        }
                        break;
                }
            }
        }, 100);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mButtonId = buttonView.getId();
        // Example: the user turns the fence alarm on and the request fails, so isSucceed becomes
        // false. After 100 ms the switch toggles off; this method then sees isSucceed false and
        // sets it back to true, so no "0" request goes out.
        if(isSucceed) {
            if(!isFirst) {
                switch (mButtonId) {
                    case R.id.fence_alert_cb:
                        if (isChecked) {
                            enabledAlarmOrVideo("geozoneAlarm", "1");
                        } else {
                            enabledAlarmOrVideo("geozoneAlarm", "0");
                        }
                        break;

                    case R.id.shake_alert_cb:
                        if (isChecked) {
                            mUploadVideoCb.setClickable(true);
                            mUploadVideo.setBackgroundColor(getResources().getColor(R.color.common_white));
                            enabledAlarmOrVideo("rearviewMirrorAlarm", "1");
                        } else {
                            enabledAlarmOrVideo("rearviewMirrorAlarm", "0");
                            // Turning the mirror alarm off also unchecks video upload after 200
                            // ms. That uncheck fires this method again and sends its own
                            // "uploadVideo" "0" request. The row is grayed only if the mirror
                            // switch is still off when the runnable runs.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mUploadVideoCb.isChecked())
                                        mUploadVideoCb.setChecked(false);
                                    if (!mShakeAlertCb.isChecked()) {
                                        mUploadVideoCb.setClickable(false);
                                        mUploadVideo.setBackgroundColor(getResources().getColor(R.color.common_gray));
                                    }
                                }
                            }, 200);
                        }
                        break;

                    case R.id.upload_video_cb:
                        if (isChecked) {
                            enabledAlarmOrVideo("uploadVideo", "1");
                        } else {
                            enabledAlarmOrVideo("uploadVideo", "0");
                        }
                        break;
                }
            }
        }else {
            isSucceed = true;
        }
    }

    ObjectHttpResponseHandler enabledAlarmHandler = new ObjectHttpResponseHandler<PackageModel<String>>() {
        @Override
        public void onSuccess(PackageModel<String> pPackageModel) {
            int code = pPackageModel.code;
            String msg = pPackageModel.msg;
            String data = pPackageModel.data;
            Log.d("print","onSuccess: "+code+";"+msg+";"+data);
            // Code 0 means success. Code 5021 has its own message string, and any other code shows
            // the server's msg before the switch is reverted.
            if (code == 0) {
                showToast(R.string.settiing_success);
                isSucceed = true;
            } else {
                isSucceed = false;
                if (code == 5021) {
                    showToast(R.string.ret_code_5021);
                } else {
                    showToast(msg);
                }
                ReturnCheckBox();
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // A transport failure shows no toast and only reverts the switch.
            isSucceed = false;
            ReturnCheckBox();
        }
    };

    /**
     * 设置 报警和视频开关
     * @param alarmType "geozoneAlarm":地理围栏    "uploadVideo":上传录像   "rearviewMirrorAlarm":后视镜报警
     * @param enable "1":开启  "0":关闭
     */
    private void enabledAlarmOrVideo(String alarmType, String enable) {
        // Without a current car, no request is sent; the device-add screen opens and this screen
        // closes.
        if (GlobalData.getCar() != null) {
            RequestApi.setting.enabledAlarmOrVideo(this, GlobalData.getCar().imei, alarmType, enable, enabledAlarmHandler);
        } else {
            startActivity(new Intent(this, DeviceOrSIMAdd.class));
            finish();
        }
    }

    ObjectHttpResponseHandler getAlarmHandler = new ObjectHttpResponseHandler<PackageModel<AlarmSettingStatusEntity>>() {
        @Override
        public void onSuccess(PackageModel<AlarmSettingStatusEntity> alarmMsgPackageModel) {
            // Any nonzero status counts as on. Each setChecked here fires onCheckedChanged, but
            // isFirst is still true, so nothing is sent; isFirst is cleared only after all three
            // switches are set.
            int geozoneAlarmStatus = alarmMsgPackageModel.data.getGeozoneAlarm();
            int rearviewMirrorAlarmStatus = alarmMsgPackageModel.data.getRearviewMirrorAlarm();
            int uploadVideoStatus = alarmMsgPackageModel.data.getUploadVideo();
            mFenceAlertCb.setChecked(geozoneAlarmStatus != 0);
            mShakeAlertCb.setChecked(rearviewMirrorAlarmStatus != 0);
            mUploadVideoCb.setChecked(uploadVideoStatus != 0);
            // The video row is disabled only when the mirror alarm is off; otherwise it keeps the
            // layout's clickable state.
            if (!mShakeAlertCb.isChecked()) {
                mUploadVideoCb.setClickable(false);
                mUploadVideo.setBackgroundColor(getResources().getColor(R.color.common_gray));
            }
            isFirst = false;
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // On failure all three switches show off and video is disabled, then isFirst is
            // cleared so later taps do send requests.
            showToast(R.string.check_no_network);
            mFenceAlertCb.setChecked(false);
            mShakeAlertCb.setChecked(false);
            mUploadVideoCb.setChecked(false);
            mUploadVideoCb.setClickable(false);
            mUploadVideo.setBackgroundColor(getResources().getColor(R.color.common_gray));
            isFirst = false;
        }
    };

    /**
     * 获取 报警和视频开关状态
     * "geozoneAlarm":地理围栏    "uploadVideo":上传录像   "rearviewMirrorAlarm":后视镜报警
     */
    private void getAlarmAndVideoStatus() {
        // Runs once from initview; the reply goes to getAlarmHandler, which seeds the switches.
        RequestApi.setting.getAlarmAndVideoStatus(this, GlobalData.getCar().imei, getAlarmHandler);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.alert);
        getNavigation().setShowBackButton(true);
    }
}
