/*
 * Plays back a car's recorded route for one trip segment on a map, moving a car marker along a
 * seek bar. onCreate requests the segment's track points by time range. setData then builds, on a
 * worker thread, a dense list of playback positions and a sparser list for the drawn line, and
 * stores their count in MAX. Whichever of setData and onMapReady finishes last posts message 1,
 * which draws the route and enables the controls. After that, the play checkbox drives a message-0
 * tick loop that advances the seek bar, and the seek-bar listener moves the marker and refreshes
 * the hint text.
 */
package com.fennovel.app.modules.map;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.HintDialog;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.map_playtrack)
public class PlaybackMapActivity extends BaseActivity implements OnMapReadyCallback {

    @ViewInject(R.id.play_speed) private ImageButton mPlaySpeed;

    @ViewInject(R.id.playback_sb) private SeekBar mTrackBar;
    @ViewInject(R.id.progress_tv) private TextView mProgressTv;
    @ViewInject(R.id.sum_tv) private TextView mSumTv;
    @ViewInject(R.id.track_hint) private TextView mTrackHint;
    @ViewInject(R.id.play) private CheckBox mPlayCb;

    /**
     * Icons for the start bubble, the moving car and the end bubble; each marker is created once
     * from these.
     */
    private MyBitmapDescriptor mStart = new MyBitmapDescriptor(R.drawable.start_bubble);
    private MyBitmapDescriptor mCar = new MyBitmapDescriptor(R.drawable.marker_car);
    private MyBitmapDescriptor mEnd = new MyBitmapDescriptor(R.drawable.end_bubble);
    private MyMarker mMarkerStart, mMarkerCar, mMarkerEnd;
    private MyPolyline mLineOverlay;

    private Map mMap;
    private Segment mSegment;
    /**
     * mIsplay mirrors the play checkbox and gates the tick loop; mIsMapInit is set in onMapReady
     * and read by setData's worker thread.
     */
    private boolean mIsplay,mIsMapInit;

    /**
     * Progress is 1-based: progress p shows points.get(p - 1), so MIN is the first valid position
     * and MAX equals points.size(). MAX stays 0 until setData finishes, and onMapReady uses that
     * as its "data ready" test.
     */
    private final int MIN = 1;
    private int MAX = 0;

    /**
     * points holds every real track position plus the interpolated positions after it, each tagged
     * with the index of the Track it came from; pointsLine holds only the real positions and feeds
     * the polyline.
     */
    private List<MyLatLng> points = new ArrayList<>();
    private List<MyLatLng> pointsLine = new ArrayList<>();
    /**
     * Speed level 1, 2 or 3, cycled by the play_speed button and squared into the step per tick.
     */
    int speed = 1;
    /**
     * Delay in milliseconds between playback ticks.
     */
    private int mTime = 80;

    List<Track> mTracks;

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.text_playtrack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for the whole playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // The Segment's start and end times bound the track request, and its distance and
        // runTimeSecond feed both hint texts; without this extra, getTrack throws on mSegment.
        mSegment = (Segment)getIntent().getSerializableExtra("Segment");
        getTrack();
        initView();

        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
    }

    private void getTrack(){
        // The progress dialog stays up until message 1 runs or the response handler closes it on
        // an empty or failed result.
        showProgressDialog(getString(R.string.init_data));
        RequestApi.Device.trackByTime(this, GlobalData.getCar().imei,
                mSegment.startTime, mSegment.endTime, mTrackHandler);
    }

    private int mTrackColor;
    private void initView() {
        mTrackColor = activity.getResources().getColor(R.color.track);
        mTrackBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isFinishing()) {
                    return;
                }
                // Progress 0 is pushed back to 1, which re-enters this listener with progress MIN.
                if (progress < MIN){
                    seekBar.setProgress(MIN);
                }else {
                    // At the end, the pending tick is removed and play is unchecked; the checkbox
                    // listener then clears mIsplay, so no tick reschedules.
                    if (progress == MAX) {
                        mHandler.removeMessages(0);
                        mPlayCb.setChecked(false);
                    }
                    // The tagged track index maps an interpolated position back to its source
                    // Track for time, direction and speed.
                    Track vTrack = mTracks.get(points.get(progress-1).getTrackIndex());
                    // The first and last positions show a speed of 0; this overwrites gpsSpeed in
                    // the shared Track object.
                    if (progress == MIN || progress == MAX) {
                        vTrack.gpsSpeed = 0d;
                    }
                    mTrackHint.setText(getString(R.string.track_playback_hint,
                            vTrack.gpsTime, AppUtil.getDirection(vTrack.direction),
                            AppUtil.decimals2(mSegment.distance/1000.0),
                            AppUtil.secToTime(mSegment.runTimeSecond), AppUtil.decimals2(vTrack.gpsSpeed)));
                    update(points.get(progress - 1), vTrack.direction);
                    mProgressTv.setText("" + progress);
                    mSumTv.setText("/" + MAX);

                    // The finish dialog shows the segment's total distance in km and its running
                    // time.
                    if (progress == MAX) {
                        HintDialog vDialog = new HintDialog(PlaybackMapActivity.this).createHint();
                        vDialog.setTitle(R.string.truck_record_play_finish);
                        vDialog.setMsg(getString(R.string.track_dialog_hint,
                                AppUtil.decimals2(mSegment.distance/1000.0), AppUtil.secToTime(mSegment.runTimeSecond)));
                        vDialog.show();
                    }
                }
            }
        });
        // Both controls stay disabled until message 1 runs with data and map ready.
        mPlayCb.setEnabled(false);
        mTrackBar.setEnabled(false);
        mPlayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsplay = isChecked;
                if (isChecked){
                    // When starting from either end, the camera jumps to the first point at two
                    // levels below the map's maximum zoom.
                    if (mTrackBar.getProgress() == MIN || mTrackBar.getProgress() == MAX){
                        mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(points.get(0),
                                mMap.getMaxZoomLevel() - 2));
                        initZoom = mMap.getZoom();
                    }
                    // Pressing play after playback has finished restarts it from the first
                    // position.
                    if (mTrackBar.getProgress() == MAX) {
                        mTrackBar.setProgress(MIN);
                    }
                    sendMessage(mHandler, 0);
                }else {
                    // Removing the queued tick, together with mIsplay now being false, stops the
                    // loop.
                    mHandler.removeMessages(0);
                }
            }
        });
    }

    /**
     * The first call creates the car marker without rotation; later calls move it and rotate it to
     * the track direction. The camera pans only when the position leaves the visible screen and a
     * projection exists.
     */
    public void update(MyLatLng pLatLng, int pAngle) {
        if (mMarkerCar == null){
            MyMarkerOptions ooAStart = new MyMarkerOptions()
                    .position(pLatLng).icon(mCar);
            mMarkerCar = mMap.addMarker(ooAStart);
        }else {
            mMarkerCar.setPosition(pLatLng);
            mMarkerCar.setRotation(pAngle);
        }
        if (mMap.getProjection().mProjection != null) {
            Point vPoint = mMap.getProjection().toScreenLocation(pLatLng);
            if(MapUtil.isOutScreen(vPoint, mMap.mMapView)){
                mMap.animateCamera(new MyCameraUpdate().newLatLng(pLatLng));
            }
        }
    }

    private float initZoom;


    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending ticks and the delayed setup message are dropped so neither touches views after
        // destroy.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        super.onDestroy();
        mMap.onDestroy();
    }

    @Override
    public void onMapReady() {
        mMap.location(GlobalData.getLatLng());
        // If setData has already set MAX, the setup is posted here; otherwise setData posts it
        // after seeing mIsMapInit.
        if (MAX != 0) {
            mTrackBar.setProgress(MIN);
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
        mIsMapInit = true;
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinishing()) {
                switch (msg.what) {
                    case 0:
                        if (mIsplay && !isFinishing()) {
                            // step grows with the square of the speed level
                            // Step per tick is 1, 4 or 9 points for speed 1, 2 or 3; at speed 3
                            // and 80 ms per tick that is about 112 points a second.
                            mTrackBar.setProgress((speed <= MIN ? MIN : speed * speed) + mTrackBar.getProgress());
                            // The tick re-posts itself every mTime ms. SeekBar clamps progress to
                            // its max, so the last step lands exactly on MAX: with MAX 100,
                            // progress 95 and speed 3, 95 + 9 = 104 is clamped to 100, which ends
                            // playback in the listener.
                            sendEmptyMessageDelayed(0, mTime);
                        }
                        break;
                    // One-time setup once both the data and the map exist.
                    case 1:
                        closeProgressDialog();
                        mPlayCb.setEnabled(true);
                        mTrackBar.setEnabled(true);

                        // Gives the bar the range 0..MAX so every position in points can be
                        // reached.
                        mTrackBar.setMax(MAX);

                        MyPolylineOptions ooPolyline = new MyPolylineOptions()
                                .width(8).color(mTrackColor).addAll(pointsLine);
                        // Any earlier polyline is removed before a new one is added, so a repeated
                        // setup does not stack lines.
                        if (mLineOverlay != null){
                            mLineOverlay.remove();
                        }
                        mLineOverlay = mMap.addPolyline(ooPolyline);
                        if (mMap.getProjection().mProjection != null) {
                            mMap.setCenter(points);
                        }

                        MyMarkerOptions ooAStart = new MyMarkerOptions()
                                .position(points.get(0)).icon(mStart);
                        mMarkerStart = mMap.addMarker(ooAStart);

                        MyMarkerOptions ooAEnd = new MyMarkerOptions()
                                .position(points.get(points.size() - 1)).icon(mEnd);
                        mMarkerEnd = mMap.addMarker(ooAEnd);

                        // Checking play here starts playback automatically through the checkbox
                        // listener.
                        mPlayCb.setChecked(true);

                        break;
                }
            }
        }
    };

    private ObjectHttpResponseHandler<PackageModel<List<Track>>> mTrackHandler
            = new ObjectHttpResponseHandler<PackageModel<List<Track>>>() {
        @Override
        public void onSuccess(PackageModel<List<Track>> listPackageModel) {
            // Only code 0 with a non-empty list proceeds; otherwise a toast shows and the controls
            // stay disabled.
            if (listPackageModel.code == 0) {
                if (listPackageModel.data != null && listPackageModel.data.size() > 0) {
                    mTracks = listPackageModel.data;
                    setData();
                } else {
                    showToast(getString(R.string.truck_record_is_null));
                    closeProgressDialog();
                }
            } else {
                showToast(listPackageModel.msg);
                closeProgressDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // On a network failure only the dialog closes, leaving the controls disabled.
            closeProgressDialog();
        }
    };

    /**
     * Runs on a new thread. For each consecutive pair of tracks it adds the first point, then the
     * positions calcContinuityPoint returns between them, all tagged with index i. The last track
     * is added alone. Example: 3 tracks whose two gaps yield 4 and 2 positions give points size 3
     * + 4 + 2 = 9 and pointsLine size 3.
     */
    public void setData(){
        new Thread(new Runnable() {
            @Override public void run() {
                for (int i = 0; i < mTracks.size()-1; i++) {
                    Track vTrack = mTracks.get(i);
                    Track vTrack2 = mTracks.get(i+1);
                    // FYPoint takes longitude as x and latitude as y, hence MyLatLng(f.y, f.x)
                    // below.
                    MoveSpeed.FYPoint start = new MoveSpeed.FYPoint(vTrack.lng, vTrack.lat);
                    MoveSpeed.FYPoint end = new MoveSpeed.FYPoint(vTrack2.lng, vTrack2.lat);
                    MyLatLng vLatLng = new MyLatLng(vTrack.lat, vTrack.lng);
                    // Every stored position goes through gpsConversion before it reaches the map.
                    points.add(vLatLng.gpsConversion(vLatLng).setTrackIndex(i));
                    pointsLine.add(vLatLng.gpsConversion(vLatLng));
                    MoveSpeed.FYPoint[] result = MoveSpeed.calcContinuityPoint(start, end, 5,
                            (float) MoveSpeed.getDistance(vTrack.lat,vTrack.lng,vTrack2.lat,vTrack2.lng));
                    for (MoveSpeed.FYPoint f : result) {
                        vLatLng = new MyLatLng(f.y, f.x);
                        points.add(vLatLng.gpsConversion(vLatLng).setTrackIndex(i));
                    }
                }
                Track vTrack = mTracks.get(mTracks.size()-1);
                MyLatLng vLatLng = new MyLatLng(vTrack.lat, vTrack.lng);
                points.add(vLatLng.gpsConversion(vLatLng).setTrackIndex(mTracks.size()-1));
                pointsLine.add(vLatLng.gpsConversion(vLatLng));
                // MAX is assigned before the mIsMapInit check so that onMapReady, arriving later,
                // sees a non-zero value. A single track yields one position and the toast.
                MAX = points.size();
                if (points.size() < 2) {
                    showToast(getString(R.string.check_more_than_two_point));
                }else if(mIsMapInit){
                    mTrackBar.setProgress(MIN);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }).start();
    }

    /**
     * The speed button cycles 1 → 2 → 3 → 1 and swaps its icon to match. The map type changes only
     * once the underlying map exists.
     */
    @OnClick({R.id.nav_back_btn, R.id.changeMapType, R.id.play_speed})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back_btn:
                finish();
                break;
            case R.id.changeMapType:
                if (mMap.getMainMap() != null) {
                    MapUtil.changeMapType(mMap, findViewById(R.id.changeMapType));
                }
                break;
            case R.id.play_speed:
                switch (speed){
                    case 1:
                        speed = 2;
                        mPlaySpeed.setImageResource(R.drawable.zhong);
                        break;
                    case 2:
                        speed = 3;
                        mPlaySpeed.setImageResource(R.drawable.kuai);
                        break;
                    case 3:speed = 1;
                        mPlaySpeed.setImageResource(R.drawable.man);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
