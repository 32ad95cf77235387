/*
 * Shows the stored car on a map and polls its position every 30 seconds while the activity is
 * resumed. onMapReady and onResume post message 0 to mHandler. Each message calls getLocation,
 * which requests the car's position, and then schedules the next poll. The response handler
 * converts the position, updates mCar and moves the camera. When the position has changed, it asks
 * MyLocation for the phone's fix, and onLocationResult then plans a route from the phone to the
 * car. The isPause flag and removeMessages(0) stop polling on pause and destroy.
 */
package com.fennovel.app.modules.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMyRoutePlanCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @description 车辆定位
 */
@ContentView(R.layout.map_findcar_activity)
public class FindCarMapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, OnGetAddressCallback, OnLocationListener {

    private Car mCar;
    private Map mMap;

    /**
     * 地图的加载view
     */
    public View mMapView;

    private MyLocation myLocation;
    /**
     * Car position at which the phone location was last requested.
     */
    private MyLatLng mLatLng;
    /**
     * Last converted car position; it stays null until the first successful response, which
     * decides the progress dialog and the first zoom.
     */
    private MyLatLng mCarLatLng;
    /**
     * Phone position from the latest valid fix, used as the route start.
     */
    MyLatLng mMobileLatLng;
    private String imei;
    int trackColor;

    /**
     * Set on pause and destroy so a message already being handled does not fetch again.
     */
    boolean isPause;
    /**
     * 1000 * 30 = 30000 ms, the gap between polls.
     */
    int delayed = 1000 * 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCar = GlobalData.getCar();
        //启动地图
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        //加载地图准备回调
        mMap.setOnMapReadyCallback(this);
        //初始化定位附件
        myLocation = new MyLocation(this, this);
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.findcar);
    }

    private void initView() {
        trackColor = activity.getResources().getColor(R.color.track);
    }

    /**
     * 是否是第一次加载
     */
    boolean isFirst;

    /**
     * Ignores responses once the activity is finishing. On code 0 the progress dialog stays open;
     * it is closed later by onLocationResult. Any other code closes it and shows the server
     * message.
     */
    private ObjectHttpResponseHandler<PackageModel<Car>> getLocationObjectHttpResponseHandler = new ObjectHttpResponseHandler<PackageModel<Car>>() {
        @Override
        public void onSuccess(PackageModel<Car> carPackageModel) {
            if (!isFinishing()) {
                if (carPackageModel.code == 0) {
                    mCar.acc = carPackageModel.data.acc;
                    mCar.time = carPackageModel.data.time;
                    // The address is overwritten only when the response has a non-empty one, so
                    // the last known address is kept.
                    if (carPackageModel.data.addres != null && carPackageModel.data.addres.length() > 0) {
                        mCar.addres = carPackageModel.data.addres;
                    }

                    mCar.status = carPackageModel.data.status;
                    mCar.gpsSpeed = carPackageModel.data.gpsSpeed;
                    mCar.direction = carPackageModel.data.direction;
                    // 转换位置
                    MyLatLng vLatLng = new MyLatLng(carPackageModel.data.lat, carPackageModel.data.lng);
                    // Raw GPS coordinates are converted before being stored, and every later
                    // comparison uses the converted values.
                    vLatLng = vLatLng.gpsConversion(vLatLng);
                    mCar.lat = vLatLng.latitude;
                    mCar.lng = vLatLng.longitude;
                    // 判断当前位置是否重复
                    if (mCarLatLng == null || (mCarLatLng.latitude != vLatLng.latitude || mCarLatLng.longitude != vLatLng.longitude)) {
                        isFirst = mCarLatLng == null;
                        mCarLatLng = vLatLng;
                        MyCameraUpdate cameraUpdate = new MyCameraUpdate().zoomTo(4);
                        if (isFirst) {
                            // The first fix zooms to two levels below the map's maximum; later
                            // fixes only recentre with newLatLng.
                            cameraUpdate = cameraUpdate.newLatLngZoom(mCarLatLng, mMap.getMaxZoomLevel() - 2);

                        } else {
                            cameraUpdate = cameraUpdate.newLatLng(mCarLatLng);
                        }
                        //将设备位置显示
                        mMap.moveCamera(cameraUpdate);
                        if (mLatLng == null || (mCarLatLng.latitude != mLatLng.latitude || mCarLatLng.longitude != mLatLng.longitude)) {
                            // Requests the phone's fix, whose result in onLocationResult plans a
                            // route to this new car position.
                            myLocation.onLocation();
                            mLatLng = vLatLng;
                        }

                        if (carPackageModel.data.addres != null && carPackageModel.data.addres.length() != 0) {
                            mCar.addres = carPackageModel.data.addres;
                        }
                    }

                } else {
                    //获取失败
                    closeProgressDialog();
                    showToast(carPackageModel.msg);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // A network failure only closes the dialog; the handler has already scheduled the next
            // poll, so polling goes on.
            closeProgressDialog();
        }
    };

    private void getLocation() {
        // The dialog is shown only before the first fix, so background polls do not interrupt the
        // user.
        if (mCarLatLng == null) {
            showProgressDialog(getString(R.string.obtaining_location));
        }
        imei = mCar.imei;
        RequestApi.User.getLocation(this, GlobalData.getUser().id, imei, getLocationObjectHttpResponseHandler);
    }

    @OnClick(value = {R.id.nav_back_btn, R.id.changeMapType})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back_btn://退回
                doFinish();
                break;

            case R.id.changeMapType: {
                // Switching the map type is ignored until the underlying map exists.
                if (mMap.getMainMap() != null) {
                    MapUtil.changeMapType(mMap, findViewById(R.id.changeMapType));
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        isPause = true;
        // Drops the pending poll so no request fires while the activity is in the background.
        mHandler.removeMessages(0);
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        isPause = false;
        mMap.onResume();
        // Resuming polls at once instead of waiting out the 30 second delay.
        if (mCar != null) {
            sendMessage(mHandler, 0);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        isPause = true;
        mHandler.removeMessages(0);
        // Restores the info-window flag that onMapReady turned off, before the map is destroyed.
        mMap.setIsShowPhone(true);
        mMap.onDestroy();
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        mMap.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    MyBitmapDescriptor record_online;
    MyBitmapDescriptor record_offline;
    MyBitmapDescriptor mobile;

    @Override
    public void onMapReady() {

        record_online = new MyBitmapDescriptor(R.drawable.record_location);
        record_offline = new MyBitmapDescriptor(R.drawable.track_offline);
        mobile = new MyBitmapDescriptor(R.drawable.mobile);
        // Starts polling once the map can show markers; if onResume has also posted, the handler's
        // removeMessages collapses the two into one poll.
        if (mCar != null) {
            sendMessage(mHandler, 0);
        }
        mMap.location(GlobalData.getLatLng());
        //设置是否显示自定义信息对话框
        mMap.setIsShowPhone(false);
        //显示定位
        mMap.myLocation();
    }

    @Override
    public void onGetAddress(String address) {

    }

    @Override
    public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
        closeProgressDialog();
        // A null fix or exactly 0,0 counts as a failed location.
        if (pMyLatLng == null || (pMyLatLng.latitude == 0 && pMyLatLng.longitude == 0)) {
            showToast(R.string.location_fail);
        } else {
            mMobileLatLng = pMyLatLng;
            showProgressDialog(R.string.routeplan);
            // Routes from the phone to the car with the mobile and car-location icons. Success and
            // failure both close the route dialog, and failure also shows a toast.
            mMap.routePlan(mMobileLatLng, mCarLatLng, R.drawable.mobile, R.drawable.record_location, 1, new OnMyRoutePlanCallback() {
                @Override
                public void onSuccess() {
                    mMap.clear();
                    closeProgressDialog();
                }

                @Override
                public void onFailure() {
                    closeProgressDialog();
                    showToast(R.string.routeplan_fail);
                }
            });
        }

    }

    /**
     * Each message fetches once and then reschedules itself. removeMessages(0) runs first, so if
     * onMapReady and onResume both posted, the second queued message is dropped and only one 30
     * second poll stays pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isPause && !isFinishing()) {
                getLocation();
                removeMessages(0);
                sendEmptyMessageDelayed(0, delayed);
            }
        }
    };
}
