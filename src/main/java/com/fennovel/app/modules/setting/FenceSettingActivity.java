/*
 * Shows and toggles the geofence alarm for the default car, which is identified by its IMEI from
 * GlobalData. onCreate first reads the current alarm status from the server into the check box.
 * mOnCheckedChangeListener is attached only when that reply succeeds with code 0, and from then on
 * each user toggle calls setFenceAlert, which sends the new value and rolls the box back if the
 * server refuses or the request fails. Every setChecked made in code is wrapped by detaching and
 * reattaching that listener, so it does not echo back as a new request. The separate fence-alert
 * row opens the map screen for the fence when a car is selected.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.map.SetFenceAlertMapActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 电子围栏设置界面
 */
@ContentView(R.layout.setting_fence_alert)
public class FenceSettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.set_open_fend)
    CheckBox mBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The result code is set before loading, so it is already in place if getData finishes the
        // activity early because no default IMEI is known.
        setResult(12);
        getData();
    }

    private void initView() {
        mBox.setOnClickListener(this);
    }

    private void getData() {
        showProgressDialog(getString(R.string.on_loading));
        String imei = "";
        // Without a default IMEI there is nothing to query, so the user is told there is no fence
        // device and the activity closes.
        if (GlobalData.getDefCarIMEI() != null) {
            imei = GlobalData.getDefCarIMEI();
        } else {
            showToast(R.string.no_fence_device);
            finish();
            return;
        }

        RequestApi.setting.getGeozoneAlarmStatus(this, imei, mAlarmStatusRequest);
    }

    private ObjectHttpResponseHandler<PackageModel<Integer>> mAlarmStatusRequest = new ObjectHttpResponseHandler<PackageModel<Integer>>() {
        @Override
        public void onSuccess(PackageModel<Integer> packageModel) {
            closeProgressDialog();
            // Only code 0 updates the box: data 1 checks it, 0 unchecks it, and any other value
            // leaves it as it was. The listener is removed around the change because setChecked
            // would otherwise call setFenceAlert and send the status straight back to the server.
            if (packageModel.code == 0) {
                mBox.setOnCheckedChangeListener(null);
                if (packageModel.data == 1) {
                    mBox.setChecked(true);
                } else if (packageModel.data == 0) {
                    mBox.setChecked(false);
                }
                // Attaching the listener here, rather than in initView, means the user's toggles
                // reach the server only after a successful status read.
                mBox.setOnCheckedChangeListener(FenceSettingActivity.this.mOnCheckedChangeListener);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }
    };


    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.fence_alarm);
        getNavigation().setShowBackButton(true);
    }

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Maps the box state to the protocol value: checked sends 1 and unchecked sends 0.
            setFenceAlert(isChecked ? 1 : 0);
        }
    };

    /**
     * 电子围栏报警开关
     *
     * @param val
     */
    public void setFenceAlert(final int val) {
        String imei = GlobalData.getDefCarIMEI();
        // The box already shows the new state, so only a refusal needs handling. On a non-zero
        // code or a failed request the box is set to val != 1; for example, val 1 (just checked)
        // reverts to unchecked. The listener is detached again so that the rollback sends nothing.
        RequestApi.setting.enabledGeozone(this, imei, val, new ObjectHttpResponseHandler<PackageModel>() {
            @Override
            public void onSuccess(PackageModel packageModel) {
                if (packageModel.code != 0) {
                    showToast(packageModel.msg);
                    mBox.setOnCheckedChangeListener(null);
                    mBox.setChecked(val != 1);
                    mBox.setOnCheckedChangeListener(FenceSettingActivity.this.mOnCheckedChangeListener);
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                mBox.setOnCheckedChangeListener(null);
                mBox.setChecked(val != 1);
                mBox.setOnCheckedChangeListener(FenceSettingActivity.this.mOnCheckedChangeListener);
            }
        });
    }

    @OnClick(R.id.set_fence_alert)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_fence_alert:
                // The fence map screen needs a selected car, so without one the user is asked to
                // pick a car first.
                if (GlobalData.getCar() == null) {
                    showToast(R.string.please_select_car);
                } else {
                    startActivity(SetFenceAlertMapActivity.class);
                }
                break;
            default:
                break;
        }
    }


}
