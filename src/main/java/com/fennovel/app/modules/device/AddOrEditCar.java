/*
 * Edits a car's plate number and device name and, in type 2 mode, first binds the car's IMEI to
 * the current user. onCreate reads "type" (default 1) and a serialized Car from the intent, and
 * initView prefills the three text views from that car. The done button calls submit, which
 * validates the form, works out which fields changed, shows a progress dialog and starts the
 * request chain. In type 2 the add-device handler chains into editCarInfo; in type 1 editCarInfo
 * is called directly. A successful edit posts TYPE_REF_CAR_LIST on EventBus, returns RESULT_OK and
 * finishes.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.CheckForm;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.add_or_edit_activity)
public class AddOrEditCar extends BaseActivity {

    @ViewInject(R.id.No)
    TextView mNo;

    @ViewInject(R.id.imei)
    TextView mImei;

    @ViewInject(R.id.name)
    TextView mName;

    @ViewInject(R.id.done_btn)
    Button   mDoneBtn;

    /**
     * Mode taken from the intent: type 1 edits an existing car, and type 2 adds the car to the
     * user before the edit request and relabels the button.
     */
    int      type = 1;
    Car      mCar;
    /**
     * mNewNo and mNewName are set by submit and read by editCarInfo; null means the field is
     * unchanged and is sent as null.
     */
    String   mNewNo;
    String   mNewName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 1 when the caller passes no "type" extra.
        type = getIntent().getIntExtra("type", 1);
        mCar = (Car) getIntent().getSerializableExtra("car");
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.edit_car);
    }

    private void initView() {
        if (type == 2) {
            mDoneBtn.setText(R.string.next);
        }
        // The views are prefilled only when a car was passed.
        if (mCar != null) {
            mImei.setText(mCar.imei);
            mName.setText(mCar.deviceName);
            mNo.setText(mCar.plateNum);
        }
    }

    // 判断数据是否有效，如果有效就提交
    private void submit() {
        // validate
        if (!CheckForm.getInstance().isEmptys(mNo, mImei, mName) && CheckForm.getInstance().isGreater(15, mName)) {
            // If either stored value is null, both typed values are sent. Otherwise an unchanged
            // field is sent as null, so only edits go out. Example: plate unchanged and name
            // "A"→"B" gives mNewNo=null, mNewName="B".
            if (mCar.plateNum == null || mCar.deviceName == null) {
                mNewNo = getText(mNo);
                mNewName = getText(mName);
            } else {
                mNewNo = mCar.plateNum.equals(getText(mNo)) ? null : getText(mNo);
                mNewName = mCar.deviceName.equals(getText(mName)) ? null : getText(mName);
            }
            // The dialog stays open across chained requests and is closed by whichever handler
            // ends the chain: a failure, a nonzero code, or the edit response.
            showProgressDialog("");
            if (type == 2) {
                // The handler for this call continues to editCarInfo only on code 0, so the add
                // and the edit run strictly in that order.
                RequestApi.Device.addDeviceToUser(this, GlobalData.getUser().id, "", "", mCar.imei, mAddDeviceToUserHandler);
            } else if (type == 1) {
                editCarInfo();
            }
        } else if (CheckForm.getInstance().isEmptys(mNo)) {
            showToast(R.string.car_no_is_not_null);
        } else if (CheckForm.getInstance().isEmptys(mName)) {
            showToast(R.string.device_name_is_not_null);
        }

    }

    ObjectHttpResponseHandler<PackageModel> mAddDeviceToUserHandler = new ObjectHttpResponseHandler<PackageModel>() {

        @Override
        public void onSuccess(PackageModel bean) {
            // A nonzero code stops the chain with the server message; code 0 keeps the progress
            // dialog open and sends the edit.
            if (bean.code != 0) {
                closeProgressDialog();
                showToast(bean.msg);
            } else {
                editCarInfo();
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }
    };

    private void editCarInfo() {
        // The IMEI comes from the text view rather than from mCar, while plate and name are the
        // possibly-null change values computed in submit.
        RequestApi.Device.editCarInfo(getApplicationContext(), GlobalData.getUser().id, "", mNewNo, getText(mImei), mNewName, mEditCarInfoHandler);
    }

    ObjectHttpResponseHandler<PackageModel> mEditCarInfoHandler = new ObjectHttpResponseHandler<PackageModel>() {

        @Override
        public void onSuccess(PackageModel bean) {
            closeProgressDialog();
            if (bean.code != 0) {
                showToast(bean.msg);
            } else {
                // In add mode the car list is also reloaded so that GlobalData can select the
                // newly bound car.
                if (type == 2) {
                    RequestApi.Device.getCarList(getApplicationContext(), GlobalData.getUser().id, mGetCarListHandler);
                }
                // CarListActivity listens for this event and reloads its list.
                EventBus.getDefault().post(new EventBusModel<String>(EventBusModel.TYPE_REF_CAR_LIST));
                showToast(getString(R.string.save_successful));
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }
    };

    ObjectHttpResponseHandler<PackageModel<List<Car>>> mGetCarListHandler = new ObjectHttpResponseHandler<PackageModel<List<Car>>>() {

        @Override
        public void onSuccess(PackageModel<List<Car>> bean) {
            closeProgressDialog();
            if (bean.code == 0) {
                // Stores the fresh list globally and then makes the car just added the current one
                // by its IMEI.
                GlobalData.setAllList(bean.data);
                GlobalData.setCar(mCar.imei);
            } else {
                showToast(bean.msg);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }

    };

    /**
     * The done button is the only view bound here.
     */
    @OnClick({R.id.done_btn})
    public void onClick(View pView) {
        switch (pView.getId()) {
        case R.id.done_btn:
            submit();
            break;
        }
    }

}
