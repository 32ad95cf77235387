/*
 * Edits two alarm switches for the current car, the geofence alarm and the rearview-mirror (shake)
 * alarm, and submits both together. The server status fills the string fields geozoneType and
 * alarmType as well as the check boxes. The activity is itself the boxes' change listener and
 * keeps those fields at "1" or "0" as the user toggles them. Nothing is sent until the Complete
 * button in the navigation bar calls enabledAlarmOrVideo with both fields, and the screen closes
 * only when the server answers code 0.
 */
package com.fennovel.app.modules.setting;

import android.content.Intent;
import android.os.Bundle;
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

@ContentView(R.layout.inland_alarm_activity)
public class InlandAlarmActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.fence_alert_cb)
    CheckBox fence_alert_cb;
    @ViewInject(R.id.shake_alert_cb)
    CheckBox shake_alert_cb;

    /**
     * Pending values sent on Complete: alarmType is the rearview-mirror alarm and geozoneType is
     * the geofence alarm. Both start at "0" until the status reply arrives.
     */
    private String alarmType = "0";
    private String geozoneType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The listeners are attached before the status request, so the reply's setChecked calls
        // also run onCheckedChanged whenever they change a box's state.
        fence_alert_cb.setOnCheckedChangeListener(this);
        shake_alert_cb.setOnCheckedChangeListener(this);
        getAlarmAndVideoStatus();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.alert);
        getNavigation().setShowBackButton(true);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(R.string.complete);
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the fields as they stand when tapped, so switches the user did not touch
                // are resent with their loaded values.
                enabledAlarmOrVideo(alarmType, geozoneType);
            }
        });
    }

    private void getAlarmAndVideoStatus() {
        RequestApi.setting.getAlarmAndVideoStatus(this, GlobalData.getCar().imei, getAlarmHandler);
    }

    private ObjectHttpResponseHandler<PackageModel<AlarmSettingStatusEntity>> getAlarmHandler =
            new ObjectHttpResponseHandler<PackageModel<AlarmSettingStatusEntity>>() {
                @Override
                public void onSuccess(PackageModel<AlarmSettingStatusEntity> alarmMsgPackageModel) {
                    int geozoneAlarmStatus=alarmMsgPackageModel.data.getGeozoneAlarm();
                    int rearviewMirrorAlarmStatus=alarmMsgPackageModel.data.getRearviewMirrorAlarm();
                    // The raw server numbers are stored first. If setChecked below then changes a
                    // box, onCheckedChanged overwrites the field with "1" or "0"; for example, a
                    // status of 2 on an unchecked box is stored as "2" and then replaced by "1".
                    alarmType = rearviewMirrorAlarmStatus + "";
                    geozoneType = geozoneAlarmStatus + "";
                    fence_alert_cb.setChecked(geozoneAlarmStatus != 0);
                    shake_alert_cb.setChecked(rearviewMirrorAlarmStatus != 0);
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                    showToast(R.string.check_no_network);
                    // On failure both boxes are cleared, and any box that was checked fires the
                    // listener, which resets its field to "0".
                    fence_alert_cb.setChecked(false);
                    shake_alert_cb.setChecked(false);
                }
    };

    private void enabledAlarmOrVideo(String alarmType, String geozoneType) {
        // Without a car there is nothing to configure, so the user is sent to add a device and
        // this screen closes.
        if (GlobalData.getCar() == null) {
            startActivity(new Intent(this, DeviceOrSIMAdd.class));
            finish();
        } else {
            RequestApi.setting.enabledAlarmOrVideo2(this, GlobalData.getCar().imei, alarmType, geozoneType,
                    enabledAlarmHandler);
        }
    }

    private ObjectHttpResponseHandler<PackageModel<AlarmSettingStatusEntity>> enabledAlarmHandler =
            new ObjectHttpResponseHandler<PackageModel<AlarmSettingStatusEntity>>() {

                @Override
                public void onSuccess(PackageModel<AlarmSettingStatusEntity> packageModel) {
                    // Code 0 confirms the change and closes the screen, and 5017 has its own
                    // message. Any other code shows a generic failure and keeps the screen open
                    // for another try.
                    int code = packageModel.code;
                    if (code == 0) {
                        showToast(R.string.settiing_success);
                        finish();
                    } else if (code == 5017) {
                        showToast(R.string.ret_code_5017);
                    } else {
                        showToast(R.string.settiing_fail);
                    }
                }

                @Override
                public void onFailure(int statusCode, String rsp, Throwable throwable) {
                    // The raw response text is shown as the error message.
                    showToast(rsp);
                }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box writes only its own field, "1" when checked and "0" when unchecked. No request
        // is sent here.
        switch (buttonView.getId()) {
            case R.id.fence_alert_cb:
                if (isChecked) {
                    geozoneType = "1";
                } else {
                    geozoneType = "0";
                }
                break;
            case R.id.shake_alert_cb:
                if (isChecked) {
                    alarmType = "1";
                } else {
                    alarmType = "0";
                }
                break;
            default:
                break;
        }
    }
}
