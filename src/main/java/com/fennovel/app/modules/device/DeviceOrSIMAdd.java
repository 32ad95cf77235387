/*
 * Reads a code from a QR/barcode scan or a manual input screen and acts on it according to the
 * launch mode in the "type" extra: mode 1 validates it as a device IMEI and opens the car editor,
 * mode 2 binds it as a SIM number to the current car, and mode 3 logs in again with the stored
 * credentials before validating. Scan results come back through onActivityResult with request code
 * 1, and the car editor reports back with request code 2. The network handlers read the shared
 * mCode, so it must hold the scanned value before a request is sent. The screen also listens on
 * EventBus between onCreate and onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ning.app.zxing.MipcaActivityCapture;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加设备 or SIM
 */
@ContentView(R.layout.device_device_or_sim_add)
public class DeviceOrSIMAdd extends BaseActivity {

	@ViewInject(R.id.scan_hint)
	private TextView mScanHint;

	@ViewInject(R.id.device_add_img)
	private ImageView mAddDevice;

	@ViewInject(R.id.device_input_imei)
	private TextView mImeiInput;

	@ViewInject(R.id.device_regist_suc_add)
	private TextView mRegistAddDevice;

	private String mCode;

	/**
	 * Read from the "type" extra in onCreate, default 1; it selects the labels in
	 * initNavigationBar and the action taken on a scanned code.
	 */
	private int mType = 1;// 1为绑定设备，2为绑定SIM卡，3为注册绑定设备

	private Des mDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mType = getIntent().getIntExtra("type", 1);
		// Called after mType is read, because the labels it sets depend on the mode.
		initNavigationBar();
	}

	@Override
	public void initNavigationBar() {
		// Mode 2 relabels the hint and manual entry for SIM numbers, and mode 3 swaps the
		// add-device image for the registration view; any other value only gets the back button.
		switch (mType) {
			case 1:
				getNavigation().setNavTitle(R.string.device_add_device);
				break;
			case 2:
				getNavigation().setNavTitle(R.string.bundle_sim);
				mScanHint.setText(R.string.scan_sim_in_package);
				mImeiInput.setText(R.string.input_sim_by_self);
				break;
			case 3:
				getNavigation().setNavTitle(R.string.device_add_device);
				mAddDevice.setVisibility(View.GONE);
				mRegistAddDevice.setVisibility(View.VISIBLE);
				break;
		}

		getNavigation().setShowBackButton(true);
	}

	@OnClick({ R.id.device_adddevice, R.id.device_input_imei })
	public void OnClick(View pView) {

		switch (pView.getId()) {
			case R.id.device_adddevice:
				Intent vIntentScan = new Intent();
				vIntentScan.setClass(this, MipcaActivityCapture.class);
				vIntentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 sends the scanned text to onActivityResult; the manual input
				// screen below is started with the same code, so both paths are handled alike.
				startActivityForResult(vIntentScan, 1);

				break;
			case R.id.device_input_imei:// 手动输入IMEI
				Bundle vB = new Bundle();
				vB.putInt("type", mType);
				startActivity(InputActivity.class, vB, 1);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null) {
				mCode = data.getStringExtra("result");

				// A blank or whitespace-only code shows a data error instead of sending a request.
				if (mCode.trim().length() > 0) {
					switch (mType) {
						case 1:
							validateDevice();
							break;
						case 2:
							bundleDevice(mCode);
							break;
						case 3:
							// Mode 3 first logs in again with the stored account and password,
							// DES-encrypted with Constant.DES_KEY, and validation runs only once
							// mLoginHandler succeeds; if encryption throws, empty strings are
							// sent.
							SharedPre vSharedPre = SharedPre.getInstance(getApplicationContext());
							String vAccount = "";
							String vPassword = "";
							try {
								mDes = new Des(Constant.DES_KEY);
								vAccount = mDes.encrypt(vSharedPre.getAccount());
								vPassword = mDes.encrypt(vSharedPre.getUserPswd());
							} catch (Exception e) {
								e.printStackTrace();
							}
							showProgressDialog(R.string.logining);
							RequestApi.User.login(getApplicationContext(), vAccount, vPassword, mLoginHandler);
							break;
					}
				} else {
					showToast(R.string.data_error);
				}

				log(mCode);

			}

		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// Request code 2 comes from the car editor: mode 1 just closes, mode 3 opens the
			// success screen and then closes, and any other mode keeps this screen open.
			switch (mType) {
				case 1:
					break;
				case 3:
					startActivity(RegistAddDeviceSuc.class);
					break;
				default:
					return;
			}
			finish();
		}

	}

	private ObjectHttpResponseHandler<PackageModel<UserInfo>> mLoginHandler = new ObjectHttpResponseHandler<PackageModel<UserInfo>>() {
		@Override
		public void onSuccess(PackageModel<UserInfo> vPackageModel) {
			closeProgressDialog();
			// A login succeeds only with code 0 and non-null data; the user is stored globally
			// first because validateDevice reads GlobalData.getUser().id.
			if (vPackageModel.data != null && vPackageModel.code == 0) {
				GlobalData.setUser(vPackageModel.data);
				validateDevice();
			} else {
				showToast(vPackageModel.msg);
				toLogin();
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			// Any HTTP failure sends the user back to the login screen.
			showToast(rsp);
			closeProgressDialog();
			// 返回到登录页面
			toLogin();
		}
	};

	private void validateDevice() {
		showProgressDialog(getString(R.string.device_adding));
		RequestApi.Device.validateDevice(this, GlobalData.getUser().id, mCode, mValidateDeviceHandler);
	}

	/**
	 * 跳转到登录页面
	 */
	private void toLogin() {
		startActivity(LoginActivity.class);
		finish();
	}

	/**
	 * 设备验证
	 */
	ObjectHttpResponseHandler mValidateDeviceHandler = new ObjectHttpResponseHandler<PackageModel>() {

		@Override
		public void onSuccess(PackageModel bean) {
			closeProgressDialog();
			// Code 0 means the device was accepted; the car editor is opened in type 2 with a Car
			// holding only the IMEI, using request code 2 so its OK result closes this screen.
			if (bean.code == 0) {
				Car vCar = new Car();
				vCar.imei = mCode;
				Bundle vB = new Bundle();
				vB.putSerializable("car", vCar);
				vB.putInt("type", 2);
				startActivity(AddOrEditCar.class, vB, 2);
			} else {
				showToast(bean.msg);
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			// A failed validation only dismisses the dialog, with no message shown.
			closeProgressDialog();
		}

	};

	private void bundleDevice(String sim) {

		// In SIM mode a number longer than 20 characters is rejected, so 21 digits fails here.
		if (sim.length() > 20 && mType == 2) {// 绑定SIM卡时卡号最长20位
			showToast(R.string.sim_is_too_long);
			return;
		}
		// matches() requires the whole string to be digits, so "8986 01" fails because of the
		// space.
		Pattern vPattern = Pattern.compile("[0-9]*");
		Matcher vMatcher = vPattern.matcher(sim);
		if (!vMatcher.matches()) {
			showToast(R.string.check_your_number);
			return;
		}
		showProgressDialog("");
		// The SIM is bound to the IMEI of the car currently held in GlobalData.
		RequestApi.Mall.bundleDeviceSim(this, GlobalData.getCar().imei, sim, mBundleDeviceSimHandler);
	}

	ObjectHttpResponseHandler mBundleDeviceSimHandler = new ObjectHttpResponseHandler<PackageModel>() {

		@Override
		public void onSuccess(PackageModel bean) {
			closeProgressDialog();
			if (bean.code == 0) {
				showToast(R.string.sim_bundle_success);
				Intent vIntent = new Intent();
				// Returns the bound SIM number to the caller in the "sim" extra.
				vIntent.putExtra("sim", mCode);
				setResult(RESULT_OK, vIntent);
				finish();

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
	 * EventBus事件回调
	 * 
	 * @param pEventBusModel
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {

		switch (pEventBusModel.type) {
			case EventBusModel.TYPE_REF_CAR_LIST:
				// A car-list refresh closes this screen, except in mode 3, where the registration
				// flow finishes through onActivityResult.
				if (mType != 3) {
					finish();
				}

				break;

			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the destroyed activity no longer receives
		// events.
		EventBus.getDefault().unregister(this);
	}

}
