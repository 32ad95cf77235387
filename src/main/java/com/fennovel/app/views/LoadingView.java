/*
 * Inflates a layout into itself, lets xUtils fill the annotated child fields, and then shows one
 * of three panels (loading, network error or empty result) by setting the other two to GONE. A tap
 * on the retry button switches back to loading and then calls the registered listener. The caller
 * restarts its request in that callback and calls one of the show methods again when the request
 * finishes.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通用加载等待视图
 */
public class LoadingView extends RelativeLayout {

    /** 网络不可用提示 */
    @ViewInject(R.id.loading_network_error)
    private TextView mNetworkError;

    /** 数据为空视图 */
    @ViewInject(R.id.loading_no_result)
    private TextView mNoResult;

    /** 加载视图 */
    @ViewInject(R.id.loading_view_layout)
    private LinearLayout mLoadingLayout;

    /** 加载文字提示 */
    @ViewInject(R.id.loading_view_txt)
    private TextView mLoadingTextDescription;

    /** 网络错误重试事件 */
    private onNetworkRetryListener mNetworkRetryListener;

    /**
     * Each of the three constructors calls initViews, so the injected fields are set however the
     * view is created.
     */
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 初始化视图
     *
     * @param context
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children directly to this view.
        inflater.inflate(R.layout.fragment_loading, this);
        // Must come after the inflate, because the annotated fields are resolved from the children
        // just added; until then they are null.
        ViewUtils.inject(this);
    }

    /**
     * 显示网络IO异常
     */
    public void showNetworkError() {
        mNetworkError.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.GONE);
    }

    /**
     * 显示网络IO异常
     *
     * @param errorStringId 错误提示语言ID
     */
    public void showNetworkError(int errorStringId) {
        // The new text persists, because the no-argument showNetworkError never resets it.
        mNetworkError.setText(errorStringId);
        showNetworkError();
    }

    /**
     * 显示loading视图
     */
    public void showLoadingView() {
        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNoResult.setVisibility(View.GONE);
    }

    /**
     * 显示空数据
     */
    public void showNoResultData() {
        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.VISIBLE);
    }


    /**
     * 显示空数据 可以自定义显示内容
     *
     * @param errorText 空内容
     */
    public void showNoResultData(String errorText) {
        // As with the error text, this text stays for later calls to showNoResultData() with no
        // argument.
        mNoResult.setText(errorText);

        mNetworkError.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mNoResult.setVisibility(View.VISIBLE);
    }

    /**
     * 设置为空数据时文字大小
     *
     * @param pSize
     */
    public void setNoResultTextSize(int pSize) {
        // TextView.setTextSize(float) reads the value as scaled pixels (sp), so 16 means 16sp.
        mNoResult.setTextSize(pSize);
    }

    /**
     * 点击事件
     * 回调onNetworkRetryEvent
     *
     * @param v
     */
    @OnClick(R.id.loading_network_error_btn)
    public void onNetworkRetry(View v) {
        // Shows loading before the callback runs, so a listener that reports failure straight away
        // is not overridden. With no listener set, the view stays in the loading state.
        showLoadingView();
        if (mNetworkRetryListener != null) {
            mNetworkRetryListener.onNetworkRetryEvent();  //回调
        }
    }

    /**
     * 网络重试事件传播
     */
    public interface onNetworkRetryListener {

        /**
         * 重试事件
         */
        public void onNetworkRetryEvent();

    }

    /**
     * 设置数据重试事件
     *
     * @param networkRetryListener
     */
    public void setNetworkRetryListener(onNetworkRetryListener networkRetryListener) {
        // Passing null removes the callback, but the retry button still switches to loading.
        mNetworkRetryListener = networkRetryListener;
    }
}
