/*
 * Shows one car's recorded driving segments in a pull-to-refresh list and opens a playback screen
 * for a tapped segment. The activity registers itself with a PageHelper, and each nextPage call
 * leads to onNextPage, which requests either a page of segments or all segments of one chosen day.
 * Both response handlers fill or extend the adapter, then look up place names for start and end
 * points that have no address. The mIsSelectDate flag and mSelectDate string, set from the date
 * dialog or an activity result, decide which request is made.
 */
package com.fennovel.app.modules.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.map.adapter.TrackHistoryAdapter;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.DateSelectDialog;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.map_track_history_activity)
public class TrackHistoryActivity extends BaseActivity implements PageHelper.onPageHelperListener,LoadingView.onNetworkRetryListener{
    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    @ViewInject(R.id.car_no)
    private TextView mCarNo;
    private PageHelper mPageHelper;
    private TrackHistoryAdapter mAdapter;
    private Car mCar;


    /**
     * Day string sent as both start and end of the time-range request, built by the dialog
     * listener with zero-padded month and day.
     */
    private String mSelectDate;
    /**
     * Once set to true by either date path, nothing in this class sets it back to false, so later
     * refreshes stay in one-day mode.
     */
    private boolean mIsSelectDate = false;

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(true);
        getNavigation().setNavTitle(R.string.text_track_history);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(R.string.track_history_right_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting Intent must carry a serialized Car under "car"; onNextPage and the item
        // click read mCar.imei with no null check.
        mCar = (Car) getIntent().getSerializableExtra("car");
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        // initView runs before the first nextPage so that the adapter and listeners exist before
        // any response arrives.
        initView();
        mPageHelper.nextPage();
    }


    public void initView(){
        mAdapter = new TrackHistoryAdapter(this,null);
        mListView.setAdapter(mAdapter);
        // BOTH lets a pull from the top reload and a pull from the bottom fetch the next page;
        // onNextPage narrows this to PULL_FROM_START in one-day mode.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLoadingView.setNetworkRetryListener(this);

        //下拉刷新
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A visible header means the user pulled down, so paging restarts from the first
                // page; otherwise this was a pull-up for more.
                if (refreshView.isHeaderShown()){
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                }else{
                    if (!mPageHelper.hasNextPage()){
                        showToast(R.string.common_not_more_result);
                        // No request is sent in this branch, so the refresh animation must be
                        // ended here or it would keep spinning.
                        mListView.onRefreshComplete();
                    }else{
                        mPageHelper.nextPage();
                    }
                }

            }
        });



        //点击listview的item
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Bundle vB = new Bundle();
                Segment vSegment = (Segment) parent.getItemAtPosition(position);
                // The bundle carries this separate Segment, not the adapter's own item. If
                // copyProperties throws, the stack trace is printed and vCopySegment is still sent
                // as it stands.
                Segment vCopySegment = new Segment();
                try {
                    AppUtil.copyProperties(vSegment,vCopySegment);
                }catch(Exception e){e.printStackTrace();}

                vB.putSerializable("Segment",vCopySegment);
                // The key "car" here holds only the IMEI string, unlike the Car object this
                // activity itself reads under the same key.
                vB.putString("car",mCar.imei);
                startActivity(PlaybackMapActivity.class,vB);

            }
        });




    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // One-day mode sends the same date as start and end. It also switches off pull-from-end,
        // so no further pages are asked for.
        if(mIsSelectDate){
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            RequestApi.Device.segmentByTime(this, mCar.imei,mSelectDate,mSelectDate,mSelectDateGetTrackHandler);
        }else {
            // Page index and size are sent as strings, for example 2 and 10 become "2" and "10".
            RequestApi.Device.segmentPage(this, mCar.imei, pageIdx+"", pageSize+"", mGetTrackHandler);
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retrying after an error always starts again from the first page rather than the page
        // that failed.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }



    /**
     * Handles paged responses. Page 1 replaces the list and later pages append, while a null data
     * field is treated as a server-side message.
     */
    private ObjectHttpResponseHandler<PackageModel<Segments>> mGetTrackHandler = new ObjectHttpResponseHandler<PackageModel<Segments>>() {
        @Override
        public void onSuccess(PackageModel<Segments> listPackageModel) {
            if(listPackageModel.data != null) {
                mCarNo.setVisibility(View.VISIBLE);
                // The label uses the car from GlobalData, not mCar; the IMEI is shown when that
                // car has no plate number.
                if (GlobalData.getCar().plateNum == null) {
                    mCarNo.setText(GlobalData.getCar().imei);
                } else {
                    mCarNo.setText(GlobalData.getCar().plateNum);
                }
                // Only an empty first page switches to the no-result view; an empty later page
                // appends nothing and leaves the list as it is.
                if (mPageHelper.getCurPageIdx() == 1) {
                    if (listPackageModel.data.segment.size() == 0) {
                        mCarNo.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mAdapter.setData(listPackageModel.data.segment);
                        mLoadingView.setVisibility(View.GONE);
                    }

                } else {
                    mAdapter.addData(listPackageModel.data.segment);
                }

                //0-起点获取经纬度;1-起点获取汉字地名;2-结束点获取经纬度;3-结束点获取汉字地名;
                for (final Segment vSegment : listPackageModel.data.segment) {
                    if (vSegment.startAddr == null || vSegment.startAddr.length() == 0) {
                        // Double.parseDouble throws NullPointerException on a null coordinate and
                        // NumberFormatException on non-numeric text, which would abort this loop
                        // and the rest of onSuccess.
                        vSegment.startLatLng = new MyLatLng(Double.parseDouble(vSegment.startLat), Double.parseDouble(vSegment.startLng));
                        // The callback holds the final vSegment and writes the address into that
                        // object, then redraws the list. The object stays in the adapter's list
                        // only until a later setData replaces the list.
                        Map.getAddress(TrackHistoryActivity.this, vSegment.startLatLng, new OnGetAddressCallback() {
                            @Override
                            public void onGetAddress(String s) {
                                vSegment.startAddr = s;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    if (vSegment.endAddr == null || vSegment.endAddr.length() == 0) {
                        vSegment.endLatLng = new MyLatLng(Double.parseDouble(vSegment.endLat), Double.parseDouble(vSegment.endLng));
                        Map.getAddress(TrackHistoryActivity.this, vSegment.endLatLng, new OnGetAddressCallback() {
                            @Override
                            public void onGetAddress(String s) {
                                vSegment.endAddr = s;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
                // Passes this page's segment count back to the page helper before the list is
                // redrawn.
                mPageHelper.pageDone(listPackageModel.data.segment.size());
                mAdapter.notifyDataSetChanged();
            }else {
                mCarNo.setVisibility(View.GONE);
                showToast(listPackageModel.msg);
            }
            // Runs on both the data and the no-data branch so the pull gesture always finishes.
            mListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // The failure is reported to the page helper first. The full-screen network error is
            // shown only when the current page index is 1; deeper pages get just the toast.
            mPageHelper.pageFail();
            mListView.onRefreshComplete();
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.showNetworkError();
            }
            showToast(rsp);

        }
    };



    /**
     * Handles one-day responses with the same steps as mGetTrackHandler. It is kept separate only
     * because onNextPage passes a different handler for the time-range request.
     */
    private ObjectHttpResponseHandler<PackageModel<Segments>> mSelectDateGetTrackHandler = new ObjectHttpResponseHandler<PackageModel<Segments>>() {
        @Override
        public void onSuccess(PackageModel<Segments> segmentsPackageModel) {
            if(segmentsPackageModel.data != null) {
                mCarNo.setVisibility(View.VISIBLE);
                if (GlobalData.getCar().plateNum == null) {
                    mCarNo.setText(GlobalData.getCar().imei);
                } else {
                    mCarNo.setText(GlobalData.getCar().plateNum);
                }
                if (mPageHelper.getCurPageIdx() == 1) {
                    if (segmentsPackageModel.data.segment.size() == 0) {
                        mCarNo.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mAdapter.setData(segmentsPackageModel.data.segment);
                        mLoadingView.setVisibility(View.GONE);
                    }

                } else {
                    mAdapter.addData(segmentsPackageModel.data.segment);
                }

                //0-起点获取经纬度;1-起点获取汉字地名;2-结束点获取经纬度;3-结束点获取汉字地名;
                for (final Segment vSegment : segmentsPackageModel.data.segment) {
                    if (vSegment.startAddr == null || vSegment.startAddr.length() == 0) {
                        vSegment.startLatLng = new MyLatLng(Double.parseDouble(vSegment.startLat), Double.parseDouble(vSegment.startLng));
                        Map.getAddress(TrackHistoryActivity.this, vSegment.startLatLng, new OnGetAddressCallback() {
                            @Override
                            public void onGetAddress(String s) {
                                vSegment.startAddr = s;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    if (vSegment.endAddr == null || vSegment.endAddr.length() == 0) {
                        vSegment.endLatLng = new MyLatLng(Double.parseDouble(vSegment.endLat), Double.parseDouble(vSegment.endLng));
                        Map.getAddress(TrackHistoryActivity.this, vSegment.endLatLng, new OnGetAddressCallback() {
                            @Override
                            public void onGetAddress(String s) {
                                vSegment.endAddr = s;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
                mPageHelper.pageDone(segmentsPackageModel.data.segment.size());
                mAdapter.notifyDataSetChanged();
            }else {
                mCarNo.setVisibility(View.GONE);
                showToast(segmentsPackageModel.msg);
            }
            mListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            mPageHelper.pageFail();
            mListView.onRefreshComplete();
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.showNetworkError();
            }
            showToast(rsp);

        }
    };




    @OnClick({R.id.nav_back_btn,R.id.nav_right_btn})
    public void onClick(View v){
        // The back button closes the screen, and the right button opens a date dialog that
        // switches the list to one-day mode.
        switch (v.getId()){
            case R.id.nav_back_btn:
                finish();
                break;
            case R.id.nav_right_btn:
                final DateSelectDialog vDialog = new DateSelectDialog(this);
                vDialog.setBirthdayListener(new DateSelectDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        vDialog.dismiss();
                        // For example, month "3" and day "7" become "03" and "07", giving a
                        // year-03-07 string.
                        mSelectDate = String.format("%s-%s-%s",year,addZero(month),addZero(day));
                        mIsSelectDate = true;
                        mCarNo.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showLoadingView();
                        // Resetting before nextPage puts the helper back on page 1, so the
                        // response replaces the list instead of appending to it.
                        mPageHelper.reset();
                        mPageHelper.nextPage();
                    }
                });
                vDialog.show();
                break;
        }

    }


    /**
     * Pads a one-digit number string with a leading zero: "5" gives "05", "05" stays "05" and "11"
     * stays "11". Integer.parseInt throws NumberFormatException on non-numeric input.
     */
    public String addZero(String pTime){

        if(Integer.parseInt(pTime)<10){
            if(!pTime.startsWith("0")){return "0"+pTime;}else {return pTime;}
        }else {
            return pTime;
        }

    }


    // Reloads the track list for the date returned by the date picker
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled here. The "wheelDateResult" string is used
        // as given, without the zero padding that the dialog path applies, and then goes through
        // the same reset and reload as a date picked in the dialog.
        if(requestCode == 1 && resultCode == RESULT_OK){
            mSelectDate = (String) data.getExtras().get("wheelDateResult");
            mIsSelectDate = true;
            mCarNo.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }



}
