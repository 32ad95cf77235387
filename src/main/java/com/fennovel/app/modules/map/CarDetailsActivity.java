/*
 * Shows the details of the car stored in GlobalData. onCreate reads the car once and passes it to
 * initView, which copies its fields into the injected text views. If there is no stored car, the
 * views keep their layout text. Nothing refreshes the values after creation.
 */
package com.fennovel.app.modules.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @description 车详情
 */
@ContentView(R.layout.map_cardetail_activity)
public class CarDetailsActivity extends BaseActivity {

    /**
     * Read from GlobalData in onCreate and may be null.
     */
    private Car mCar;

    @ViewInject(R.id.imei)
    TextView mImei;

    @ViewInject(R.id.name)
    TextView mName;

    @ViewInject(R.id.No)
    TextView mNo;

    @ViewInject(R.id.state)
    TextView mState;

    @ViewInject(R.id.acc)
    TextView mACC;

    @ViewInject(R.id.time)
    TextView mTime;

    @ViewInject(R.id.Communicationtime)
    TextView mCommunicationTime;

    @ViewInject(R.id.address)
    TextView mAddress;

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.truck_car_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCar = GlobalData.getCar();
        initView();
    }

    private void initView() {
        if (mCar != null) {
            mImei.setText(mCar.imei);
            // A missing or empty device name falls back to the IMEI, so the name field is never
            // left blank when an IMEI exists.
            if (mCar.deviceName == null || "".equals(mCar.deviceName)) {
                mName.setText(mCar.imei);
            } else {
                mName.setText(mCar.deviceName);
            }
            mNo.setText(mCar.plateNum);
            // Only status 0 reads as offline and any other value reads as online; acc follows the
            // same rule, with 0 meaning power off.
            mState.setText(mCar.status == 0 ? getString(R.string.status_offline) : getString(R.string.status_online));
            mACC.setText(mCar.acc == 0 ? getString(R.string.status_power_off) : getString(R.string.status_power_on));
            mTime.setText(mCar.time);
            mCommunicationTime.setText(mCar.lastTime);
            mAddress.setText(mCar.addres);
        }
    }

    /**
     * Registered for both the back and call ids, but only the back button has a case, and it
     * closes the activity.
     */
    @OnClick({R.id.nav_back_btn, R.id.call})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_btn:
                finish();
                break;
        }
    }
}
