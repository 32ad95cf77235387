/*
 * Lets the user place a circular fence for the current car on a map, either creating a new one or
 * editing a stored one, and submits it to the server. The fence centre is always the map's camera
 * target: each camera change copies the target into mCurrentPt and redraws the FenceView circle.
 * The radius in meters lives in the SeekBar, and every change there is turned into pixels to
 * redraw the circle and step the zoom. At start the car position is fetched and marked on the map,
 * and in edit mode the stored centre and radius are restored. A keyword search can also move the
 * centre, and the right navigation button sends the centre, name and radius.
 */
package com.fennovel.app.modules.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.CheckForm;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.CarFenceModel;
import com.fennovel.app.entitys.FenceAlert;
import com.fennovel.app.entitys.GeomPoint;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.setting.FenceListActivity;
import com.fennovel.app.modules.setting.adapter.SearchResultAdapter;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.CustomDialog;
import com.fennovel.app.views.FenceView;
import com.fennovel.app.views.LongClickButton;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.map.LocationResult;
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
import com.fennovel.map.listener.OnSearchResultListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * Description:圆形围栏设置界面
 */
@ContentView(R.layout.map_add_fence)
public class SetFenceListMapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, OnMapLoadedCallback {
    private MyLatLng mCurrentPt;// 地图当前中心点,管理围栏位置
    /**
     * Overlay that draws the circle. Its mCx, mCy, mRadius, mRadiusText and mNameText fields are
     * both the drawn state and the source of the name that is sent.
     */
    @ViewInject(R.id.fence_view)
    private FenceView mFenceView;
    @ViewInject(R.id.fend_sb)
    private SeekBar mFenceSizeBar;
    @ViewInject(R.id.ll_fence_seekbar)
    LinearLayout mFenceSeekbarLayout;
    Animation mAnimationIn;
    Animation mAnimationOut;
    @ViewInject(R.id.plus)
    private LongClickButton mPlusBtn;
    @ViewInject(R.id.minus)
    private LongClickButton mMinusBtn;
    @ViewInject(R.id.search_et)
    private EditText mSearchEt;
    @ViewInject(R.id.location_search)
    private View mSearchBar;
    @ViewInject(R.id.search_ll)
    private View mSearchLL;
    @ViewInject(R.id.change)
    private ImageButton mChange;
    @ViewInject(R.id.fence_name)
    private View mTvName;
    @ViewInject(R.id.search_title)
    private TextView mSearchTitle;
    @ViewInject(R.id.search_result)
    private ViewGroup mSearchResult;
    @ViewInject(R.id.list)
    private PullToRefreshListView mListView;
    private SearchResultAdapter mAdapter;
    /**
     * Shake played on the name view when the user tries to save without a name. It is loaded with
     * the application context, so it exists before onCreate runs.
     */
    private Animation mAnim = AnimationUtils.loadAnimation(MainApplication.getInstance(), R.anim.shake);
    /**
     * Radius limits and step, in meters, since these values are passed to metersToEquatorPixels as
     * meters. The radius runs from 200 to 5000 m in 50 m steps.
     */
    private final int MIN = 200;
    private final int MAX = 5000;
    private final int UNIT = 50;
    /**
     * REVISION means editing an existing fence and NEWFENCE creating one. saveFence sends a
     * request only for these two values.
     */
    private int mManipulation = FenceListActivity.NEWFENCE;
    /**
     * Marker icon. It is created in onMapReady, which runs before any initOverlay call can use it.
     */
    private MyBitmapDescriptor mBd;
    private FenceAlert mFenceAlert;
    private String mNewName = "";
    /**
     * Stored fence centre in edit mode. setWeilan reads it, and a successful save sets it to null.
     */
    private GeomPoint mGeomPoint = new GeomPoint();
    /**
     * Point that saveFence sends. It is copied from mCurrentPt just before the request.
     */
    private MyLatLng mCurrentGpsPt;
    /**
     * Car position after gpsConversion. It is set only while no marker exists yet, and the change
     * button moves the camera to it.
     */
    private MyLatLng mCurrentLocationPt;
    private MyMarker mMarkerStart;
    private MyLatLng mFencePt;
    /**
     * Edit-mode toggle for the change button: false means the next tap goes to the car, true means
     * it goes back to the fence.
     */
    private boolean mIsChange;
    private Map mMap;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        MapUtil.location(mMap);
        // The map is usable once its view exists, so it is readied here, before setWeilan centres
        // it on an edited fence.
        onMapReady();
        Bundle bundle = getIntent().getExtras();
        // A missing extra yields 1.
        mManipulation = bundle.getInt(FenceListActivity.MANIPULATION, 1);
        if (mManipulation == FenceListActivity.REVISION) {
            mFenceAlert = (FenceAlert) bundle.getSerializable(FenceListActivity.FENCE_ITEM_MODEL);
            mGeomPoint.lat = mFenceAlert.lat;
            mGeomPoint.lng = mFenceAlert.lng;
            mIsChange = false;
        } else {
            mCurrentPt = GlobalData.getLatLng();
        }
        initNavigationBar();
        initView();
        // mFenceAlert is set only in the REVISION branch, so the stored fence is restored only
        // when editing.
        if (mFenceAlert != null) {
            if (mGeomPoint != null) {
                setWeilan();
            }
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(R.string.complete);
        getNavigation().getRightButton().setOnClickListener(this);
        switch (mManipulation) {
            case FenceListActivity.REVISION:
                getNavigation().setNavTitle(R.string.modify_fence);
                break;
            default:
                getNavigation().setNavTitle(R.string.new_fence);
                break;
        }
    }

    private void hiddenOrShow() {
        switch (mManipulation) {
            case FenceListActivity.REVISION:
                // Editing starts with the stored name on the circle, and that name is sent unless
                // the user renames it.
                mFenceView.mNameText = mFenceAlert.geoname;
                break;
            default:
                break;
        }
    }

    private void initView() {
        hiddenOrShow();
        mAnimationIn = AnimationUtils.loadAnimation(this, R.anim.in);
        mAnimationOut = AnimationUtils.loadAnimation(this, R.anim.out);
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is hidden only once the slide-out has finished, so the animation
                // stays visible.
                mSearchResult.setVisibility(View.GONE);
            }
        });
        setSeekBarListener();
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs on the keyboard action only when there is text. The event is
                // always consumed.
                if (!CheckForm.getInstance().isEmpty(mSearchEt)) {
                    searchKeyword();
                }
                return true;
            }
        });
    }

    private void setSeekBarListener() {
        mPlusBtn.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                // Long press repeats the 50 m step, clamped at MAX; for example 4980 + 50 = 5030
                // becomes 5000, which is progress 4800.
                int progress = getFenceRadius() + UNIT;
                if (progress > MAX) {
                    progress = MAX;
                }
                setFenceRadius(progress);
            }
        });
        mMinusBtn.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                int progress = getFenceRadius() - UNIT;
                if (progress < MIN) {
                    progress = MIN;
                }
                setFenceRadius(progress);
            }
        });
        // Progress 0 is the MIN radius.
        mFenceSizeBar.setMax(MAX - MIN);
        mFenceSizeBar.setProgress(0);// default value
        mFenceSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mMap.getProjection() != null && mCurrentPt != null) {
                    // Progress is turned back into meters, e.g. 800 + 200 = 1000 m. The returned
                    // pixel radius then drives zoom.
                    zoom(updateFence(progress + MIN, mFenceView.mNameText));
                }
            }
        });
    }

    private ObjectHttpResponseHandler<PackageModel<CarFenceModel>> getLocationObjectHttpResponseHandler = new ObjectHttpResponseHandler<PackageModel<CarFenceModel>>() {

        @Override
        public void onSuccess(PackageModel<CarFenceModel> carPackageModel) {
            closeProgressDialog();
            // A nonzero code shows the server message and leaves the map as it is.
            if (carPackageModel.code != 0) {
                showToast(carPackageModel.msg);
            } else {
                mCurrentGpsPt = new MyLatLng(carPackageModel.data.lat, carPackageModel.data.lng);
                // The car position is converted with gpsConversion before it is marked. The stored
                // fence point in setWeilan is used without conversion.
                MyLatLng carPt = mCurrentGpsPt.gpsConversion(mCurrentGpsPt);
                // Edit mode keeps the stored fence centre, once setWeilan has applied it, as the
                // point that is sent.
                if (mManipulation != FenceListActivity.REVISION || mCurrentPt == null) {
                    mCurrentPt = carPt;
                }
                // Only the first response sets the car point, because initOverlay below sets
                // mMarkerStart.
                if (mMarkerStart == null) {
                    mCurrentLocationPt = new MyLatLng(carPt.latitude, carPt.longitude);
                }
                if (mCurrentLocationPt != null) {
                    initOverlay(mCurrentLocationPt);
                    if (mManipulation == FenceListActivity.NEWFENCE) {
                        mMap.location(mCurrentLocationPt);
                    }
                }
                // A new fence starts centred on the car at the minimum radius; setting the radius
                // redraws through the SeekBar listener.
                if (mCurrentPt != null && mManipulation == FenceListActivity.NEWFENCE) {
                    MyCameraUpdate update = new MyCameraUpdate();
                    update.newLatLng(mCurrentPt);
                    mMap.moveCamera(update);
                    setFenceRadius(MIN);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }
    };

    private void getLocation() {
        // The progress dialog appears only when a marker is already on the map. onSuccess and
        // onFailure both close it.
        if (mMarkerStart != null) {
            showProgressDialog(getString(R.string.obtaining_location));
        }
        RequestApi.User.getLocation(SetFenceListMapActivity.this, GlobalData.getUser().id, GlobalData.getCar().imei, getLocationObjectHttpResponseHandler);
    }

    /**
     * Converts meters to SeekBar progress, e.g. 1000 m becomes progress 800. getFenceRadius adds
     * MIN back.
     */
    private void setFenceRadius(int value) {
        mFenceSizeBar.setProgress(value - MIN);
    }

    /**
     * Inverse of setFenceRadius, e.g. progress 800 returns 1000 m.
     */
    private int getFenceRadius() {
        return mFenceSizeBar.getProgress() + MIN;
    }

    /**
     * Restores the edited fence: the radius goes into the SeekBar and the camera moves onto the
     * stored centre.
     */
    public void setWeilan() {
        log("设置围栏");
        // Returns early unless both coordinates are greater than zero, leaving the camera and
        // radius as they are.
        if (mGeomPoint == null || !(mGeomPoint.lng > 0) || !(mGeomPoint.lat > 0)) {
            return;
        }
        if (mCurrentLocationPt != null) {
            initOverlay(mCurrentLocationPt);
        }
        // The stored radius string is parsed and truncated, e.g. "1500.7" gives 1500 m, which is
        // progress 1300. A non-numeric string throws NumberFormatException.
        int meters = (int) Double.parseDouble(mFenceAlert.radius);
        setFenceRadius(meters);
        mCurrentGpsPt = new MyLatLng(mGeomPoint.lat, mGeomPoint.lng);
        mCurrentPt = mCurrentGpsPt;
        MyCameraUpdate update = new MyCameraUpdate();
        update.newLatLng(mCurrentPt);
        mMap.moveCamera(update);
    }

    /**
     * Keeps the drawn circle between an eighth and a quarter of the screen width by changing the
     * zoom one level at a time. With a width of 1080 the band is 135–270 px, using integer
     * division. Each change asks for message 0 about 100 ms later, and mHandler then recomputes
     * the pixel radius at the new zoom and calls zoom again until it fits.
     */
    private void zoom(float radius) {
        // A result of 0 from updateFence, meaning nothing was redrawn or there is no point, stops
        // the zoom steps.
        if (radius == 0) {
            return;
        }
        if (radius > (GlobalData.screenWidth / 4)) {
            MyCameraUpdate zoom = new MyCameraUpdate();
            mMap.moveCamera(zoom.zoomOut());
            sendMessageDelayed(mHandler, 0, 100);
        } else if (radius < (GlobalData.screenWidth / 8)) {
            MyCameraUpdate zoom = new MyCameraUpdate();
            mMap.moveCamera(zoom.zoomIn());
            sendMessageDelayed(mHandler, 0, 100);
        }
    }

    /**
     * Converts the radius in meters to screen pixels at the current centre and writes it, with the
     * name, into FenceView. The return value is the new pixel radius, or 0 when there is no map or
     * centre or when nothing changed.
     */
    private float updateFence(int pRadiusText, String pNameText) {
        float areaRadius = 0;
        if (mMap == null || mCurrentPt == null) {
            return 0;
        }
        int vRadius = MapUtil.metersToEquatorPixels(mMap, mCurrentPt, pRadiusText);
        // If the circle is already placed with the same meters, pixels and name, nothing is
        // redrawn and 0 is returned, so zoom does nothing.
        if (!((mFenceView.mCx > 0) && (mFenceView.mRadiusText == pRadiusText) && (mFenceView.mRadius == vRadius) && mFenceView.mNameText.equals(pNameText))) {
            Point mapCenterPt = mMap.getProjection().toScreenLocation(mMap.getTarget());
            // The circle's screen position is set only once, from the map target's screen point.
            // Later camera moves change the map under it, not the circle.
            if (mFenceView.mCx == 0 && mFenceView.mCy == 0) {
                mFenceView.mCx = mapCenterPt.x;
                mFenceView.mCy = mapCenterPt.y;
                mFenceView.setXY();
            }

            mFenceView.mRadiusText = pRadiusText;
            mFenceView.mNameText = pNameText;
            mFenceView.mRadius = vRadius;
            mFenceView.postInvalidate();
            areaRadius = mFenceView.mRadius;
        }
        return areaRadius;
    }

    @Override
    @OnClick({R.id.change, R.id.nav_back_btn, R.id.nav_right_btn, R.id.plus, R.id.minus, R.id.fence_name, R.id.search_ll, R.id.search_btn,
            R.id.search_result, R.id.location_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_btn:
                finish();
                break;
            case R.id.nav_right_btn:
                // Saving needs a centre and a radius within 200–5000 m; otherwise the no-position
                // toast is shown.
                if ((mCurrentPt != null) && (getFenceRadius() >= MIN) && (getFenceRadius() <= MAX)) {
                    if (mCurrentPt == null) {
                        showToast(getString(R.string.none_latlng));
                        return;
                    }
                    // The point sent is the camera target at the moment of the tap.
                    mCurrentGpsPt = mCurrentPt;
                    // An empty name shakes the name view and blocks saving.
                    if (mFenceView.mNameText.length() == 0) {
                        mTvName.startAnimation(mAnim);
                        showToast(R.string.no_fence_name);
                    } else {
                        showProgressDialog(R.string.submit_fence);
                        saveFence();
                    }
                } else {
                    showToast(R.string.no_position_info);
                }
                break;
            case R.id.minus:
                int progress = getFenceRadius() - UNIT;
                if (progress < MIN) {
                    progress = MIN;
                }
                setFenceRadius(progress);
                break;
            case R.id.plus:
                progress = getFenceRadius() + UNIT;
                if (progress > MAX) {
                    progress = MAX;
                }
                setFenceRadius(progress);
                break;
            case R.id.location_search:
                mSearchLL.setVisibility(View.VISIBLE);
                mSearchBar.setVisibility(View.INVISIBLE);
                mSearchEt.requestFocus();
                mSearchEt.setText("");
                Functions.toggleSoftIMM(this, mSearchEt);
                break;
            case R.id.change:
                // For a new fence this button only centres on the car, if its position is known.
                if (mManipulation == FenceListActivity.NEWFENCE) {
                    if (mCurrentLocationPt != null) {
                        moveCamera(mCurrentLocationPt);
                    } else {
                        showToast(R.string.no_car_position);
                    }
                } else {
                    // In edit mode each tap alternates between the car and the stored fence
                    // centre, and the icon switches to show where the next tap will go.
                    if (!mIsChange) {
                        if (mCurrentLocationPt == null) {
                            showToast(R.string.no_car_position);
                            return;
                        } else {
                            moveCamera(mCurrentLocationPt);
                            mChange.setBackgroundResource(R.drawable.location_weilan);
                        }
                    } else {
                        // The return target is read again from mFenceAlert, not from mGeomPoint.
                        mFencePt = new MyLatLng(mFenceAlert.lat, mFenceAlert.lng);
                        moveCamera(mFencePt);
                        mChange.setBackgroundResource(R.drawable.location_car);
                    }
                    mIsChange = !mIsChange;
                }
                break;
            case R.id.fence_name:
                changeFenceName();
                break;
            case R.id.search_ll:
                mSearchLL.setVisibility(View.GONE);
                mSearchBar.setVisibility(View.VISIBLE);
                Functions.closeIMM(this, mSearchEt);
                break;
            case R.id.search_btn:
                if (!CheckForm.getInstance().isEmpty(mSearchEt)) {
                    searchKeyword();
                }
                break;
            case R.id.search_result:
                closeDialog();
                break;
            default:
                break;
        }
    }

    private void moveCamera(MyLatLng pMyLatLng) {
        MyCameraUpdate update = new MyCameraUpdate();
        update.newLatLng(pMyLatLng);
        mMap.moveCamera(update);
    }

    private void saveFence() {
        if (mManipulation == FenceListActivity.REVISION) {
            // The centre is sent as "(lat,lng)", e.g. "(31.2,121.5)", with the shape "circle" and
            // the radius as a string in meters such as "1000". Editing also passes the fence id.
            RequestApi.setting.editFence(this, "(" + mCurrentGpsPt.latitude + "," + mCurrentGpsPt.longitude + ")", "circle",
                    mFenceView.mNameText, "", GlobalData.getCar().imei, Constant.MAP_TYPE, getFenceRadius() + "", mFenceAlert.id,
                    mSaveChangeFenceResponseHandler);

        } else if (mManipulation == FenceListActivity.NEWFENCE) {
            RequestApi.setting.createNewFence(this, "(" + mCurrentGpsPt.latitude + "," + mCurrentGpsPt.longitude + ")", "circle",
                    mFenceView.mNameText, "", GlobalData.getCar().imei, Constant.MAP_TYPE, getFenceRadius() + "", mSaveFenceResponseHandler);
        }
    }

    /**
     * On code 0 the activity returns RESULT_OK and closes. Any other code keeps the screen open
     * and shows the server message for 3000.
     */
    private ObjectHttpResponseHandler<PackageModel> mSaveFenceResponseHandler = new ObjectHttpResponseHandler<PackageModel>() {

        @Override
        public void onSuccess(PackageModel packageModel) {
            closeProgressDialog();
            if (packageModel.code == 0) {
                mGeomPoint = null;
                showToast(getString(R.string.save_successful));
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(packageModel.msg, 3000);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();

        }
    };
    /**
     * Same handling as mSaveFenceResponseHandler, used for edit requests.
     */
    private ObjectHttpResponseHandler<PackageModel> mSaveChangeFenceResponseHandler = new ObjectHttpResponseHandler<PackageModel>() {

        @Override
        public void onSuccess(PackageModel packageModel) {
            closeProgressDialog();
            if (packageModel.code == 0) {
                mGeomPoint = null;
                showToast(getString(R.string.save_successful));
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(packageModel.msg, 3000);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            closeProgressDialog();
        }
    };

    private void searchKeyword() {
        showProgressDialog("正在搜索...");
        // Message 1 reports no results if the search has not answered within 10 s. A timeout
        // left by an earlier search is dropped first.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 10000);
        // The timeout is removed only when results arrive. With results, the search input closes
        // and the result list slides in.
        mMap.searchSuggest(mSearchEt.getText().toString(), new OnSearchResultListener() {
            @Override
            public void onSearchResult(List<LocationResult> pLocations) {
                closeProgressDialog();
                if (pLocations != null && pLocations.size() != 0) {
                    mHandler.removeMessages(1);
                    log(pLocations.toString());
                    mSearchTitle.setText(getString(R.string.search_result, mSearchEt.getText().toString(), pLocations.size()));
                    mSearchLL.setVisibility(View.GONE);
                    mSearchBar.setVisibility(View.VISIBLE);
                    Functions.closeIMM(SetFenceListMapActivity.this, mSearchEt);
                    // The adapter and its item click listener are created once and reused by later
                    // searches, which only replace the data.
                    if (mAdapter == null) {
                        mAdapter = new SearchResultAdapter(SetFenceListMapActivity.this, getImageLoaderHelper());
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                MyLatLng location = ((LocationResult) parent.getItemAtPosition(position)).latLng;
                                // A picked result becomes the fence centre; the camera is animated
                                // there and the radius is reset to MIN.
                                mCurrentPt = location;
                                MyCameraUpdate zoom = new MyCameraUpdate();
                                zoom = zoom.newLatLng(mCurrentPt);
                                mMap.animateCamera(zoom);
                                setFenceRadius(MIN);
                                closeDialog();
                            }
                        });
                    }
                    try {
                        mAdapter.setData(pLocations);
                        mAdapter.notifyDataSetChanged();
                        showDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(R.string.search_no_result);
                }
            }
        });
    }

    /**
     * The list is the first child of mSearchResult, and only that child is animated.
     */
    private void showDialog() {
        mSearchResult.setVisibility(View.VISIBLE);
        mSearchResult.getChildAt(0).startAnimation(mAnimationIn);
    }

    private void closeDialog() {
        mSearchResult.getChildAt(0).startAnimation(mAnimationOut);
    }

    /**
     * First draw of the circle once the map has loaded, when a centre is already known.
     */
    @Override
    public void onMapLoaded() {
        if (mMap.getProjection() != null && mCurrentPt != null) {
            zoom(updateFence(getFenceRadius(), mFenceView.mNameText));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the search input or result list instead of leaving. It skips super, so the
        // activity stays open. The single | evaluates both visibility checks.
        if (keyCode == KeyEvent.KEYCODE_BACK && (mSearchLL.getVisibility() == View.VISIBLE | mSearchResult.getVisibility() == View.VISIBLE)) {
            mSearchLL.setVisibility(View.GONE);
            mSearchBar.setVisibility(View.VISIBLE);
            closeDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 1 ends with result 2, that result is passed to this activity's caller and
        // the activity closes.
        if (requestCode == 1 && resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending zoom steps are dropped before the map is destroyed, so message 0 cannot reach a
        // destroyed map.
        mHandler.removeMessages(0);
        mMap.onDestroy();
        mMarkerStart = null;
        super.onDestroy();
    }

    /**
     * Message 1 is the search timeout. Any other message is one zoom step: queued duplicates are
     * removed first, so steps do not pile up.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                closeProgressDialog();
                showToast(R.string.search_no_result);
            } else {
                removeMessages(0);
                zoom(MapUtil.metersToEquatorPixels(mMap, mCurrentPt, mFenceView.mRadiusText));
            }
        }
    };

    @Override
    public void onMapReady() {
        mBd = new MyBitmapDescriptor(R.drawable.record_location);
        mMap.location(GlobalData.getLatLng());
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraChangeListener(new OnCameraChangeListener() {
            @Override
            public void onCameraChange(MyCameraPosition pMyCameraPosition) {
                // Only after the circle has a screen position does a camera move take the new
                // target as the centre and redraw the pixel radius for the new zoom. zoom is not
                // called here.
                if (0 != mFenceView.mCx) {
                    mCurrentPt = mMap.getTarget();
                    if (mMap.getProjection().mProjection != null && mCurrentPt != null) {
                        updateFence(getFenceRadius(), mFenceView.mNameText);
                    }
                }
            }
        });
        getLocation();
    }

    /**
     * Adds the car marker and keeps it in mMarkerStart, which getLocation and its handler read to
     * tell whether a marker exists.
     */
    public void initOverlay(MyLatLng latLng) {
        // 创建一个自定义的Marker
        MyMarkerOptions options = new MyMarkerOptions().position(latLng)
                // 设置图标
                .icon(mBd);
        // 在地图上添加Marker，并显示
        mMarkerStart = mMap.addMarker(options);
    }

    private void changeFenceName() {
        // Renaming needs a drawn circle; a pixel radius of 0 means no fence is placed yet.
        if (mFenceView.mRadius == 0) {
            showToast("暂无围栏位置，请使用关键字搜索设置！");
            return;
        }
        mNewName = mFenceView.mNameText;
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(getResources().getString(R.string.modify_name)).setMessage(mNewName)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The new name is read from the dialog's message field, which starts with
                        // the current name.
                        EditText et = (EditText) customBuilder.layout.findViewById(R.id.message);
                        if (!CheckForm.getInstance().isEmpty(et)) {
                            mNewName = et.getText().toString();
                            if (!limitedNumberofWords(mNewName)) {
                                // An accepted name is written into FenceView through updateFence,
                                // which is also where saving reads it.
                                updateFence(getFenceRadius(), mNewName);
                                dialog.dismiss();
                            }
                        }
                    }
                });
        customBuilder.create().show();
    }

    /**
     * Returns true when the name is rejected: after trimming, it is empty or has 12 or more
     * characters. An 11-character name passes, a 12-character one fails. The stored name keeps its
     * surrounding spaces.
     */
    private boolean limitedNumberofWords(String pNewName) {
        if (pNewName.trim().length() == 0) {
            showToast(R.string.fence_name_not_null);
            return true;
        }
        if (pNewName.trim().length() >= 12) {
            showToast(R.string.limit_fence_name_words);
            return true;
        }
        return false;
    }

}
