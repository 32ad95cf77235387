/*
 * Lets the user set a circular geofence on a map, with the radius in meters kept by a seek bar
 * limited to 200 to 5000. Once the map is ready and a car is selected, the car's location and any
 * stored fence are requested. A stored fence moves the camera to its point and applies its radius
 * 500 ms later; a car location places a marker. Each radius change redraws the FenceView overlay
 * in pixels and steps the map zoom until the circle fits the screen. Camera moves re-center the
 * fence on the map target, and the complete button sends the radius and center to the server.
 */
package com.fennovel.app.modules.map;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.Geom;
import com.fennovel.app.entitys.GeomPoint;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.FenceView;
import com.fennovel.app.views.LongClickButton;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraPosition;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnCameraChangeListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The layout and the annotated views are injected through xUtils, and onClick is bound to the
 * annotated ids, so the fields below are set before onCreate's own code runs.
 */
@ContentView(R.layout.map_setfencealert_activity)
public class SetFenceAlertMapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, OnMapLoadedCallback {
    /**
     * The overlay keeps the fence state itself: mCx and mCy are its screen center (0 until first
     * drawn), mRadius is in pixels and mRadiusText is in meters.
     */
    @ViewInject(R.id.fence_view)
    private FenceView mFenceView;

    /**
     * Created in onCreate and used by every callback, so it must exist before any seek bar or
     * camera event.
     */
    private Map mMap;
    private MyBitmapDescriptor mBd;//点标记信息

    /**
     * Bounds of the radius in meters; the seek bar stores the radius minus MIN.
     */
    private final int MIN = 200;
    private final int MAX = 5000;
    /**
     * Null until the first location marker is added; getLocation and the location handler use this
     * to tell the first location request from later ones.
     */
    private MyMarker mMarkerStart;

    @ViewInject(R.id.minus)
    private LongClickButton mMinusBtn;
    @ViewInject(R.id.plus)
    private LongClickButton mPlusBtn;
    @ViewInject(R.id.change)
    private ImageButton mChange;

    /**
     * Last fence loaded from the server; cleared after a save so the next toggle reloads it.
     */
    private Geom mGeom;
    /**
     * Toggle state of the change button: false shows the car location next, true shows the stored
     * fence next.
     */
    private boolean mIsChange;
    @ViewInject(R.id.fend_sb)
    private SeekBar mFenceSizeBar;
    //当前点
    private MyLatLng mCurrentLocationPt;
    /**
     * Geographic center of the fence, taken from the car location, the stored fence point or the
     * camera target; while null, saving is refused and seek bar changes are not drawn.
     */
    private MyLatLng mCurrentPt;
    /**
     * 原始GPS坐标
     */
    private MyLatLng mCurrentGpsPt;

    /**
     * Rechecks the circle size after each zoom step; clearing queued messages first leaves one
     * pending check at a time, so repeated steps continue until zoom stops moving the camera.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(0);
            if (!isFinishing()) {
                // Converts the same meter radius to pixels at the new zoom level and lets zoom
                // decide whether another step is needed.
                zoom(MapUtil.metersToEquatorPixels(mMap, mCurrentPt, mFenceView.mRadiusText));
            }
        }
    };

    /**
     * Applies the stored fence radius after setWeilan moved the camera. A value such as "1500.0"
     * is parsed and truncated to 1500, and an unparsable one falls back to MIN. A value above MAX,
     * such as 6000, gives progress 5800, which the bar clamps to 4800, so the radius becomes 5000
     * m.
     */
    private Handler mSetWeilangHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                setFenceRadius((int) Double.parseDouble(mGeom.radius));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                setFenceRadius(MIN);
            }
            // Redraws explicitly because setProgress with an unchanged value does not call
            // onProgressChanged.
            updateFence(getFenceRadius());
        }
    };

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.map_setfencealert_title);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(R.string.complete);
    }

    /**
     * A missing car only produces a toast here; onMapReady then skips both server requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        initView();
        if (GlobalData.getCar() == null) {
            showToast(getString(R.string.please_select_car));
        }
    }

    private void initView() {
        // 增加按钮
        mPlusBtn.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                // Held plus button: steps 10 m per repeat and stops at MAX, matching the
                // single-click step in onClick.
                int progress = getFenceRadius() + 10;
                if (progress > MAX) {
                    progress = MAX;
                }
                setFenceRadius(progress);
            }
        });

        // 减少按钮
        mMinusBtn.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                // Held minus button: steps 10 m down per repeat and stops at MIN.
                int progress = getFenceRadius() - 10;
                if (progress < MIN) {
                    progress = MIN;
                }
                setFenceRadius(progress);
            }
        });
        mPlusBtn.setOnClickListener(this);
        mMinusBtn.setOnClickListener(this);

        // Progress holds radius minus MIN, so the bar spans 0 to 4800, which is 200 to 5000
        // meters; a 1000 m radius is progress 800.
        mFenceSizeBar.setMax(MAX - MIN);
        mFenceSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before the map, projection and center exist, the new progress is only stored,
                // and it is drawn on the next camera change or explicit update.
                if (!mMap.isNull() && mMap.getProjection().mProjection != null && mCurrentPt != null) {
                    // updateFence returns 0 when nothing was redrawn, and zoom ignores 0.
                    float radius = updateFence(MIN + progress);
                    zoom(radius);
                }
            }
        });

    }

    @Override
    public void onMapReady() {
        mBd = new MyBitmapDescriptor(R.drawable.record_location);
        // Starts at the globally stored location before the server responds.
        mMap.location(GlobalData.getLatLng());
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraChangeListener(new OnCameraChangeListener() {
            @Override
            public void onCameraChange(MyCameraPosition pMyCameraPosition) {
                // Until updateFence has given the overlay a screen center, camera moves are
                // ignored. After that the overlay stays at its screen position while mCurrentPt
                // follows the camera target, so panning moves the fence's geographic center.
                if (0 != mFenceView.mCx) {
                    mCurrentPt = mMap.getTarget();
                    if (mMap.getProjection().mProjection != null && mCurrentPt != null) {
                        updateFence(getFenceRadius());
                    }
                }
            }
        });
        if (GlobalData.getCar() != null) {
            getLocation();
            getGeoZoneInfo();
        }
    }

    /**
     * The dialog is shown only after a marker exists, that is, for requests made from the change
     * button.
     */
    private void getLocation() {
        if (mMarkerStart != null) {
            showProgressDialog(getString(R.string.obtaining_location));
        }
        RequestApi.User.getLocation(this, GlobalData.getUser().id, GlobalData.getCar().imei, getLocationObjectHttpResponseHandler);
    }

    /**
     * 获取地理围栏信息
     */
    private void getGeoZoneInfo() {
        showProgressDialog(getString(R.string.operation_loading));
        RequestApi.Device.getGeoZoneInfo(this, GlobalData.getUser().id, GlobalData.getCar().imei, mGetFenceObjectHttpResponseHandler);
    }

    /**
     * Car location response: GPS coordinates are converted with gpsConversion. The first success
     * only records the point, and initOverlay then creates mMarkerStart. Later successes move the
     * camera to the car and reset the radius to MIN. The marker is always placed at the first
     * recorded point.
     */
    private ObjectHttpResponseHandler<PackageModel<Car>> getLocationObjectHttpResponseHandler = new ObjectHttpResponseHandler<PackageModel<Car>>() {
        @Override
        public void onSuccess(PackageModel<Car> carPackageModel) {
            closeProgressDialog();
            if (carPackageModel.code != 0) {
                showToast(carPackageModel.msg);
            } else {
                mCurrentGpsPt = new MyLatLng(carPackageModel.data.lat, carPackageModel.data.lng);
                mCurrentPt = mCurrentGpsPt.gpsConversion(mCurrentGpsPt);
                if (mMarkerStart == null) {
                    mCurrentLocationPt = new MyLatLng(mCurrentPt.latitude, mCurrentPt.longitude);
                } else {
                    MyCameraUpdate u = new MyCameraUpdate();
                    u.newLatLng(mCurrentPt);
                    mMap.moveCamera(u);
                    setFenceRadius(MIN);
                }
                if (mCurrentLocationPt != null) {
                    initOverlay(mCurrentLocationPt);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }
    };

    /**
     * Fence response: a stored geometry becomes mGeom and is shown. An error code clears the
     * center, so both a missing fence and an error fall through to a car location request.
     */
    private ObjectHttpResponseHandler<PackageModel<GEOBean>> mGetFenceObjectHttpResponseHandler = new ObjectHttpResponseHandler<PackageModel<GEOBean>>() {
        @Override
        public void onSuccess(PackageModel<GEOBean> geoBeanPackageModel) {
            closeProgressDialog();
            if (geoBeanPackageModel.code == 0) {
                if (geoBeanPackageModel.data != null) {
                    if (geoBeanPackageModel.data.geom != null) {
                        mGeom = geoBeanPackageModel.data.geom;
                        setWeilan();
                    }
                }
            } else {
                mCurrentPt = null;
                showToast(geoBeanPackageModel.msg);
            }
            if (mCurrentPt == null) {
                getLocation();
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();

        }
    };

    /**
     * The center sent is mCurrentPt as it stands. For example, a 1200 m radius at 31.2, 121.5 is
     * sent as "1200" and "(31.2,121.5)" with the map type and the "geozone" label.
     */
    private void saveGeoZone() {
        if (mCurrentPt == null) {
            showToast(getString(R.string.none_latlng));
            return;
        }
        mCurrentGpsPt = mCurrentPt;
        if (getFenceRadius() < MIN) {
            showToast(getString(R.string.check_fence_large_range, MIN));
        } else if (getFenceRadius() > MAX) {
            showToast(getString(R.string.check_fence_small_range, MAX));
        } else {
            showProgressDialog("");
            RequestApi.Device.saveGeoZone(this, GlobalData.getUser().id, GlobalData.getCar().imei,
                    Constant.MAP_TYPE, "" + getFenceRadius(), "(" + mCurrentGpsPt.latitude +
                            "," + mCurrentGpsPt.longitude + ")","geozone", mSaveFenceObjectHttpResponseHandler);
        }
    }

    /**
     * After a successful save the toggle returns to its first state with the car icon, and mGeom
     * is cleared so showing the fence reloads it.
     */
    private ObjectHttpResponseHandler<PackageModel> mSaveFenceObjectHttpResponseHandler = new ObjectHttpResponseHandler<PackageModel>() {
        @Override
        public void onSuccess(PackageModel packageModel) {
            closeProgressDialog();
            if (packageModel.code == 0) {
                mGeom = null;
                mIsChange = false;
                if (mChange != null) {
                    mChange.setBackgroundResource(R.drawable.location_car);
                }
                showToast(getString(R.string.save_successful));
            } else {
                showToast(packageModel.msg);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }
    };

    /**
     * Each call adds a new marker and keeps only the latest in mMarkerStart.
     */
    public void initOverlay(MyLatLng llA) {
        MyMarkerOptions ooA = new MyMarkerOptions().position(llA).icon(mBd);
        mMarkerStart = mMap.addMarker(ooA);
    }

    /**
     * Keeps the circle's pixel radius between an eighth and a quarter of the screen width using
     * integer division; at width 1080 the band is 135 to 270. A radius of 300 px zooms out one
     * level and one of 100 px zooms in, each followed by a recheck after 100 ms.
     */
    private void zoom(float vRadius) {
        if (vRadius == 0) {
            return;
        }
        if (vRadius > GlobalData.screenWidth / 4) { //过大，地图级别降低
            MyCameraUpdate zoom = new MyCameraUpdate();
            mMap.moveCamera(zoom.zoomOut());
            sendMessageDelayed(mHandler, 0, 100);
        } else if (vRadius < GlobalData.screenWidth / 8) { //过小，地图级别增加
            MyCameraUpdate zoom = new MyCameraUpdate();
            mMap.moveCamera(zoom.zoomIn());
            sendMessageDelayed(mHandler, 0, 100);
        }
    }

    /**
     * 随地图zoom更新地理围栏大小
     */
    private float updateFence(int radius) {
        //半径像素
        int vPixels = MapUtil.metersToEquatorPixels(mMap, mCurrentPt, radius);
        float vRadius = 0;
        //仅在围栏参数变化时重绘
        if (!(mFenceView.mCx > 0 && mFenceView.mRadiusText == radius && mFenceView.mRadius == vPixels)) {
            // Only the first draw uses this point: the overlay center is set once, from the camera
            // target's screen position, while both coordinates are still 0.
            Point vPoint = mMap.getProjection().toScreenLocation(mMap.getTarget());
            //初始化未定义XY值，重置RECT
            if (mFenceView.mCx == 0 && mFenceView.mCy == 0) {
                mFenceView.mCx = vPoint.x;
                mFenceView.mCy = vPoint.y;
                mFenceView.setXY();
            }
            mFenceView.mRadiusText = radius;
            mFenceView.mRadius = vPixels;//半径像素
            mFenceView.mNameText = " ";
            mFenceView.postInvalidate();
            vRadius = mFenceView.mRadius;
        }
        return vRadius;

    }


    /**
     * Only a fence with at least one point is shown, and its first point becomes the center. The
     * stored coordinates are used without gpsConversion, unlike the car location, and the radius
     * is applied later by mSetWeilangHandler.
     */
    public void setWeilan() {
        if (mGeom.point != null && mGeom.point.size() > 0) {
            if (mCurrentLocationPt != null) {
                initOverlay(mCurrentLocationPt);
            }
            GeomPoint vGeomPoint = mGeom.point.get(0);
            mCurrentGpsPt = new MyLatLng(vGeomPoint.lat, vGeomPoint.lng);
            mCurrentPt = mCurrentGpsPt;
            MyCameraUpdate u = new MyCameraUpdate();
            u.newLatLng(mCurrentPt);
            mMap.moveCamera(u);

            try {
                sendMessageDelayed(mSetWeilangHandler, 0, 500);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                setFenceRadius(MIN);
            }

        }
    }

    /**
     * Meters to progress, so 1000 m becomes 800. A changed value reaches onProgressChanged.
     */
    private void setFenceRadius(int value) {
        mFenceSizeBar.setProgress(value - MIN);
    }

    /**
     * This is the single source of the radius in meters; every reader adds back the MIN offset.
     */
    private int getFenceRadius() {
        return mFenceSizeBar.getProgress() + MIN;
    }

    @Override
    public void onMapLoaded() {
        mMap.onLowMemory();
    }

    @Override
    @OnClick({R.id.nav_back_btn, R.id.nav_right_btn, R.id.change, R.id.changeMapType})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back_btn: // 返回
                finish();
                break;
            case R.id.nav_right_btn: // 完成：保存设置围栏
                saveGeoZone();
                break;
            case R.id.minus:// 缩小按钮
                int minusProgress = getFenceRadius() - 10;
                if (minusProgress < MIN) {
                    minusProgress = MIN;
                }
                setFenceRadius(minusProgress);
                break;
            case R.id.plus:// 增加按钮
                int plusProgress = getFenceRadius() + 10;
                if (plusProgress > MAX) {
                    plusProgress = MAX;
                }
                setFenceRadius(plusProgress);
                break;

            case R.id.change:// 地图标注改变
                // Adds 1 m, for example 500 to 501, so the bar reports a change before the view
                // switches.
                setFenceRadius(getFenceRadius() + 1);
                // From the car state this fetches the location and shows the fence icon; from the
                // fence state it reloads or reuses the stored fence and shows the car icon.
                if (!mIsChange) {
                    getLocation();
                    mChange.setBackgroundResource(R.drawable.location_weilan);
                } else {
                    if (mGeom == null) {
                        getGeoZoneInfo();
                    } else {
                        setWeilan();
                    }
                    mChange.setBackgroundResource(R.drawable.location_car);
                }
                mIsChange = !mIsChange;
                break;
            case R.id.changeMapType:
                // The map type is switched only when the underlying map exists.
                if (mMap.getMainMap() != null) {
                    MapUtil.changeMapType(mMap, findViewById(R.id.changeMapType));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Lifecycle calls are forwarded to the map wrapper, which needs them to pause and resume
        // its view.
        this.mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending zoom checks and the pending fence are cancelled before the map is destroyed so
        // handleMessage never touches a destroyed map.
        mHandler.removeMessages(0);
        mSetWeilangHandler.removeMessages(0);
        this.mMap.onDestroy();
        super.onDestroy();
    }

}
