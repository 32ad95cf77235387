/*
 * Loads alarm messages page by page into a pull-to-refresh list and clears the app's notifications
 * once a page arrives. Every load goes through PageHelper: reset() starts over, and nextPage()
 * calls back onNextPage with the page index and size, which issues the request. mMsgRequest then
 * replaces or appends adapter data and reports pageDone or pageFail back to the helper. The list's
 * refresh indicator is ended in both response paths, and a successful response also clears
 * MainActivity.flag.
 */
package com.fennovel.app.modules.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.AlarmMsg;
import com.fennovel.app.entitys.AlarmMsgInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.message.adapter.MsgAdapter;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * Paged alarm message list. It reloads from the start on pull-down, the refresh button, network
 * retry, EventBus TYPE_INFO_CENTER while visible, and being shown while MainActivity.flag is true.
 */
public class AlarmMessageFragment extends BaseFragment implements PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.common_loadingview) LoadingView mLoadingView;
    @ViewInject(R.id.common_listview) PullToRefreshListView mMsgListview;

    private PageHelper mPageHelper;
    private NotificationManager mNotificationManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_alarm_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers before the first load so TYPE_INFO_CENTER events can start reloads; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // initView creates mPageHelper, so it has to run before nextPage.
        initView();
        mPageHelper.nextPage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) { //隐藏
        super.onHiddenChanged(hidden);
        // Only a show while MainActivity.flag is set triggers a reload; a successful response
        // clears the flag, so later shows keep the loaded list.
        if (!hidden && MainActivity.flag) {
            mMsgListview.setRefreshing();
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }

    private MsgAdapter mAdapter;

    private void initView() {
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mLoadingView.setNetworkRetryListener(this);

        mAdapter = new MsgAdapter(getActivity(), null);
        mMsgListview.setAdapter(mAdapter);
        // BOTH enables pull-down at the header for a full reload and pull-up at the footer for the
        // next page.
        mMsgListview.setMode(PullToRefreshBase.Mode.BOTH);
        mMsgListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                } else {
                    // No request is sent in this case, so onRefreshComplete is called directly to
                    // end the footer indicator; otherwise the response handler ends it.
                    if(!mPageHelper.hasNextPage()){
                        showToast(R.string.common_not_more_result);
                        mMsgListview.onRefreshComplete();
                    }else{
                        mPageHelper.nextPage();
                    }
                }
            }
        });
    }

    @Override
    public void initNavigationBar() {
        // Fetched here and used in onSuccess to cancel all notifications posted by the app.
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        getNavigation().setVisibility(View.VISIBLE);
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(R.string.msg_center);

        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setBackgroundResource(R.drawable.refresh);
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any no-result or error view so the list and its refresh indicator are
                // visible during the reload.
                mLoadingView.setVisibility(View.GONE);
                mMsgListview.setRefreshing();
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
        });
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // No request is made when no user is logged in. Page index and size are sent as decimal
        // strings, so page 2 of size 10 goes out as "2" and "10".
        if(GlobalData.getUser() != null){
            RequestApi.Message.getMsgList(getActivity(), "", GlobalData.getUser().id, "", pageIdx + "", pageSize + "", mMsgRequest);
        }
    }

    private ObjectHttpResponseHandler<PackageModel<AlarmMsg<AlarmMsgInfo>>> mMsgRequest = new ObjectHttpResponseHandler<PackageModel<AlarmMsg<AlarmMsgInfo>>>() {
        @Override
        public void onSuccess(PackageModel<AlarmMsg<AlarmMsgInfo>> result) {
            if (result.data != null) {
                // Page index 1 is the first page: its data replaces the adapter's list, or an
                // empty result shows the no-result view instead. Later pages are appended.
                if (mPageHelper.getCurPageIdx() == 1) {
                    if (result.data.result.size() > 0) {
                        mAdapter.setData(result.data.result);
                        mLoadingView.setVisibility(View.GONE);
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    }
                } else {
                    mAdapter.addData(result.data.result);
                    mLoadingView.setVisibility(View.GONE);
                }
                // Reports the page size returned by the server to PageHelper before the list is
                // redrawn.
                mPageHelper.pageDone(result.data.pageSize);
                mAdapter.notifyDataSetChanged();
            } else {
                // A null data payload shows the server's message instead, but the refresh is still
                // ended and the flag cleared below.
                showToast(result.msg);
            }
            mMsgListview.onRefreshComplete();
            MainActivity.flag = false;
            mNotificationManager.cancelAll();
        }

        @Override
        public void onFailure(int statusCode, String rsp, Throwable throwable) {
            mMsgListview.onRefreshComplete();
            // On failure only the first page shows the network error view, whose retry callback is
            // onNetworkRetryEvent; a failed later page leaves the loaded list in place.
            mPageHelper.pageFail();
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.showNetworkError();
            }
        }
    };

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the list can be
     * touched here directly.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        switch (eventBusModel.type) {
            // Ignored while the fragment is hidden.
            case EventBusModel.TYPE_INFO_CENTER:
                if (isVisible()) {
                    log("onEventMainThread: 执行了下拉刷新" + isVisible());
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                    mMsgListview.setRefreshing();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops EventBus from delivering events to this destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
