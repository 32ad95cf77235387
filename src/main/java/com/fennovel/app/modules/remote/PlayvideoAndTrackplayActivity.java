/*
 * Plays a recorded video with VLC while replaying the GPS track stored beside it on a map, moving
 * a car marker in step with playback. onCreate reads the track file into mTracks and starts the
 * map and the player. When the map reports ready, a worker thread turns the fixes into map points
 * plus interpolated sub-points per segment, then posts message 1 so the handler draws the route
 * line. Once playback starts, message 0 ticks once a second: each tick advances the player's
 * mPoint, updates the hint text and the marker, and animates the car across that segment's
 * sub-points. Pausing cancels the ticks, and the map panel is hidden in landscape or when no track
 * data exists.
 */
package com.fennovel.app.modules.remote;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.CustomVLCVideoView;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.videolan.libvlc.IVLCVout;

/**
 * 轨迹回放和视频播放
 */
@ContentView(R.layout.remote_playtrack_and_playvideo_activity)
public class PlayvideoAndTrackplayActivity extends BaseActivity implements OnMapReadyCallback, IVLCVout.Callback, CustomVLCVideoView.ONVLCPlayListener {
    public static final String TAG = "lun";
    @ViewInject(R.id.changeMapType)
    private Button mChangeMap;
    private Map mMap;
    private String mItem;
    /**
     * Fixes parsed from the track file in file order; only getTrackData adds to it, so after
     * onCreate its size is fixed and bounds how many ticks are played.
     */
    private List<Track> mTracks;
    private MyPolyline mLineOverlay;

    private int mTrackColor;
    private MyMarker mMarkerCar;//车
    private MyBitmapDescriptor mCar = new MyBitmapDescriptor(R.drawable.marker_car);
    //视频
    @ViewInject(R.id.cvlc)
    private CustomVLCVideoView mvlc;
    /**
     * Last nonzero frame size reported by onNewLayout; onConfigurationChanged reapplies it, and it
     * stays 0 until the first layout arrives.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private String mFilePath;
    private int mAutoRotate;
    /**
     * Cleared when there is no usable track data, so showMap never brings the map panel back in
     * portrait.
     */
    private boolean mIsShowMap = true;
    @ViewInject(R.id.track_hint)
    private TextView mHint;
    @ViewInject(R.id.rl_map_manager)
    private RelativeLayout mMapManager;

    /**
     * One converted map point per fix, tagged with its index in mTracks; a copy-on-write list
     * because the worker thread in setData appends while the handler reads it on the main thread.
     * With 3 fixes it ends with 3 points tagged 0, 1 and 2.
     */
    private List<MyLatLng> points = new CopyOnWriteArrayList<>();

    /**
     * The same converted points without tags, used only as the vertices of the route polyline.
     */
    private List<MyLatLng> pointsLine = new ArrayList<>();
    /**
     * Maps segment index i to the interpolated points between fix i and fix i+1; the last fix has
     * no entry, since no segment starts there.
     */
    private java.util.Map<Integer, List<MyLatLng>> mPointMaps = new ConcurrentHashMap<>();

    /**
     * Set by onMapReady just before setData runs, so the worker thread can post the draw message.
     */
    private boolean mIsMapInit;

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.sync_Local_media_library);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Auto-rotate is read first and kept in mAutoRotate, so that onDestroy can switch it back
        // off only if it was off before this screen turned it on.
        mAutoRotate = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        if (mAutoRotate == 0) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 1);
        }
        // Path of the video to play; also the base from which getTrackData finds the track file.
        mItem = getIntent().getStringExtra("filepath");

        mTracks = new ArrayList<>();
        mTrackColor = activity.getResources().getColor(R.color.track);
        // Runs before the map exists, so a missing or empty track file hides the map panel and
        // clears mIsShowMap before any drawing is scheduled.
        getTrackData();

        mMap = new Map();
        mMap.getMap(this, findViewById(R.id.track_and_video_map), savedInstanceState);
        // Point building waits for this callback: onMapReady sets mIsMapInit and only then starts
        // setData.
        mMap.setOnMapReadyCallback(this);
        //换图层
        mChangeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the map is ready.
                if (mMap.getMainMap() == null)
                    return;
                MapUtil.changeMapType(mMap,findViewById(R.id.changeMapType));
            }
        });
        mFilePath = mItem;
        mvlc.init(this, mFilePath, this, this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        classLog("onRestoreInstanceState");
        // Android calls this after onCreate and before onResume, so the restored path and position
        // are what onResume hands to the player when the activity is recreated.
        mFilePath = savedInstanceState.getString("filename");
        mvlc.mPosition = savedInstanceState.getLong("position");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        classLog("onSaveInstanceState");
        // Keeps the file path and playback position so a recreated activity can resume where it
        // stopped.
        outState.putString("filename", mFilePath);
        outState.putLong("position", mvlc.mPosition);
        super.onSaveInstanceState(outState);
    }

    //读取轨迹数据
    private void getTrackData() {
        // The track file sits next to the video under the same name, e.g. "/v/clip.mp4" gives
        // "/v/clip.dat".
        String vDatPath = FileUtil.datPath(mItem);
        if (FileUtil.isExist(vDatPath)) {
            try {
                File vFile = new File(vDatPath);
                BufferedReader br = new BufferedReader(new FileReader(vFile));//构造一个BufferedReader类来读取文件
                String s;
                // Each line holds five comma-separated fields in this order: time, longitude,
                // latitude, direction and speed.
                while ((s = br.readLine()) != null) {
                    String[] vResults = s.split(",");
                    Track vTrack = new Track();
                    vTrack.gpsTime = vResults[0];
                    vTrack.lng = Double.parseDouble(vResults[1]);
                    vTrack.lat = Double.parseDouble(vResults[2]);
                    vTrack.direction = Integer.parseInt(vResults[3]);
                    vTrack.gpsSpeed = Double.parseDouble(vResults[4]);
                    mTracks.add(vTrack);
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mMapManager.setVisibility(View.GONE);
            mIsShowMap = false;
        }
        // Also covers a file that exists but yields no fixes, so the map panel is hidden in both
        // cases.
        if (mTracks.size() <= 0) {
            mMapManager.setVisibility(View.GONE);
            mIsShowMap = false;
        }
    }

    private void setData() {
        if (mTracks.size() > 0) {
            // The handler's tick waits for this thread, rescheduling itself until points holds one
            // entry per fix.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Stops one short of the end because each step pairs fix i with fix i+1. With
                    // 3 fixes, i runs 0 and 1, giving segments 0→1 and 1→2; the last fix is added
                    // after the loop.
                    for (int i = 0; i < mTracks.size() - 1; i++) {
                        Track vTrack = mTracks.get(i);
                        Track vTrack2 = mTracks.get(i + 1);

                        MoveSpeed.FYPoint start = new MoveSpeed.FYPoint(vTrack.lng, vTrack.lat);
                        MoveSpeed.FYPoint end = new MoveSpeed.FYPoint(vTrack2.lng, vTrack2.lat);
                        MyLatLng vLatLng1 = new MyLatLng(vTrack.lat, vTrack.lng);
                        points.add(vLatLng1.gpsConversion(vLatLng1).setTrackIndex(i));
                        pointsLine.add(vLatLng1.gpsConversion(vLatLng1));

                        List<MyLatLng> vChildPoints = new ArrayList<>();
                        // The in-between points come from MoveSpeed.calcContinuityPoint, given a
                        // step of 1.0 and the distance between the two fixes; each is converted
                        // and tagged with segment i, like the fix itself.
                        MoveSpeed.FYPoint[] result = MoveSpeed.calcContinuityPoint(start, end, 1.0f, (float) MoveSpeed.getDistance(vTrack.lat, vTrack.lng, vTrack2.lat, vTrack2.lng));
                        for (MoveSpeed.FYPoint f : result) {
                            MyLatLng vLatLng = new MyLatLng(f.y, f.x);
                            vChildPoints.add(vLatLng.gpsConversion(vLatLng).setTrackIndex(i));
                        }
                        mPointMaps.put(i, vChildPoints);
                    }

                    // The final fix starts no segment, so it only gets a point and a line vertex.
                    Track vTrack = mTracks.get(mTracks.size() - 1);
                    MyLatLng vLatLng1 = new MyLatLng(vTrack.lat, vTrack.lng);
                    points.add(vLatLng1.gpsConversion(vLatLng1).setTrackIndex(mTracks.size() - 1));
                    pointsLine.add(vLatLng1.gpsConversion(vLatLng1));

                    // A single fix gives one point, too few for a line, so nothing is drawn.
                    if (points.size() < 2) {
                        showToast(getString(R.string.check_more_than_two_point));
                        return;
                    }

                    if (mIsMapInit) {
                        // Message 1 draws the route on the main thread after a one-second delay.
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }).start();
        }
    }

    /**
     * Animates the marker along one segment's sub-points, spreading them over about one second so
     * it finishes near the next tick; 10 sub-points mean a 100 ms sleep between moves. Callers
     * pass only non-empty lists, so the division never sees zero.
     */
    private void moverCar(final List<MyLatLng> roads, final int pAngle) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < roads.size(); i++) {
                        update(roads.get(i), pAngle);
                        Thread.sleep(1000 / roads.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private void update(MyLatLng pLatLng, int pAngle) {
        // The first call creates the marker at the point without rotation; later calls move it and
        // turn it to pAngle.
        if (mMarkerCar == null) {
            MyMarkerOptions ooAStart = new MyMarkerOptions().position(pLatLng).icon(mCar);
            mMarkerCar = mMap.addMarker(ooAStart);
        } else {
            mMarkerCar.setPosition(pLatLng);
            mMarkerCar.setRotation(pAngle);
        }

        // Only when the map has a projection: the point is turned into screen pixels, and the
        // camera pans to it once it leaves the visible map view.
        if (mMap.getProjection().mProjection != null) {
            Point vPoint = mMap.getProjection().toScreenLocation(pLatLng);
            if (MapUtil.isOutScreen(vPoint, mMap.mMapView)) {
                mMap.animateCamera(new MyCameraUpdate().newLatLng(pLatLng));
            }
        }
    }

    /**
     * 隐藏地图
     */
    private void hideMap() {
        // Landscape gives the screen to the video by hiding both the map panel and the navigation
        // bar.
        mMapManager.setVisibility(View.GONE);
        getNavigation().setVisibility(View.GONE);
    }

    /**
     * 显示地图
     */
    private void showMap() {
        // The map panel returns only if track data was loaded; the navigation bar always returns.
        if (mIsShowMap) {
            mMapManager.setVisibility(View.VISIBLE);
        }
        getNavigation().setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //「横屏」
            hideMap();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //「竖屏」
            showMap();
        }
        // Reapplies the last known video size to the new screen shape; before the first
        // onNewLayout both values are 0.
        mvlc.setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
        mvlc.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
        // Resumes with mFilePath, which onRestoreInstanceState may have reset.
        mvlc.onResume(mFilePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
        mvlc.onDestroy();
        // Turns auto-rotate back off only if onCreate found it off; a setting that was already on
        // is left as it was.
        if (mAutoRotate == 0) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
        }
    }

    @Override
    public void onMapReady() {
        mIsMapInit = true;
        setData();
    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        //尚未获取到视频尺寸时宽高为0，不调整
        if (width * height != 0) {
            mVideoWidth = width;
            mVideoHeight = height;
            mvlc.setSize(mVideoWidth, mVideoHeight);
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {
        // Recreates the player for the same file, passing false to createPlayer, instead of ending
        // playback.
        mvlc.createPlayer(mFilePath, false);
    }

    @Override
    public void openingListener() {
        showProgressDialog(getString(R.string.loading_data));
    }

    @Override
    public void playingListener() {
        closeProgressDialog();
        // Starts the once-a-second track ticks through message 0 each time playback starts or
        // resumes.
        sendMessage(mHandler, 0);
    }

    @Override
    public void pauseListener() {
        // Drops the pending tick so the marker stops while the video is paused; playingListener
        // restarts it.
        mHandler.removeMessages(0);
    }

    @Override
    public void stopListener() {

    }

    @Override
    public void endListener() {
        if (isFinishing())
            return;
        showToast(R.string.playend);
    }

    @Override
    public void encounteredErrorListener() {
        showToast(R.string.VideoView_error_text_unknown);
        // An unknown playback error closes the screen.
        doFinish();
    }

    /**
     * Runs on the main thread's looper. Message 0 is the playback tick; message 1 draws the route
     * line and centres the map on the points.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Returns without rescheduling, so ticks stop until playingListener posts
                    // message 0 again.
                    if (!mvlc.isPlay() || mMap.isNull() || isFinishing()) {
                        return;
                    }
                    // the worker thread is still building the points: wait for it
                    if (points.size() < mTracks.size()) {
                        sendEmptyMessageDelayed(0, 1000);
                        return;
                    }
                    // mvlc.mPoint is the index into points and is advanced before use. With 3
                    // fixes and mPoint at 0, the tick shows fix 1 and moves the car along segment
                    // 1; the tick that raises it to 3 ends the chain.
                    mvlc.mPoint++;
                    if (mvlc.mPoint < mTracks.size()) {
                        // Fix data is looked up through the point's stored track index, so time,
                        // direction and speed match the shown position.
                        Track vTrack = mTracks.get(points.get(mvlc.mPoint).getTrackIndex());
                        mHint.setText(getString(R.string.track_playback_and_video_hint,
                                vTrack.gpsTime, AppUtil.getDirection(vTrack.direction),
                                points.get(mvlc.mPoint).longitude, points.get(mvlc.mPoint).latitude, AppUtil.decimals2(vTrack.gpsSpeed)));
                        update(points.get(mvlc.mPoint), vTrack.direction);
                        // Only indices that start a segment have sub-points; the last fix has
                        // none, so the marker just moves there.
                        if (mPointMaps.get(mvlc.mPoint) != null && mPointMaps.get(mvlc.mPoint).size() > 0) {
                            moverCar(mPointMaps.get(mvlc.mPoint), vTrack.direction);
                        }
                        sendEmptyMessageDelayed(0, 1000);
                    } else {
                        removeMessages(0);
                    }
                    break;
                case 1:
                    MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8).color(mTrackColor).addAll(pointsLine);
                    // Removes any earlier line so the route is never drawn twice.
                    if (mLineOverlay != null) {
                        mLineOverlay.remove();
                    }
                    mLineOverlay = mMap.addPolyline(ooPolyline);

                    if (mMap.getProjection().mProjection != null) {
                        mMap.setCenter(points);
                    }
                    break;
            }
        }
    };
}
