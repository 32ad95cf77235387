/*
 * Shows data-usage records for the current car's SIM in a pull-to-refresh list. mSim is shared
 * state: it comes from the GlobalData car, or from the SIM entry screen's result when there is
 * none. initData then writes mSim to the label and asks mPageHelper for the first page, and
 * onNextPage sends the query for mSim. mFlowQueryRequest either replaces the rows (page 1) or
 * appends them (later pages). The list is reloaded when the fragment is shown again, when a SIM
 * result returns, on retry, on pull-down, and on a TYPE_REF_FLOW_LIST bus event while visible.
 */
package com.fennovel.app.modules.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.NetUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FlowInfoModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.DeviceOrSIMAdd;
import com.fennovel.app.modules.mall.adapter.FlowQueryAdater;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FlowQueryFragment extends BaseFragment implements View.OnClickListener, PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener {
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mFlowPlan;
    @ViewInject(R.id.recharge)
    TextView mRecharge;
    @ViewInject(R.id.sim_no)
    TextView mSimNo;
    FlowQueryAdater mAdapter;
    PageHelper mPageHelper;
    private MainActivity mMainActivity;
    /**
     * A single RechargeFragment instance is reused for every recharge tap.
     */
    private RechargeFragment mRechargeFragment = new RechargeFragment();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            // Remains null if the host is not MainActivity. The network checks, the request and
            // the recharge push all use it.
            mMainActivity = (MainActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mall_flow_query, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy. That pairing lets onEventMainThread
        // receive refresh events only while the fragment exists.
        EventBus.getDefault().register(this);
        // This must run before initData, which formats mSim into the SIM label.
        initSimNumber();
        // The helper must exist before initView's refresh listener and initData call reset and
        // nextPage on it. This fragment is its listener, and its onNextPage sends the query.
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        initView();
        initData();
    }

    private void initSimNumber() {
        // With no car or no SIM, this opens the SIM entry screen (type 2, request code 100) and
        // leaves mSim at its previous value, initially "". The entered SIM comes back in
        // onActivityResult.
        if (GlobalData.getCar() == null || GlobalData.getCar().sim == null) {
            Bundle vB = new Bundle();
            vB.putInt("type", 2);
            startActivity(DeviceOrSIMAdd.class, vB, 100);
        } else
            mSim = GlobalData.getCar().sim;
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.flow_ctrl);
        // The right button opens the same SIM entry screen with the same request code, so another
        // SIM can be bound at any time.
        getNavigation().getRightButton().setText(R.string.bundle_sim);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle vB = new Bundle();
                vB.putInt("type", 2);
                startActivity(DeviceOrSIMAdd.class, vB, 100);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it restores its title bar, re-reads the SIM and
        // reloads the list.
        if (!hidden) {
            initNavigationBar();
            initSimNumber();
            initData();
        }
    }

    private void initView() {
        mRecharge.setOnClickListener(this);
        mLoadingView.showLoadingView();
        mAdapter = new FlowQueryAdater(getActivity(), null);
        mFlowPlan.setAdapter(mAdapter);
        // Only pulling down from the top refreshes. That restarts at the first page rather than
        // loading more.
        mFlowPlan.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mFlowPlan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                }
            }
        });
    }

    private void initData() {

        mSimNo.setText(String.format(getResources().getString(R.string.sim_no), mSim));

        // The toast appears only when both checks report no network. Otherwise the first page is
        // requested.
        if (!NetUtil.isNetworkAvailable(mMainActivity) && NetUtil.getNetworkState(mMainActivity) == Functions.NETWORN_NONE) {
            showToast(getString(R.string.check_no_network));
        } else {

            // Each showing starts again at the first page, which replaces the rows.
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                mRechargeFragment.isRoot = false;
                // With isRoot false, the recharge screen gets a back button that pops it.
                mMainActivity.pushFragment(mRechargeFragment);
                break;
            default:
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
        // The query is keyed only by mSim. Every reply goes to the shared mFlowQueryRequest
        // handler.
        RequestApi.Mall.getFlowQuery(mMainActivity, mSim, mFlowQueryRequest);
    }

    private ObjectHttpResponseHandler<PackageModel<List<FlowInfoModel>>> mFlowQueryRequest = new ObjectHttpResponseHandler<PackageModel<List<FlowInfoModel>>>() {
        @Override
        public void onSuccess(PackageModel<List<FlowInfoModel>> listPackageModel) {
            // A code of 0 is success. Any other code only toasts the server's msg, but the refresh
            // indicator is still stopped below.
            if (listPackageModel.code == 0) {
                if (listPackageModel.data != null) {
                    // Page 1 replaces the rows, or shows the no-result view when the list is
                    // empty. Later pages append: a first page of 3 rows and then a second of 2
                    // leaves 5 rows.
                    if (mPageHelper.getCurPageIdx() == 1) {
                        if (listPackageModel.data.size() == 0) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showNoResultData();
                        } else {
                            mAdapter.setData(listPackageModel.data);
                            mLoadingView.setVisibility(View.GONE);
                        }
                    } else mAdapter.addData(listPackageModel.data);
                    // Reports the row count just received so the page helper can track paging.
                    mPageHelper.pageDone(listPackageModel.data.size());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A success code with null data shows the no_data message instead of the list.
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData(getString(R.string.no_data));
                }
            } else showToast(listPackageModel.msg);
            mFlowPlan.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            // On page 1, the network-error view replaces the content. On later pages, the rows
            // already shown stay in place.
            mPageHelper.pageFail();
            mFlowPlan.onRefreshComplete();
            if (mPageHelper.getCurPageIdx() == 1) {

                mLoadingView.showNetworkError();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SIM entry result with RESULT_OK and an Intent is used. The new "sim" is stored
        // both here and on the GlobalData car, so the next initSimNumber keeps it.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            mSim = data.getStringExtra("sim");
            GlobalData.getCar().sim = mSim;
            initData();
        }
    }

    /**
     * Empty until the GlobalData car or the SIM entry result supplies a number.
     */
    private String mSim = "";

    public void onEventMainThread(EventBusModel pEventBusModel) {
        switch (pEventBusModel.type) {
            case EventBusModel.TYPE_REF_FLOW_LIST:
                // A hidden fragment skips the reload, because showing it again reloads through
                // onHiddenChanged.
                if (isVisible()) {
                    initData();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
