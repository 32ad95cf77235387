/*
 * Lists the default car's geofences and lets the user add, edit or delete them. PageHelper drives
 * loading: nextPage leads to onNextPage, which requests the full fence list for mImei, and a pull
 * from the top resets and reloads it. Tapping a row remembers that fence and opens a bottom menu
 * with request code REVISION. The position returned from that menu picks delete, which confirms in
 * an AlertDialog and then calls deleteGeozone, or edit, which opens SetFenceListMapActivity. The
 * map screen is always started with request code 1, and a RESULT_OK from it reloads the list.
 */
package com.fennovel.app.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.FenceAlert;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.map.SetFenceListMapActivity;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.setting.adapter.FenceAlertAdapter;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.setting_fence_alert_list)
public class FenceListActivity extends BaseActivity implements LoadingView.onNetworkRetryListener, View.OnClickListener, PageHelper.onPageHelperListener{
    FenceAlertAdapter mAlertAdapter;
    PageHelper mPageHelper;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mListView;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    List<FenceAlert> mList = new ArrayList<FenceAlert>();
    private AlertDialog mDeleteDialog;
    String[] mMenuItems;
    private String mImei;
    /**
     * Bundle keys and values passed to the map screen: MANIPULATION carries REVISION or NEWFENCE,
     * and FENCE_ITEM_MODEL carries the fence being edited.
     */
    public static final String FENCE_ITEM_MODEL = "FenceItemModel";
    public static final String FENCE_ID = "fence_id";
    /**
     * REVISION serves both as the request code for the bottom menu and as the manipulation value
     * for editing.
     */
    public static final int REVISION = 2;
    public static final int NEWFENCE = 3;
    public static final String MANIPULATION = "manipulation";

    /**
     * The fence from the last tapped row; delete and edit use it after the menu returns.
     */
    private FenceAlert mFenceAlert;
    private String mGeoName;
    private String mGeoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImei = GlobalData.getDefCarIMEI();
        initView();
        mPageHelper.nextPage();
    }

    private void initView() {
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mMenuItems = Constant.fecneItem;
        // The adapter starts with no data until the first reply fills it.
        mAlertAdapter = new FenceAlertAdapter(this,null);
        mListView.setAdapter(mAlertAdapter);
        // Only pulling from the top refreshes; there is no loading of more rows at the end.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mLoadingView.setNetworkRetryListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFenceAlert = (FenceAlert) parent.getAdapter().getItem(position);
                mGeoName = mFenceAlert.geoname;
                mGeoId = mFenceAlert.id;
                Bundle vB =new Bundle();
                vB.putStringArray("menulist", mMenuItems);
                startActivity(ActivityDialogInBottom.class,vB,REVISION);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a header pull resets the pager and reloads from the start.
                if (refreshView.isHeaderShown()){
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                }
            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.fence_list);
        getNavigation().setShowBackButton(true);
        getNavigation().getRightButton().setText(R.string.add_fence);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	goSetFenceAlertMapActivity(NEWFENCE);
            }
        });
    }

    private ObjectHttpResponseHandler<PackageModel<List<FenceAlert>>> mFenceAlarmListRequest = new ObjectHttpResponseHandler<PackageModel<List<FenceAlert>>>() {
        @Override
        public void onSuccess(PackageModel<List<FenceAlert>> vPackageModel) {
            // A nonzero code leaves the loading view as it is and only ends the refresh. An empty
            // list shows the no-fence message over the list.
            if (vPackageModel.code == 0) {
                mLoadingView.setVisibility(View.GONE);
                if(vPackageModel.data != null) {
                    if(vPackageModel.data.size() > 0) {
                        mList.clear();
                        mList.addAll(vPackageModel.data);
                        mAlertAdapter.setData(mList);
                        mAlertAdapter.notifyDataSetChanged();
                    }else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData(getString(R.string.no_fence));
                    }
                }else {
                    mLoadingView.showNoResultData();
                }
            }
            mListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            mPageHelper.pageFail();
            mListView.onRefreshComplete();
            // The network-error view is shown only when PageHelper's current index is 1 after
            // pageFail; later failures only end the refresh.
            if (mPageHelper.getCurPageIdx() == 1)
                mLoadingView.showNetworkError();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        	// The OK button of the delete dialog deletes mGeoId; the reply goes to
        	// mDeleteGeoRequest.
        	case R.id.ok:
            	RequestApi.setting.deleteGeozone(this, mGeoId,mDeleteGeoRequest);
            	mDeleteDialog.dismiss();
            	break;
        }
    }

    private ObjectHttpResponseHandler<PackageModel<String>> mDeleteGeoRequest = new ObjectHttpResponseHandler<PackageModel<String>>() {
        @Override
        public void onSuccess(PackageModel<String> vPackageModel) {
            if (vPackageModel.code == 0) {
            	showToast(R.string.ftp_delete_success);
                // After a deletion, shows the refresh header and reloads from the first page.
                mListView.setRefreshing();
				mPageHelper.reset();
				mPageHelper.nextPage();
            }else {
            	showToast(R.string.ftp_delete_failure);
			}
        }

        // A failed delete request has no visible effect.
        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {

        }
    };

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // pageIdx and pageSize are not sent, so each call fetches the whole list.
        RequestApi.setting.getFenceAlarmList(this,mImei,mFenceAlarmListRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REVISION && resultCode == RESULT_OK){
            // dialogPosition indexes mMenuItems; the default of -1 would be out of range, so a
            // RESULT_OK reply must carry a position.
            String vItem = mMenuItems[data.getIntExtra("dialogPosition", -1)];
            // Items are matched by their text against localized strings, so Constant.fecneItem
            // must hold those same strings.
            if(vItem.equals(getString(R.string.fence_delete))){
            	mDeleteDialog = new AlertDialog(this).createDialog();
                mDeleteDialog.setMsg(getString(R.string.sure_for_fence_delete, mGeoName));
    			mDeleteDialog.setOkOnClickListener(this);
    			mDeleteDialog.show();
            }
            if (vItem.equals(getString(R.string.fence_revision))) {
				goSetFenceAlertMapActivity(REVISION);
			}
        }else if (requestCode == 1 && resultCode == RESULT_OK){
        	mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }
    
    private void goSetFenceAlertMapActivity(int pManipulation) {
    	Bundle vBundle = new Bundle();
    	vBundle.putInt(MANIPULATION, pManipulation);
    	// For NEWFENCE no fence is attached; for REVISION the last tapped fence is passed along.
    	if (pManipulation != NEWFENCE){
    		vBundle.putSerializable(FENCE_ITEM_MODEL, mFenceAlert);
    	}
    	startActivity(SetFenceListMapActivity.class, vBundle, 1);
    }
}
