/*
 * Shows the user's cars in a pull-to-refresh list with an all/online/offline radio header and
 * offers per-car actions through a bottom menu dialog. Loading goes through PageHelper: nextPage
 * calls onNextPage, which requests the car list. The response handler splits the list by status,
 * copies live fields from the globally selected car, stores the list in GlobalData and refreshes
 * the header counts. Tapping a car opens the menu with request code 2, and onActivityResult maps
 * the chosen label to switching the current car, editing, unbinding after confirmation, or
 * firmware update. Reloads come from pull-down, network retry, a successful unbind and the
 * TYPE_REF_CAR_LIST event.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.CarListAdapter;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.device_car_list)
public class CarListActivity extends BaseActivity implements LoadingView.onNetworkRetryListener, RadioGroup.OnClickListener, PageHelper.onPageHelperListener {

	@ViewInject(R.id.common_listview)
	PullToRefreshListView mListView;

	@ViewInject(R.id.common_loadingview)
	private LoadingView mLoadingView;

	CarListAdapter mAdapter;
	RadioGroup mListHeadViewLayout;

	List<Car> mAllList = new ArrayList<Car>();
	List<Car> mOnLineList = new ArrayList<Car>();
	List<Car> mOffLineList = new ArrayList<Car>();
	/**
	 * Holds the id of the checked header button; setHead re-checks it after every reload so the
	 * chosen filter survives a refresh.
	 */
	int mState = R.id.all;
	AlertDialog mDeleteDialog;
	/**
	 * The car whose menu is open; onActivityResult, unbindDevice and the unbind handler all read
	 * it.
	 */
	Car mSelectCar;
	private PageHelper mPageHelper;
	String[] mMenuItems;
	/**
	 * The next row after the tapped car, set only when the tapped car is the current global car,
	 * so that unbinding it can switch the selection to this one.
	 */
	private Car mSecondCar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole activity lifetime so TYPE_REF_CAR_LIST events from AddOrEditCar
		// trigger a reload; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		mPageHelper = new PageHelper();
		mPageHelper.setOnPageHelperListener(this);
		// These labels are shown in the menu dialog; onActivityResult indexes this array with the
		// returned position and compares the result to string resources.
		mMenuItems = Constant.carListOperationItem;
		initView();
		// Triggers the first load through PageHelper, which calls onNextPage.
		mPageHelper.nextPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(true);
		getNavigation().setNavTitle(R.string.device_car_list);
		getNavigation().setShowRightButton(true);
		getNavigation().getRightButton().setText(R.string.device_add_device);
	}

	private void initView() {
		// The inflated header is a RadioGroup whose checked id decides which of the three lists
		// the adapter shows.
		mListHeadViewLayout = (RadioGroup) getLayout(R.layout.device_carlist_head);
		mListView.addHeaderView(mListHeadViewLayout);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only cars whose expirationStr flag is true open the menu; taps on other rows are
				// ignored.
				if (((Car) parent.getItemAtPosition(position)).expirationStr) {
					mSelectCar = (Car) parent.getItemAtPosition(position);
					mSecondCar = null;
					// mSecondCar is filled only when the tapped car matches the global current car
					// by IMEI, ignoring case, and it takes the item one row further down.
					if (mAllList.size() > position && GlobalData.getCar() != null)
						if (mSelectCar.imei.equalsIgnoreCase(GlobalData.getCar().imei))
							mSecondCar = (Car) parent.getAdapter().getItem(position + 1);
					Bundle vB = new Bundle();
					vB.putStringArray("menulist", mMenuItems);
					// Request code 2 is the one onActivityResult checks for the menu choice.
					startActivity(ActivityDialogInBottom.class, vB, 2);
				}
			}
		});

		// The adapter starts without data; the checked-change listener and the list handler supply
		// it through setData.
		mAdapter = new CarListAdapter(this, null);

		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mLoadingView.setNetworkRetryListener(this);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pulling from the start resets paging and reloads from the first page; the other
				// branch, for pulling from the end, only toasts and stops the spinner when
				// PageHelper reports no further page.
				if (refreshView.isHeaderShown()) {
					mPageHelper.reset();
					mPageHelper.nextPage();
				} else {
					if (!mPageHelper.hasNextPage()) {
						showToast(R.string.common_not_more_result);
						mListView.onRefreshComplete();
						return;
					}
					mPageHelper.nextPage();
				}

			}

		});

		mListHeadViewLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 设置选择状态
				List<Car> vCars = null;
				// An unknown id leaves vCars null, so the adapter keeps its data while mState
				// still records the id.
				switch (checkedId) {
				case R.id.all:
					vCars = mAllList;
					break;
				case R.id.online:
					vCars = mOnLineList;
					break;

				case R.id.offline:
					vCars = mOffLineList;
					break;

				default:
					break;
				}
				if (vCars != null) {
					try {
						mAdapter.setData(vCars);
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mState = checkedId;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

			// The dialog returns the chosen index as dialogPosition, and each label is tested
			// separately against the string resources to pick the action.
			String vItem = mMenuItems[data.getIntExtra("dialogPosition", -1)];
			if (vItem.equals(getString(R.string.device_change))) {
				// Makes the tapped car current globally and returns result code 100 to the caller.
				GlobalData.setCar(mSelectCar);
				setResult(100);
				finish();
			}
			if (vItem.equals(getString(R.string.device_edit))) {
				Bundle vB = new Bundle();
				vB.putSerializable("car", mSelectCar);
				vB.putInt("type", 1);
				// Type 1 opens AddOrEditCar in edit mode; the list reload after saving arrives
				// through the EventBus event rather than through this result.
				startActivity(AddOrEditCar.class, vB, 100);
			}
			if (vItem.equals(getString(R.string.device_unbind))) {
				mDeleteDialog = new AlertDialog(this).createDialog();
				mDeleteDialog.setMsg(getString(R.string.sure_for_car_delete_content));
				// The activity is the OK listener, and its onClick handles R.id.ok by starting the
				// unbind.
				mDeleteDialog.setOkOnClickListener(this);
				mDeleteDialog.show();
			}
			if (vItem.equals(getString(R.string.system_update))) {
				Bundle vBundle = new Bundle();
				vBundle.putString("imeis", mSelectCar.imei);
				startActivity(DownloadFirmwareListActivity.class, vBundle);
			}
		}
	}

	private void unbindDevice() {
		showProgressDialog("");
		RequestApi.Device.unbindDevice(this, mSelectCar.imei, mUnbindDeviceObjectHttpResponseHandler);
	}

	ObjectHttpResponseHandler<PackageModel<List<Car>>> mGetCarListHandler = new ObjectHttpResponseHandler<PackageModel<List<Car>>>() {

		public void onSuccess(PackageModel<List<Car>> bean) {
			if (bean.code != 0) {
				// Code 12003 is handled like an empty list, showing the empty view and clearing
				// all three lists; any other nonzero code only shows the server message.
				if (bean.code == 12003) {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showNoResultData(getString(R.string.truck_none_car_list));
					mAllList.clear();
					mOnLineList.clear();
					mOffLineList.clear();
					mListHeadViewLayout.setVisibility(View.GONE);
					mAdapter.setData(mAllList);
					mAdapter.notifyDataSetChanged();
				} else
					showToast(bean.msg);
				mListView.onRefreshComplete();
			} else {
				if (bean.data != null && bean.data.size() > 0) {
					mLoadingView.setVisibility(View.GONE);
					// mAllList now refers to the response list itself, and the same list is stored
					// in GlobalData below.
					mAllList = bean.data;
					mOffLineList.clear();
					mOnLineList.clear();
					Car vCar = GlobalData.getCar();
					for (Car car : mAllList) {
						if (vCar != null) {
							// For the globally selected car, live fields such as speed, time,
							// position and address are copied from GlobalData onto the freshly
							// received object.
							if (car.imei.equals(vCar.imei)) {
								car.acc = vCar.acc;
								car.gpsSpeed = vCar.gpsSpeed;
								car.time = vCar.time;
								car.lastTime = vCar.lastTime;
								car.lat = vCar.lat;
								car.lng = vCar.lng;
								car.addres = vCar.addres;
							}
						}
						// Status 0 counts as offline and any other value as online; for example,
						// statuses 0, 1 and 2 give one offline car and two online.
						if (car.status == 0)
							mOffLineList.add(car);
						else
							mOnLineList.add(car);
					}
					GlobalData.setAllList(mAllList);
					if (vCar != null)
						GlobalData.setCar(vCar.imei);
					setHead();
				} else {
					// An empty or null list clears the global current car and shows the empty
					// state.
					GlobalData.setNUllCar();
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showNoResultData(getString(R.string.truck_none_car_list));
					mAllList.clear();
					mOnLineList.clear();
					mOffLineList.clear();
					mListHeadViewLayout.setVisibility(View.GONE);
					mAdapter.setData(mAllList);
					mAdapter.notifyDataSetChanged();
				}
				mListView.onRefreshComplete();
			}
		};

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			// PageHelper is told the page failed, and the full network-error view appears only
			// when the first page failed.
			mPageHelper.pageFail();
			mListView.onRefreshComplete();
			if (mPageHelper.getCurPageIdx() == 1)
				mLoadingView.showNetworkError();
		}
	};

	ObjectHttpResponseHandler<PackageModel> mUnbindDeviceObjectHttpResponseHandler = new ObjectHttpResponseHandler<PackageModel>() {

		@Override
		public void onSuccess(PackageModel bean) {
			closeProgressDialog();
			if (bean.code != 0) {
				showToast(bean.msg);
			} else {
				// If the unbound car was the current one, it is removed from the global list and
				// the selection moves to mSecondCar, or setCar is called with an empty string when
				// there is none.
				if (GlobalData.getCar() != null)
					if (GlobalData.getCar().imei.equals(mSelectCar.imei)) {
						GlobalData.getAllList().remove(mSelectCar);
						if (mSecondCar != null) {
							GlobalData.setCar(mSecondCar);
						} else {
							GlobalData.setCar("");
						}
					}
				showToast(getString(R.string.unbind_successful));
				// Shows the refresh spinner and reloads from the first page so the list drops the
				// unbound car.
				mListView.setRefreshing();
				mPageHelper.reset();
				mPageHelper.nextPage();
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			closeProgressDialog();
		}
	};

	private void setHead() {
		mListHeadViewLayout.setVisibility(View.VISIBLE);
		((RadioButton) mListHeadViewLayout.findViewById(R.id.all)).setText(getString(R.string.all, mAllList.size()));
		((RadioButton) mListHeadViewLayout.findViewById(R.id.online)).setText(getString(R.string.online, mOnLineList.size()));
		((RadioButton) mListHeadViewLayout.findViewById(R.id.offline)).setText(getString(R.string.offline, mOffLineList.size()));
		int vCheckId = mState;
		// RadioGroup only fires on a change, so the checked button is first moved elsewhere and
		// then back to mState. For example, with "all" already checked, "online" is checked first
		// and then "all", and the listener ends with the new all list in the adapter.
		if (mListHeadViewLayout.getCheckedRadioButtonId() > 0) {

			switch (mListHeadViewLayout.getCheckedRadioButtonId()) {
			case R.id.all:
				((RadioButton) mListHeadViewLayout.findViewById(R.id.online)).setChecked(true);
				break;
			default:
				((RadioButton) mListHeadViewLayout.findViewById(R.id.all)).setChecked(true);
				break;
			}
		}
		((RadioButton) mListHeadViewLayout.findViewById(vCheckId)).setChecked(true);

	}

	/**
	 * Delivered on the main thread by EventBus; AddOrEditCar posts TYPE_REF_CAR_LIST after a
	 * successful edit.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {
		switch (pEventBusModel.type) {
		case EventBusModel.TYPE_REF_CAR_LIST:
			mListView.setRefreshing();
			mPageHelper.reset();
			mPageHelper.nextPage();
			break;
		default:
			break;
		}
	}

	@Override
	@OnClick({ R.id.nav_right_btn })
	public void onClick(View pView) {
		switch (pView.getId()) {
		case R.id.ok:
			unbindDevice();
			mDeleteDialog.dismiss();
			break;
		case R.id.nav_right_btn:
			Bundle vB = new Bundle();
			vB.putInt("type", 1);
			startActivity(DeviceOrSIMAdd.class, vB);
			break;
		}
	}

	@Override
	public void onNetworkRetryEvent() {
		mPageHelper.reset();
		mPageHelper.nextPage();
	}

	@Override
	public void onNextPage(int pageIdx, int pageSize) {
		// Requests the user's whole car list; the page index and size are not passed to the
		// request.
		RequestApi.Device.getCarList(this, GlobalData.getUser().id, mGetCarListHandler);
	}
}
