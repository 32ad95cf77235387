/*
 * Lets the user pick a place on a map and send it as a navigation target for the current car. Once
 * the map is ready, it centers on the cached or freshly located device position and searches
 * nearby points. Those results are listed with a current-location entry first. The search button
 * opens SertchNearestActivity, and the place it returns is searched around and listed second.
 * mPosition tracks which list entry the adapter's send button sends, and sends go through
 * RequestApi, throttled to one per five seconds after an accepted send.
 */
package com.fennovel.app.modules.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.PositionUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Gps;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.map.adapter.RemoreNavigationAdapter;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.map.LocationResult;
import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnSearchResultListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.map_remote_navigation_fragment)
public class RemoteNavigationActivity extends BaseActivity implements OnMapReadyCallback, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mListView;
    private RemoreNavigationAdapter mAdapter;// 地址位置适配器
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;// 获取数据提示加载框
    private Map mMap;//地图工具类
    /**
     * Set to each new instance in onCreate, so it refers to the most recently created one.
     */
    public static RemoteNavigationActivity mInstance;
    @ViewInject(R.id.search_btn)
    private Button mSearchBtn;//搜索按钮
    @ViewInject(R.id.location_iv)
    private ImageView mLocationIv;//定位

    /**
     * Time of the last send the server accepted with code 0; it stays 0 until then, so the first
     * click always passes the interval check.
     */
    private long mSendTime;
    /**
     * Minimum gap in milliseconds: 5 * 1000 = 5000, so a send is allowed only when more than five
     * seconds have passed since mSendTime.
     */
    private final long INTERVAL_TIME = 5 * 1000;
    /**
     * Place chosen in SertchNearestActivity, held from onActivityResult until the next non-empty
     * POI result inserts it into the list; null otherwise.
     */
    private LocationResult mLocation;//返回位置对象
    /**
     * 选中项在适配器中的位置
     */
    public int mPosition;

    @Override
    public void initNavigationBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        mMap = new Map();
        // The map is attached to the R.id.map view before the ready callback is registered, and
        // onMapReady then starts the first location and search.
        mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        initView();
        // Result code 12 is reported to the caller unless a later setResult replaces it.
        setResult(12);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mLocationIv.setPadding(0, 0, 0, mLocationIv.getDrawable().getIntrinsicHeight());
        mAdapter = new RemoreNavigationAdapter(this, null);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mLoadingView.setNetworkRetryListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationResult vLocation =(LocationResult) parent.getItemAtPosition(position);
                mMap.animateCamera(new MyCameraUpdate().newLatLng(vLocation.latLng));
                mAdapter.notifyDataSetChanged();
                // Stores the adapter index one below the list position, the same index
                // sendNavigation passes to mAdapter.getItem; e.g. a tap at list position 2 selects
                // adapter item 1.
                mPosition = position-1;
            }
        });
        mAdapter.setmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a send accepted at t = 10000 ms blocks clicks until t passes 15000 ms,
                // while a failed or rejected send leaves mSendTime unchanged so a retry is allowed
                // at once.
                if (System.currentTimeMillis() - mSendTime > INTERVAL_TIME) {
                    sendNavigation();
                } else {
                    showToast(R.string.often);
                }
            }
        });
    }

    /**
     * 定位至当前位置
     */
    private void location() {
        // Zoom is two levels below the map's maximum, and the POI search runs around the same
        // cached position.
        mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(GlobalData.getLatLng(), mMap.getMaxZoomLevel() - 2.0f));
        searchPoi(GlobalData.getLatLng());
    }

    /**
     * 搜索兴趣点
     * @param latLng 坐标点
     */
    private void searchPoi(MyLatLng latLng) {
        // The progress dialog opened here is closed in the search result handler, including when
        // nothing is found.
        showProgressDialog(getString(R.string.searching));
        mMap.searchPoi(latLng, mOnSearchResultListener);
    }

    /**
     * 发送导航.
     */
    private void sendNavigation() {
        showProgressDialog(getString(R.string.operation_sending));
        String imei = GlobalData.getCar().imei;
        String userId = GlobalData.getUser().id;
        // mPosition defaults to 0, the current-location entry that every non-empty search result
        // puts first.
        LocationResult vLocation = mAdapter.getItem(mPosition);
        // The selected point is converted with PositionUtil.bd09_To_Gcj02, and the resulting Gps
        // longitude and latitude are sent in that order, narrowed to float.
        Gps vGps = PositionUtil.bd09_To_Gcj02(vLocation.latLng.latitude, vLocation.latLng.longitude);
        RequestApi.Device.sendNavigation(this, imei, userId, (float)vGps.getWgLon(),(float)vGps.getWgLat(), mSendNavigationObjectHttpResponseHandler);
    }

    // 发送导航的Listener
    private ObjectHttpResponseHandler<PackageModel<String>> mSendNavigationObjectHttpResponseHandler = new ObjectHttpResponseHandler<PackageModel<String>>() {
        @Override
        public void onSuccess(PackageModel<String> stringPackageModel) {
            closeProgressDialog();
            // Code 0 is the only accepted outcome, and only it restarts the five-second throttle.
            if (stringPackageModel.code == 0) {
                mSendTime = System.currentTimeMillis();
                showToast(R.string.command_has_sended);
            } else {
                // 返回错误码
                stringPackageModel.msg = RetCode.getCodeMsg(getApplication(), Integer.parseInt(stringPackageModel.data));
                showToast(stringPackageModel.msg);
            }
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // A transport failure only closes the dialog; no message is shown and the throttle is
            // not started.
            closeProgressDialog();
        }
    };

    /**
     * 地图准备完成回调接口实现
     */
    @Override
    public void onMapReady() {
        // 将地图移动到当前位置
        if (GlobalData.getLatLng() != null) {
            // A cached position is used directly.
            location();
        } else {
            showProgressDialog(getString(R.string.obtaining_location));
            // Otherwise a one-off location request fills GlobalData first; setLatLng must run
            // before the address is attached to it through getLatLng.
            new MyLocation(this, new OnLocationListener() {
                @Override
                public void onLocationResult(MyLatLng latlng, String address) {
                    closeProgressDialog();
                    GlobalData.setLatLng(latlng);
                    GlobalData.getLatLng().address = address;
                    location();
                }
            }).onLocation();
        }
    }

    /**
     * 点击事件
     *
     * @param view 视图
     */
    @OnClick({R.id.nav_back_btn, R.id.nav_right_btn, R.id.back, R.id.search_btn, R.id.ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                // Clearing mLocation means a search that is cancelled leaves no old place to
                // insert into the next POI list.
                mLocation=null;
                // 100 is the request code onActivityResult checks for.
                startActivity(SertchNearestActivity.class, 100);
                break;
            case R.id.back:
                finish();
                break;
            // nav_back_btn, nav_right_btn and ok are bound here but take no action.
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100; SertchNearestActivity sets result code 100 only when a
        // suggestion is tapped.
        if (requestCode == 100 && resultCode == 100) {
            mLocation = new LocationResult();
            String keywords = data.getStringExtra("keywords");
            mSearchBtn.setText(keywords);
            // Missing coordinates default to 0.
            MyLatLng vMyLatLng = new MyLatLng(data.getDoubleExtra("lat", 0),data.getDoubleExtra("lng", 0));
            mLocation.latLng = vMyLatLng;
            mLocation.address = data.getStringExtra("address");
            mLocation.keywords = keywords;
            // The search result handler later inserts mLocation at index 1, behind the
            // current-location entry.
            searchPoi(vMyLatLng);
        }
    }
    /**
     * 网络重试监听接口的实现
     */
    @Override
    public void onNetworkRetryEvent() {
    }

    @Override
    public void onPause() {
        // The map is notified before the activity's own pause and resume, and destroyed before
        // super.onDestroy.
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
        mMap.onDestroy();
        super.onDestroy();
    }

    /**
     * 地址数据
     */
    private OnSearchResultListener mOnSearchResultListener = new OnSearchResultListener() {

        @Override
        public void onSearchResult(final List<LocationResult> pLocations) {
            // Results are posted to mHandler, created with the activity, so the list updates run
            // on that handler's thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    closeProgressDialog();
                    // An empty or null result keeps the previous list and mLocation and shows the
                    // no-result view instead.
                    if (pLocations == null || pLocations.size() == 0) {
                        showToast(R.string.search_empty);
                        mLoadingView.showNoResultData();
                        return;
                    }
                    // A searched place is copied and inserted first, then pushed to index 1 by the
                    // current-location entry below, which is why mPosition becomes 1; e.g. results
                    // [A, B] become [current, searched, A, B].
                    if(mLocation!=null){
                        LocationResult vLocation =new LocationResult();
                        try {
                            AppUtil.copyProperties(mLocation, vLocation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pLocations.add(0, vLocation);
                        mPosition = 1;
                        mMap.animateCamera(new MyCameraUpdate().newLatLng(mLocation.latLng));
                        // Clearing it keeps later POI results from inserting the same place again.
                        mLocation=null;
                    }
                    // The current-location entry is built from GlobalData at this moment and added
                    // last, so it always ends at index 0.
                    LocationResult vLocation =new LocationResult();
                    vLocation.keywords=getString(R.string.current_location);
                    vLocation.address=GlobalData.getLatLng().address;
                    vLocation.latLng=GlobalData.getLatLng();
                    pLocations.add(0, vLocation);
                    mAdapter.setData(pLocations);
                    mAdapter.notifyDataSetChanged();
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    };
    /**
     * Initialized with the activity instance, so it is bound to the thread constructing the
     * activity.
     */
    private Handler mHandler = new Handler();
}
