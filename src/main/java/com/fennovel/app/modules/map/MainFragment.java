/*
 * Shows the car selected in GlobalData on a map, refreshes its position, and can switch to a live
 * trace that moves a car marker along newly reported track points. mHandler drives both loops.
 * Message 0 calls getLocation and re-queues itself every mTime milliseconds. Message 1 calls
 * getTrack, whose reply is interpolated by addPoints and played over about five seconds by
 * moverCar, which then queues message 1 again. The trace button stops message 0 and calls
 * getLocation, whose reply sees mIsFirstTrace and starts message 1; panorama load callbacks are
 * routed through mPanoramaHandler.
 */
package com.fennovel.app.modules.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.common.NetUtil;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.CarListActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.drag_left_menu.DragLayout;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnInfoWindowClickListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 汽车地图界面
 */
public class MainFragment extends BaseFragment implements OnMapReadyCallback, OnGetAddressCallback, View.OnClickListener, OnPanoramaReadyCallback {
    /**
     * Set in onAttach only when the host is MainActivity; it is the context for the map, the
     * panorama and the trace hint text.
     */
    private MainActivity mainActivity;
    // 当前汽车的位置
    private MyLatLng mCurrentPt;
    // 地图
    private Map mMap;
    /**
     * Map view returned by mMap.getMap; onHiddenChanged toggles its visibility, and its non-null
     * check gates changes to the drag menu's ignored views.
     */
    public View mMapView;
    @ViewInject(R.id.hint)
    private TextView mHintTv;
    /**
     * Drag menu taken from MainActivity in onAttach; the map/panorama container is added to its
     * ignored views while the fragment is shown and removed when it is hidden.
     */
    private DragLayout mDragMenu;
    @ViewInject(R.id.map_and_panorama)
    private LinearLayout mMapAndPanorama;
    /**
     * Tagged "marker"=0 when created in initOverlay; during a trace it carries the mStart icon. It
     * is set to null whenever the map is cleared, so initOverlay or updateTrack creates it again.
     */
    private MyMarker mMarkerStart;//汽车的起始点
    /**
     * Moving car marker used only while tracing, tagged "marker"=2, so the baidu branch of
     * onMarkerClick ignores it.
     */
    private MyMarker mMarkerEnd;//结束点
    /**
     * Created once the trace has two points, then updated in place with setPoints; nulled whenever
     * the map is cleared.
     */
    private MyPolyline mMyPolylineTrack;//轨迹线
    private int mTrackColor;//轨迹线的颜色
    /**
     * Rebuilt on each initOverlay call with exactly two points: the user position and the car.
     */
    private List<MyLatLng> mBoundsPoints;
    /**
     * Pixel height of the record_location bitmap, used to lift the info window above the marker
     * and to recenter the camera on it.
     */
    private int mMarkerHeight;
    @ViewInject(R.id.trace_btn)
    private Button mTraceBtn;
    /**
     * Cleared while tracing, by the close button and by the first bounds fit; onGetAddress opens
     * the window only while this is true.
     */
    private boolean mIsShowWindow = true;//信息窗口的显示
    private Car mCar;
    /**
     * Remembers that panoramas are wanted, so track replies and later address lookups keep the
     * panorama following the car.
     */
    private boolean mGloableIsShowPanorama = false;//全景图片的显示
    /**
     * Polling period in milliseconds for message 0; reset to 30 seconds whenever a trace ends.
     */
    private int mTime = 30 * 1000;
    /**
     * True while a panorama is actually on screen, as opposed to only wanted.
     */
    private boolean mIsShowPanoramaing = false;

    @ViewInject(R.id.changeMapOrPanorama)
    private Button mShowPanorama;
    /**
     * Every interpolated point played during the current trace; it feeds the polyline and is
     * cleared when the trace ends.
     */
    List<MyLatLng> mPoints = new ArrayList<>();

    /**
     * What codes that the three panorama load callbacks post to mPanoramaHandler.
     */
    private static final int PAN_BEGIN = 10;
    private static final int PAN_END = 11;
    private static final int PAN_ERRO = 12;

    //覆盖物的图片
    private MyBitmapDescriptor mRecord_online;//在线
    private MyBitmapDescriptor mRecord_offline;//离线
    private MyBitmapDescriptor mStart;//起始点
    private MyBitmapDescriptor mBitDescar;//车的图片
    /**
     * While true, mHandler drops every message it receives, so both loops stop until a message is
     * sent again after the flag is cleared.
     */
    private boolean mIsPause = false;
    /**
     * Chooses which loop onHiddenChanged restarts, and makes every getLocation reply redraw the
     * map.
     */
    boolean mIsTrace = false;//是否追踪
    /**
     * Set on a car switch so that the next updateTrack adds a new end marker instead of moving the
     * old one.
     */
    boolean mIsChangeCar = false;//切换车辆
    /**
     * Set on a car switch so that the next onHiddenChanged(false) hides the panorama and shows the
     * closed icon.
     */
    boolean mIsChangeCar_for_panorama = false;//切换车辆

    /**
     * Consumed by the first successful getLocation reply after tracing starts, which then queues
     * message 1.
     */
    boolean mIsFirstTrace = false; // 是否开始轨迹追踪
    boolean mIsFirstTraceTime = false;// 是否开始追踪第一次获取到的时间

    @ViewInject(R.id.findcar)
    private Button mFindcarButton;

    /**
     * Set by each redrawing getLocation reply to whether there was no earlier position.
     */
    boolean mIsFirst;// 是否是第一定位


    /**
     * The right navigation button is routed to onClick, which opens the car list with request code
     * 1.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.home));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(R.string.truck_title_right_btn);
        getNavigation().getRightButton().setOnClickListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBoundsPoints = new ArrayList<>();
        mMap = new Map();
        mMapView = mMap.getMap(mainActivity, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        //设置全景图的宽度和高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        // The panorama is given zero height with weight 1, so it shares the vertical space of
        // mMapAndPanorama with the container's other weighted children.
        mMap.getPanorama(mainActivity, params, mMapAndPanorama, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);
        if (mDragMenu != null && mMapView != null) {
            mDragMenu.addIgnoredView(mMapAndPanorama);
        }
        initView();
        // Runs the shown branch once at start: the map resumes, the car is read, and message 0 is
        // queued if the map exists and the car has an IMEI.
        onHiddenChanged(false);

        Calendar vCalendar = Calendar.getInstance();
        // The track query ends one year ahead, so every point reported after startTime falls
        // inside the window.
        vCalendar.add(Calendar.YEAR, 1);
        //轨迹的结束时间
        endTime = Functions.longToDateFormat2(vCalendar.getTimeInMillis());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
            mDragMenu = mainActivity.mDragMenu;
        }
        mIsShowWindow = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mIsPause follows hidden, so mHandler ignores messages while the fragment is hidden.
        mIsPause = hidden;
        // Hiding during a trace ends it completely, so the fragment comes back in plain position
        // mode.
        if (mIsPause && mIsTrace) {
            cancelTrack();
            mMap.myLocation();
        }
        if (!hidden) {
            mMapView.setVisibility(View.VISIBLE);
            mMap.onResume();
            // Set by onActivityResult after a car switch, so a panorama of the previous car does
            // not stay on screen.
            if (mIsChangeCar_for_panorama) {
                mMap.hidePanoramaView();//隐藏全景图
                mShowPanorama.setBackgroundResource(R.drawable.panorama_close);
                mIsChangeCar_for_panorama = false;
            }
            if (mDragMenu != null && mMapView != null) {
                mDragMenu.addIgnoredView(mMapAndPanorama);
            }
            // The car is read again each time the fragment is shown, because the car list may have
            // changed GlobalData.
            mCar = GlobalData.getCar();
            mIsShowWindow = true;
            if (!mMap.isNull()) {
                // With no car selected, the map and the trace points are reset and no polling
                // message is queued.
                if (mCar == null) {
                    if (!mMap.isNull())
                        mMap.clear();
                    mMarkerStart = null;
                    mMarkerEnd = null;
                    mPoints.clear();
                    mCurrentPt = null;
                } else {
                    // In trace mode the track loop resumes with message 1; otherwise position
                    // polling restarts with message 0.
                    if (mCar.imei.length() > 0) {
                        if (mIsTrace) {
                            sendMessage(mHandler, 1);
                        } else {
                            sendMessage(mHandler, 0);
                        }
                    }
                }
            }
        } else {
            mMapView.setVisibility(View.INVISIBLE);
            mMap.onPause();
            if (mDragMenu != null && mMapView != null) {
                mDragMenu.removeIgnoredView(mMapAndPanorama);
            }
            // Both loops are cancelled while hidden; mIsPause also blocks any message that is
            // still delivered.
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
        }
    }

    @Override
    public void onResume() {
        // mIsPause is cleared before message 0 is queued, or mHandler would drop it.
        mIsPause = false;
        mCar = GlobalData.getCar();

        if (mCar == null && !mMap.isNull())
            mMap.clear();
        if (!this.isHidden()) {
            mMap.onResume();
            // While tracing, the track loop is left running and no position poll is started.
            if (!mIsTrace) {
                sendMessage(mHandler, 0);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        mMap.onPause();
        // While tracing, mIsPause stays false and message 1 is not removed, so the track loop
        // keeps requesting and playing points after a pause.
        if (!mIsTrace) {
            mIsPause = true;
            mHandler.removeMessages(0);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mIsPause = true;
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mMap.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        mTrackColor = getActivity().getResources().getColor(R.color.track);
        mTraceBtn = (Button) findViewById(R.id.trace_btn);
        mTraceBtn.setOnClickListener(this);
        // Only the height is read; it becomes mMarkerHeight, the info window offset.
        Bitmap vb = BitmapFactory.decodeResource(getResources(), R.drawable.record_location);
        mMarkerHeight = vb.getHeight();
    }

    @Override
    public void onMapReady() {
        // initOverlay, updateTrack and cancelTrack take their marker icons from these descriptors.
        mRecord_online = new MyBitmapDescriptor(R.drawable.record_location);
        mRecord_offline = new MyBitmapDescriptor(R.drawable.track_offline);
        mStart = new MyBitmapDescriptor(R.drawable.start_bubble);
        mBitDescar = new MyBitmapDescriptor(R.drawable.marker_car);
        MapUtil.location(mMap);
        //个人图标的点击事件的监听
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker pMarker) {

                // Under "baidu" only the position marker, tagged "marker"=0 in initOverlay, opens
                // the car window; under "google" a click on any marker opens it.
                if (Constant.MAP_TYPE.equals("baidu")) {
                    int vType = (int) pMarker.getExtraInfo().get("marker");
                    if (vType == 0) {
                        mIsShowWindow = true;
                        showWindowInfo(pMarker.mMyLatLng);
                    }
                } else if (Constant.MAP_TYPE.equals("google")) {
                    mIsShowWindow = true;
                    showWindowInfo(pMarker.mMyLatLng);

                }
                return false;
            }
        });
    }

    /**
     * Builds the comma-separated command text; for example cmd "GPSTrack", second 2 and time 60
     * give "GPSTrack,2,60".
     */
    private String setCommand(String cmd, int second, long time) {
        return cmd + "," + second + "," + time;
        /*cmd,你要上传的间隔时间，0代表原始上传，持续的时间*/

    }

    private void sendCommand() {
        // Uses the mCmd, mInterTime and mLastTime fields declared with the tracking code, and the
        // IMEI of the car currently in GlobalData.
        String vCommand = setCommand(mCmd, mInterTime, mLastTime);
        RequestApi.Remote.sendCarPass(getActivity(), GlobalData.getCar().imei, vCommand, mGpsHandler);
    }

    private ObjectHttpResponseHandler mGpsHandler = new ObjectHttpResponseHandler<PackageModel<String>>() {
        @Override
        public void onSuccess(PackageModel<String> baseBean) {
            // A "225" reply and a failed request both post message 2 to mHandler after 10 seconds.
            if (baseBean.data.equals("225")) {
                sendMessageDelayed(mHandler, 2, 10000L);
            }

        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            sendMessageDelayed(mHandler, 2, 10000L);
        }
    };

    private ObjectHttpResponseHandler<PackageModel<Car>> getLocationObjectHttpResponseHandler = new ObjectHttpResponseHandler<PackageModel<Car>>() {
        @Override
        public void onSuccess(PackageModel<Car> carPackageModel) {
            // Replies that arrive after the fragment is detached are ignored.
            if (!isDetached()) {
                closeProgressDialog();
                // A non-zero code means there is no usable position: the point is forgotten, the
                // baidu panorama and find-car buttons are hidden, and an active trace is stopped.
                if (carPackageModel.code != 0) {
                    showToast(carPackageModel.msg);
                    mCurrentPt = null;
                    if (Constant.MAP_TYPE.equals("baidu")) {
                        mMap.hidePanoramaView();//隐藏全景图
                        mShowPanorama.setBackgroundResource(R.drawable.panorama_close);
                        mShowPanorama.setVisibility(View.GONE);
                        mFindcarButton.setVisibility(View.GONE);
                    }

                    // Outside tracing the map is cleared here; during a trace, stopTrace below
                    // clears it through cancelTrack.
                    if (!mMap.isNull() && !mIsTrace) {
                        mMap.clear();
                        mMarkerStart = null;
                    }
                    if (mIsTrace) {
                        stopTrace();
                    }
                } else {
                    if (Constant.MAP_TYPE.equals("baidu")) {
                        mShowPanorama.setVisibility(View.VISIBLE);
                        mFindcarButton.setVisibility(View.VISIBLE);
                    }

                    //过滤补传数据
                    if (mCar.time != null && mCar.time.length() > 0 && DateToStringUtils.dateStr2Long(mCar.time) > DateToStringUtils.dateStr2Long(carPackageModel.data.time)) {
                        // Reached when the stored time is later than the reply's time, so an older
                        // fix that was uploaded late never replaces a newer one.
                        log("过滤补传数据");
                    } else {
                        mCar.acc = carPackageModel.data.acc;
                        mCar.time = carPackageModel.data.time;
                        if (carPackageModel.data.addres != null && carPackageModel.data.addres.length() > 0)
                            mCar.addres = carPackageModel.data.addres;
                        mCar.status = carPackageModel.data.status;
                        // An offline car (status 0) shows speed 0 whatever speed the server
                        // reports.
                        mCar.gpsSpeed = mCar.status == 0 ? 0 : carPackageModel.data.gpsSpeed;
                        mCar.direction = carPackageModel.data.direction;
                        mCar.expirationStr = GlobalData.getCar().expirationStr;

                        // The raw position goes through gpsConversion before it is stored or
                        // drawn, and mCurrentPt is compared against the converted value.
                        MyLatLng vLatLng = new MyLatLng(carPackageModel.data.lat, carPackageModel.data.lng);
                        vLatLng = vLatLng.gpsConversion(vLatLng);
                        mCar.lat = vLatLng.latitude;
                        mCar.lng = vLatLng.longitude;
                        //不刷新地图不是追踪或者位置无变化时
                        if (mIsTrace || mCurrentPt == null || mCurrentPt.latitude != vLatLng.latitude || mCurrentPt.longitude != vLatLng.longitude || !mCar.lastTime.equals(carPackageModel.data.lastTime)) {
                            // The map is redrawn only when tracing, on the first fix, when the
                            // converted position moved, or when lastTime changed; an idle car
                            // leaves the map untouched.
                            mCar.lastTime = carPackageModel.data.lastTime;
                            // mIsFirst must be computed before mCurrentPt is overwritten.
                            mIsFirst = mCurrentPt == null;
                            mCurrentPt = vLatLng;
                            MyCameraUpdate zoom = new MyCameraUpdate();
                            // Zooms two levels below the map's maximum, the same level the trace
                            // button uses.
                            zoom = zoom.newLatLngZoom(mCurrentPt, mMap.getMaxZoomLevel() - 2);
                            mMap.moveCamera(zoom);//地图放大比例
                            initOverlay(mCurrentPt);
                            // Outside tracing the user location is shown, and a reply without an
                            // address starts a reverse lookup whose result arrives in
                            // onGetAddress.
                            if (!mIsTrace) {
                                mMap.myLocation();
                                if (carPackageModel.data.addres == null || carPackageModel.data.addres.length() == 0)
                                    Map.getAddress(getActivity(), mCurrentPt, MainFragment.this);
                            }

                            // First reply after the trace button: the location layer is hidden,
                            // the position marker gets the start icon, and message 1 starts the
                            // track loop.
                            if (mIsFirstTrace && mIsTrace) {
                                mIsFirstTrace = false;
                                mMap.hideLocation();
                                if (mMarkerStart != null) {
                                    mMarkerStart.setIcon(mStart);
                                }
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // A failed request resets things like an error code does, except that the map is not
            // cleared outside tracing and no toast is shown.
            closeProgressDialog();
            mCurrentPt = null;
            if (Constant.MAP_TYPE.equals("baidu")) {
                mShowPanorama.setBackgroundResource(R.drawable.panorama_close);
                mMap.hidePanoramaView();//隐藏全景图
                mShowPanorama.setVisibility(View.GONE);
                mFindcarButton.setVisibility(View.GONE);
            }


            if (mIsTrace) {
                stopTrace();
            }
        }
    };

    private void getLocation() {
        // Without a user or a car, no request is sent and the map, the marker and the position are
        // reset.
        if (GlobalData.getUser() != null && GlobalData.getCar() != null) {
            // The progress dialog appears only for the first fix or while tracing; background
            // refreshes do not show it.
            if (mCurrentPt == null || mIsTrace) {
                showProgressDialog(getString(R.string.obtaining_location));
            }
            RequestApi.User.getLocation(getActivity(), GlobalData.getUser().id, GlobalData.getCar().imei, getLocationObjectHttpResponseHandler);
        } else {
            mMap.hidePanoramaView();//隐藏全景图
            mShowPanorama.setBackgroundResource(R.drawable.panorama_close);
            mShowPanorama.setVisibility(View.GONE);
            mFindcarButton.setVisibility(View.GONE);
            if (!mMap.isNull()) {
                mMap.clear();
                mMarkerStart = null;
            }
            mMarkerStart = null;
            mCurrentPt = null;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A paused or detached fragment drops the message without queuing another, so the loop
            // stops until onResume, onHiddenChanged or stopTrace sends one again.
            if (mIsPause || isDetached())
                return;
            switch (msg.what) {
                case 0:
                    getLocation();
                    // Pending 0 messages are removed first, so at most one poll stays scheduled
                    // even when message 0 is sent from several places.
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, mTime);
                    break;
                case 1:
                    // Message 1 only sends the request; the next message 1 is queued by
                    // getTrackHandler, or by moverCar when its playback ends.
                    if (mIsTrace) {
                        getTrack();
                        removeMessages(1);
                    }
                    break;
            }
        }
    };

    /**
     * 初始化覆盖物
     */
    public void initOverlay(MyLatLng llA) {
        // A null point, as after a failed fix, leaves the overlay unchanged.
        if (llA != null) {
            // 加入覆盖物
            MyBitmapDescriptor vBitmapDescriptor = mCar.status == 0 ? mRecord_offline : mRecord_online;
            // Offline cars (status 0) get the offline icon; an existing marker is moved rather
            // than added again.
            if (mMarkerStart != null) {
                // During a trace the marker keeps the start icon set by the getLocation reply and
                // is only moved.
                if (!mIsTrace)
                    mMarkerStart.setIcon(vBitmapDescriptor);
                mMarkerStart.setPosition(llA);
            } else {
                // 构建MarkerOptions用于在地图上添加Marker
                MyMarkerOptions ooA = new MyMarkerOptions().position(llA).icon(vBitmapDescriptor);
                // 在地图上添加Marker，并显示
                mMarkerStart = mMap.addMarker(ooA);
                // Tag 0 marks the position marker that onMarkerClick responds to.
                Bundle vBundle = new Bundle();
                vBundle.putInt("marker", 0);
                mMarkerStart.setExtraInfo(vBundle);

            }

            // just the user position and the car, used to fit both on screen
            mBoundsPoints.clear();
            mBoundsPoints.add(GlobalData.getLatLng());
            mBoundsPoints.add(mCurrentPt);
            // Only on the first arrival under baidu are both points fitted on screen;
            // mIsShowWindow is then cleared, so onGetAddress does not open the window.
            if(mIsFirstComming&& Constant.MAP_TYPE.equals("baidu")){
                MapUtil.setLatLngBounds(mBoundsPoints,mMap);
                mIsShowWindow=false;
            }

        }
    }

    /**************************************
     * 轨迹追踪相关代码
     **************************************/
    //轨迹的开始时间
    private String startTime = "";
    //轨迹的结束时间
    private String endTime = "";
    /**
     * Cleared by onGetAddress after the first address under baidu; until then initOverlay fits the
     * bounds and the panorama opens by itself where one exists.
     */
    private boolean mIsFirstComming = true;

    /**
     * 发包指令
     */
    private String mCmd = "GPSTrack";

    /**
     * 上传时间
     */
    private int mInterTime = 2;
    /**
     * 持续时间
     */
    private long mLastTime = 60;

    // 在地图上显示的轨迹数据
    List<Track> mTracks = new ArrayList<>();

    private ObjectHttpResponseHandler<PackageModel<List<Track>>> getTrackHandler = new ObjectHttpResponseHandler<PackageModel<List<Track>>>() {
        @Override
        public void onSuccess(PackageModel<List<Track>> listPackageModel) {
            // A retry is queued after 5 seconds on every success; moverCar removes it when new
            // points are accepted, so it fires only when nothing new was played.
            mHandler.sendEmptyMessageDelayed(1, 5000);
            if (listPackageModel.code == 0) {
                // New points are accepted when nothing is stored yet, or when the newest reply
                // point is not older than the first stored point and lies at a different position
                // from the last stored point; && binds tighter than ||, so an empty store is
                // enough on its own.
                if (listPackageModel.data != null && listPackageModel.data.size() > 0 && (mTracks.size() <= 0 || DateToStringUtils.dateStr2Long(mTracks.get(0).gpsTime) <= DateToStringUtils.dateStr2Long(listPackageModel.data.get(listPackageModel.data.size() - 1).gpsTime)
                        && (mTracks.get(mTracks.size() - 1).lat != listPackageModel.data.get(listPackageModel.data.size() - 1).lat ||
                        mTracks.get(mTracks.size() - 1).lng != listPackageModel.data.get(listPackageModel.data.size() - 1).lng))) {

                    //需要判断mTracks是否为空
                    if (listPackageModel.data.size() < 2 && mTracks.size() > 0) {
                        // A single new point is joined to the previous last point, so addPoints
                        // has a segment to interpolate; stored [..., P] and reply [Q] become [P,
                        // Q].
                        Track last = mTracks.get(mTracks.size() - 1);
                        mTracks = listPackageModel.data;
                        mTracks.add(0, last);
                    } else {
                        mTracks = listPackageModel.data;
                    }
                    List<MyLatLng> points = addPoints(mTracks);
                    // moverCar gets its own copy, because cancelTrack's mTracks.clear() would
                    // otherwise empty the list that the playback still indexes.
                    List<Track> vTracks = new ArrayList<>();
                    vTracks.addAll(mTracks);
                    moverCar(points, vTracks);

                    // Under baidu, with panoramas wanted, the panorama follows the newest track
                    // point, converted the same way as the drawn points.
                    if (Constant.MAP_TYPE.equals("baidu") && mGloableIsShowPanorama) {
                        Track track = mTracks.get(mTracks.size() - 1);
                        MyLatLng vLatLng = new MyLatLng(track.lat, track.lng);
                        vLatLng = vLatLng.gpsConversion(vLatLng);
                        if (mMap.isHavePanorama(vLatLng)) {
                            mShowPanorama.setBackgroundResource(R.drawable.panorama_open);
                            mMap.showPanoramaView();//显示全景图
                            mMap.showPanorama(vLatLng.latitude, vLatLng.longitude);
                            mIsShowPanoramaing = true;
                        } else {
                            mMap.hidePanoramaView();//隐藏全景图
                            mShowPanorama.setBackgroundResource(R.drawable.panorama_close);
                            mIsShowPanoramaing = false;
                        }

                    }


                }
            } else {
                // An error code only shows the message; the retry queued above keeps the loop
                // going.
                showToast(listPackageModel.msg);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // A failed request retries at once, without the 5-second delay.
            mHandler.sendEmptyMessage(1);
        }
    };

    private void getTrack() {
        // Each request starts at the gpsTime of the newest stored point; with nothing stored it
        // starts from the car's last reported time.
        startTime = mTracks.size() > 0 ? mTracks.get(mTracks.size() - 1).gpsTime : mCar.time;
        RequestApi.Device.trackByTime(getActivity(), GlobalData.getCar().imei, startTime, endTime, getTrackHandler);
    }

    /**
     * 处理轨迹
     */
    private List<MyLatLng> addPoints(List<Track> pTracks) {
        List<MyLatLng> vChildPoints = new ArrayList<>();
        // Each consecutive pair of tracks is converted and interpolated by MoveSpeed, and every
        // point produced is tagged with the index of the pair's first track, so moverCar can read
        // that track's direction, time and speed.
        for (int i = 0; i < pTracks.size() - 1; i++) {
            Track vTrack = pTracks.get(i);
            Track vTrack2 = pTracks.get(i + 1);
            MyLatLng vLatLng1 = new MyLatLng(vTrack.lat, vTrack.lng);
            MyLatLng vLatLng2 = new MyLatLng(vTrack2.lat, vTrack2.lng);
            vLatLng1 = vLatLng1.gpsConversion(vLatLng1);
            vLatLng2 = vLatLng2.gpsConversion(vLatLng2);
            MoveSpeed.FYPoint start = new MoveSpeed.FYPoint(vLatLng1.longitude, vLatLng1.latitude);
            MoveSpeed.FYPoint end = new MoveSpeed.FYPoint(vLatLng2.longitude, vLatLng2.latitude);
            // 轨迹插入点的个数
            MoveSpeed.FYPoint[] result = MoveSpeed.calcContinuityPoint(start, end, 3, (float) MoveSpeed.getDistance(vLatLng1.latitude, vLatLng1.longitude, vLatLng2.latitude, vLatLng2.longitude));
            for (MoveSpeed.FYPoint f : result) {
                // FYPoint holds x as longitude and y as latitude, so they are swapped back here.
                MyLatLng vChildLatLng = new MyLatLng(f.y, f.x);
                vChildPoints.add(vChildLatLng.setTrackIndex(i));
            }

        }
        // The last track has no following segment and is added once with its own index; a
        // one-track list yields only this point. The list is never empty here, because
        // getTrackHandler accepts only non-empty replies.
        Track vTrack = pTracks.get(pTracks.size() - 1);
        MyLatLng vLatLng1 = new MyLatLng(vTrack.lat, vTrack.lng);
        vChildPoints.add(vLatLng1.gpsConversion(vLatLng1).setTrackIndex(pTracks.size() - 1));
        return vChildPoints;
    }

    /**
     * 车辆在地图上的移动
     */
    private void moverCar(final List<MyLatLng> roads, final List<Track> tracks) {


        // Removing message 1 cancels the retry queued by getTrackHandler, so only the playback
        // decides when the next request goes out.
        mHandler.removeMessages(1);
        // Every point of this batch is played within five seconds of this moment.
        final long vStartTime = System.currentTimeMillis();
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message code is the index of the next point to play.
                int i = msg.what;
                if (i < roads.size() && mIsTrace) {
                    // Offline cars show speed 0.
                    double vGpsSpeed = mCar.status == 0 ? 0 : tracks.get(roads.get(i).getTrackIndex()).gpsSpeed;
                    updateTrack(roads.get(i), tracks.get(roads.get(i).getTrackIndex()).direction, tracks.get(roads.get(i).getTrackIndex()).gpsTime, vGpsSpeed);
                    // The time left until the five-second mark is shared evenly among the points
                    // left: with 10 points and no time spent, point 0 waits 5000 / 10 = 500 ms. A
                    // delay that has turned negative is delivered without waiting.
                    sendEmptyMessageDelayed(i + 1, (vStartTime + 5000 - System.currentTimeMillis()) / (roads.size() - i));
                } else {
                    // After the last point, or once tracing has stopped, message 1 is queued at
                    // once; mHandler ignores it if the trace has ended.
                    mHandler.sendEmptyMessage(1);
                }

            }
        }.sendEmptyMessage(0);

    }

    /**
     * Each played point is appended to mPoints and drawn; nothing happens outside tracing.
     */
    public void updateTrack(final MyLatLng pLatLng, final int pAngle, final String pTime, final double pSpeed) {
        if (mIsTrace) {
            // If the map was cleared, the start marker is created again at mCurrentPt.
            if (mMarkerStart == null) {
                //构建MarkerOptions用于在地图上添加Marker
                MyMarkerOptions ooA = new MyMarkerOptions().position(mCurrentPt).icon(mStart);
                //在地图上添加Marker，并显示
                mMarkerStart = mMap.addMarker(ooA);
            }

            mPoints.add(pLatLng);

            // The hint text is set through mHandler.post, so it runs after the current message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHintTv.setText(mainActivity.getString(R.string.track_hint, pTime, MapUtil.getDirection(pAngle), pLatLng.longitude, pLatLng.latitude, pSpeed));
                }
            });
            // A polyline needs two points, so drawing starts with the second played point.
            if (mPoints.size() > 1) {
                if (mMyPolylineTrack == null) {
                    MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8)
                            .color(mTrackColor).addAll(mPoints);
                    mMyPolylineTrack = mMap.addPolyline(ooPolyline);
                } else {
                    mMyPolylineTrack.setPoints(mPoints);
                }
            }
            // After a car switch, mIsChangeCar forces a new end marker and is cleared here.
            if (mMarkerEnd != null && !mIsChangeCar) {
                mMarkerEnd.setPosition(pLatLng);
            } else {
                mIsChangeCar = false;
                //构建MarkerOptions用于在地图上添加Marker
                MyMarkerOptions ooAStart = new MyMarkerOptions().position(pLatLng).icon(mBitDescar);
                //在地图上添加Marker，并显示
                mMarkerEnd = mMap.addMarker(ooAStart);
                Bundle vBundle = new Bundle();
                // Tag 2 keeps this marker out of onMarkerClick's baidu branch, which reacts only
                // to tag 0.
                vBundle.putInt("marker", 2);
                mMarkerEnd.setExtraInfo(vBundle);

            }
            // The car marker turns to the direction of the track point.
            mMarkerEnd.setRotation(pAngle);
            mMap.hideInfoWindow();
            mIsShowWindow = false;

            // Without a projection the screen position cannot be computed, so the camera stays
            // put; otherwise it recenters only when the point leaves the screen.
            if (mMap.getProjection().mProjection != null) {
                Point vPoint = mMap.getProjection().toScreenLocation(pLatLng);
                if (MapUtil.isOutScreen(vPoint, mMap.mMapView)) {
                    mMap.animateCamera(new MyCameraUpdate().newLatLng(pLatLng));
                }
            }
        }
    }


    /** 结束追踪：停止轨迹循环，恢复位置轮询 */
    private void stopTrace() {
        // cancelTrack runs first and clears mIsTrace, which halts a running playback and any
        // pending message 1; message 0 then restarts position polling at once.
        cancelTrack();
        mMap.myLocation();
        mIsShowWindow = true;
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 取消轨迹
     */
    private void cancelTrack() {
        // The position marker goes back to the online or offline icon.
        if (mCar.status == 0) {
            if (mMarkerStart != null)
                mMarkerStart.setIcon(mRecord_offline);
        } else {
            if (mMarkerStart != null)
                mMarkerStart.setIcon(mRecord_online);
        }
        mTraceBtn.setText(R.string.trace);
        mIsTrace = false;
        // Clearing the whole map drops every marker and the polyline, so all three references are
        // nulled and initOverlay redraws the position marker at mCurrentPt.
        if (!mMap.isNull())
            mMap.clear();
        mMarkerStart = null;
        mMarkerEnd = null;
        mMyPolylineTrack = null;
        mPoints.clear();
        mTracks.clear();
        initOverlay(mCurrentPt);
        mTime = 30 * 1000;
        mHintTv.setVisibility(View.GONE);
        mIsShowWindow = true;
    }

    /**
     * The window sits mMarkerHeight pixels above the point, and the camera is shifted to center
     * it. mMarkerStart must not be null here; onGetAddress checks this before calling.
     */
    private void showWindowInfo(final MyLatLng pMyLatLng) {
        View vWindowView = getWindowInfoView();
        mMap.showWindowInfo(pMyLatLng, vWindowView, -mMarkerHeight);
        mMarkerStart.showInfoWindow();
        // Each call replaces the info-window click listener; a click opens CarDetailsActivity
        // without the "car" extra that window_ll passes.
        mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(MyMarker marker) {
                startActivity(CarDetailsActivity.class);
            }
        });

        MapUtil.moveMapWindowCenter(mMap, pMyLatLng, vWindowView, mMarkerHeight);
    }

    public View getWindowInfoView() {
        // A new view is inflated on every call and filled from mCar; with no car, only the close
        // button is wired.
        View vWindowView = getLayout(R.layout.map_home_carinfo_window);
        vWindowView.findViewById(R.id.close).setOnClickListener(this);

        TextView vCarName = (TextView) vWindowView.findViewById(R.id.name);
        TextView vCarInfo = (TextView) vWindowView.findViewById(R.id.info);
        TextView vAddress = (TextView) vWindowView.findViewById(R.id.address);
        if (mCar != null) {
            // An empty plate number falls back to the IMEI.
            vCarName.setText(mCar.plateNum.length() == 0 ? mCar.imei : mCar.plateNum);
            String address = mCar.addres;
            String vStatus;
            // expirationStr is a boolean: false shows the expired status whatever the status is;
            // otherwise status 0 reads offline and any other value online.
            if (mCar.expirationStr) {
                if (mCar.status == 0) {
                    vStatus = getString(R.string.status_offline);
                } else {
                    vStatus = getString(R.string.status_online);
                }
            } else {
                vStatus = getString(R.string.status_expiration);
            }
            // acc 0 is shown as power off and any other value as power on.
            vCarInfo.setText(getString(R.string.car_info, vStatus, mCar.acc == 0 ? getString(R.string.status_power_off) : getString(R.string.status_power_on), mCar.time, mCar.lastTime));
            vAddress.setText(getString(R.string.address) + ":" + address);
            vWindowView.setOnClickListener(this);
        }
        return vWindowView;
    }

    @Override
    public void onGetAddress(String pAddress) {
        // The address is kept on mCar, so the next window built by getWindowInfoView shows it.
        mCar.addres = pAddress;
        // The window opens only outside tracing and when it is not suppressed, as it is after the
        // first bounds fit in initOverlay.
        if (!mIsTrace && mIsShowWindow) {
            if (mMarkerStart != null && mCurrentPt != null) {
                showWindowInfo(mCurrentPt);
            }
        }

        // On the first address the panorama opens by itself if one exists at the car; later ones
        // reopen it only while panoramas are wanted, and hide it where none exists.
        if (Constant.MAP_TYPE.equals("baidu")) {
            //全景
            if (mIsFirstComming && mCar != null && mMap.isHavePanorama(new MyLatLng(mCar.lat, mCar.lng))) {
                mShowPanorama.setBackgroundResource(R.drawable.panorama_open);
                mMap.showPanoramaView();//显示全景图
                mIsShowPanoramaing = true;
                mMap.showPanorama(mCar.lat, mCar.lng);
            } else if (mGloableIsShowPanorama) {
                if (mMap.isHavePanorama(new MyLatLng(mCar.lat, mCar.lng))) {
                    mShowPanorama.setBackgroundResource(R.drawable.panorama_open);
                    mMap.showPanoramaView();//显示全景图
                    mMap.showPanorama(mCar.lat, mCar.lng);
                    mIsShowPanoramaing = true;
                } else {
                    mMap.hidePanoramaView();//隐藏全景图
                    mShowPanorama.setBackgroundResource(R.drawable.panorama_close);
                    mIsShowPanoramaing = false;
                }
            }
            mIsFirstComming = false;
        }
    }

    @OnClick({R.id.nav_right_btn, R.id.changeMapType, R.id.changeMapOrPanorama, R.id.trace_btn, R.id.window_ll, R.id.findcar, R.id.track_btn})

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right_btn:
                // The panorama wish survives the trip to the car list, so it applies to the new
                // car if a panorama was showing.
                mGloableIsShowPanorama = mIsShowPanoramaing || mGloableIsShowPanorama;
                // Request code 1 is matched in onActivityResult.
                startActivity(CarListActivity.class, 1);
                mMap.hideInfoWindow();
                break;
            case R.id.changeMapType:
                if (mMap.getMainMap() != null) {
                    MapUtil.changeMapType(mMap, findViewById(R.id.changeMapType));
                }
                break;
            case R.id.changeMapOrPanorama:

                // The button toggles; closing also clears the remembered wish, so later updates
                // leave the panorama closed.
                if (mIsShowPanoramaing) {
                    mIsShowPanoramaing = false;
                    mGloableIsShowPanorama = false;
                    mShowPanorama.setBackgroundResource(R.drawable.panorama_close);
                    mMap.hidePanoramaView();//隐藏全景图

                } else {

                    // Opening needs a network; outside tracing a new position poll is also queued.
                    if (NetUtil.getNetworkState(getActivity()) != Functions.NETWORN_NONE) {
                        if (!mIsTrace) {
                            sendMessage(mHandler, 0);
                        }
                        mGloableIsShowPanorama = true;
                        if (!mIsTrace)
                            mIsShowWindow = true;


                        MyLatLng vPanoramaLatLng;
                        // While tracing, the panorama uses the newest raw track point; otherwise
                        // it uses the car's stored position.
                        if (mTracks.size() > 0 && mIsTrace) {
                            vPanoramaLatLng = new MyLatLng(mTracks.get(mTracks.size() - 1).lat, mTracks.get(mTracks.size() - 1).lng);
                        } else {
                            vPanoramaLatLng = new MyLatLng(mCar.lat, mCar.lng);
                        }
                        if (mMap.isHavePanorama(vPanoramaLatLng)) {
                            mIsShowPanoramaing = true;
                            mMap.showPanorama(vPanoramaLatLng.latitude, vPanoramaLatLng.longitude);
                            mMap.showPanoramaView();//显示全景图
                            mShowPanorama.setBackgroundResource(R.drawable.panorama_open);
                        } else {
                            showToast(R.string.no_panoramic_image);
                            mIsShowPanoramaing = false;
                        }

                    } else {
                        showToast(R.string.check_no_network);
                    }
                }
                break;
            case R.id.findcar:
                startActivity(FindCarMapActivity.class);
                break;
            case R.id.track_btn:
                if (!mMap.isNull()) {
                    // History needs a car, which is passed as the serializable "car" extra.
                    if (mCar != null) {
                        Bundle vB = new Bundle();
                        vB.putSerializable("car", mCar);
                        startActivity(TrackHistoryActivity.class, vB);
                    } else {
                        showToast(R.string.none_car_position);
                    }
                }
                break;
            case R.id.trace_btn:
                // Tracing needs a known position to center on; mCurrentPt is null after a failed
                // or error reply.
                if (mCurrentPt == null) {
                    showToast(R.string.none_car_position);
                } else {
                    if (!mIsTrace) {
                        // Location polling stops and the map is cleared so the trace is drawn from
                        // scratch. The getLocation reply then starts the track loop through
                        // mIsFirstTrace.
                        mHandler.removeMessages(0);
                        mIsFirstTrace = true;
                        mIsFirstTraceTime = true;
                        mIsTrace = true;
                        mTraceBtn.setText(R.string.cancel_trace);
                        mHintTv.setVisibility(View.VISIBLE);
                        mMap.hideInfoWindow();
                        mIsShowWindow = false;
                        MyCameraUpdate zoom = new MyCameraUpdate();
                        zoom = zoom.newLatLngZoom(mCurrentPt, mMap.getMaxZoomLevel() - 2);
                        mMap.animateCamera(zoom);
                        if (!mMap.isNull()) {
                            mMap.clear();
                            mMarkerStart = null;
                        }
                        getLocation();
                    } else {
                        // A second press ends the trace and restarts position polling.
                        stopTrace();
                    }
                }
                break;
            // The window stays closed until something sets mIsShowWindow again, such as the next
            // onHiddenChanged(false).
            case R.id.close:
                mMap.hideInfoWindow();
                mIsShowWindow = false;
                break;
            case R.id.window_ll:
                Bundle vB = new Bundle();
                vB.putSerializable("car", mCar);
                startActivity(CarDetailsActivity.class, vB);
                break;
        }
    }


    /**
     * 切换车辆成功后地图定位到该车
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a return from the car list (request 1) with result 100, and only when the
        // IMEI differs from the car shown.
        if (requestCode == 1 && resultCode == 100) {
            // mCar still holds the car shown before the switch; it is read from GlobalData only if
            // it was never set.
            if (mCar == null)
                mCar = GlobalData.getCar();
            if (mCar != null && GlobalData.getCar() != null && !mCar.imei.equals(GlobalData.getCar().imei)) {
                mIsShowWindow = true;
                mIsChangeCar = true;

                mIsChangeCar_for_panorama = true;
                // An active trace is taken down field by field without initOverlay, because
                // mCurrentPt is reset for the new car.
                if (mIsTrace) {
                    mTraceBtn.setText(R.string.trace);
                    mHintTv.setVisibility(View.GONE);
                    mIsTrace = false;
                    if (!mMap.isNull())
                        mMap.clear();
                    mMarkerStart = null;
                    mCurrentPt = null;
                    mPoints.clear();
                    startTime = "";
                    mTracks.clear();
                    mMyPolylineTrack = null;
                    mTime = 30 * 1000;
                    mHandler.removeMessages(1);
                }
                if (!mMap.isNull()) {
                    mMap.clear();
                    mMarkerStart = null;
                }
                // The shown branch then reads the new car from GlobalData and queues message 0.
                onHiddenChanged(false);
            }
        }
    }

    @Override
    public void onLoadPanoramaBegin() {
        // The panorama callbacks only post a code; every UI change happens in mPanoramaHandler.
        Message vMsg = new Message();
        vMsg.what = PAN_BEGIN;
        mPanoramaHandler.sendMessage(vMsg);

    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        LogUtils.e("[loadPanorama_Json]: " + s);
        Message vMsg = new Message();
        vMsg.what = PAN_END;
        mPanoramaHandler.sendMessage(vMsg);
    }

    @Override
    public void onLoadPanoramaError(String s) {
        LogUtils.e("[loadPanorama_Erro]: " + s);
        Message vMsg = new Message();
        vMsg.what = PAN_ERRO;
        mPanoramaHandler.sendMessage(vMsg);
    }

    /**
     * 全景图返回的处理
     */
    Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PAN_BEGIN: // 全景开始加载
                    break;
                case PAN_END: // 全景加载完成
                    // A finished load keeps panoramas wanted and closes the progress dialog.
                    mGloableIsShowPanorama = true;
                    closeProgressDialog();
                    break;
                case PAN_ERRO: // 全景加载失败
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    mMap.hidePanoramaView();//隐藏全景图
                    mShowPanorama.setBackgroundResource(R.drawable.panorama_close);
                    // The toast is skipped while the fragment is paused or hidden.
                    if (!mIsPause)
                        showToast(R.string.no_panoramic_image);
                    break;
            }
        }
    };
}
