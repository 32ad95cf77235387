/*
 * Base for pull-to-refresh containers around one child made by the subclass. onInterceptTouchEvent
 * records the down point and takes a move once it passes the touch slop in an allowed direction
 * while the subclass reports the content at that edge; onTouchEvent then shows a hint, and a
 * release beyond mTrigger sets mRefreshing and calls the listener. While mRefreshing is set the
 * container takes no touches, until onRefreshComplete clears it and hides both hints.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载：在内容顶部下拉或底部上拉超过一定距离后松开，回调OnRefreshListener；
 * isHeaderShown()区分是下拉（true）还是上拉（false）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	/**
	 * 60dp in pixels, e.g. 180 at density 3.
	 */
	private final int mTrigger;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;
	private boolean mHeaderShown = true;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
		// Runs inside this constructor, before subclass field initialisers, so fields a subclass
		// sets here must have none or they are overwritten.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** 顶部提示 */
	protected abstract TextView getHeaderText();

	/** 底部提示 */
	protected abstract TextView getFooterText();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> l) {
		mListener = l;
	}

	public boolean isHeaderShown() {
		return mHeaderShown;
	}

	public void setShowIndicator(boolean show) {
	}

	/** 显示正在刷新（不回调监听器，调用者自己加载） */
	public void setRefreshing() {
		// Touches are refused from here until onRefreshComplete.
		mRefreshing = true;
		mHeaderShown = true;
		show(getHeaderText(), "正在刷新…");
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		getHeaderText().setVisibility(GONE);
		getFooterText().setVisibility(GONE);
	}

	private static void show(TextView tv, String text) {
		tv.setText(text);
		tv.setVisibility(VISIBLE);
	}

	private boolean canPullStart() {
		return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
	}

	private boolean canPullEnd() {
		return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				// Needs the mode, the edge check and a move beyond slop, e.g. slop 24 and dy 30 at
				// the top starts a header pull; MANUAL_REFRESH_ONLY allows neither direction.
				if (dy > mTouchSlop && canPullStart() && isReadyForPullStart()) {
					mPulling = true;
					mHeaderShown = true;
				} else if (dy < -mTouchSlop && canPullEnd() && isReadyForPullEnd()) {
					mPulling = true;
					mHeaderShown = false;
				}
				break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// an empty list has no child to take the touch: the pull is followed here
		if (!mPulling && !onInterceptTouchEvent(ev)) {
			// Returns true only for a down while enabled and idle, which keeps the following moves
			// coming here so the intercept test can start a pull.
			return ev.getAction() == MotionEvent.ACTION_DOWN && !mRefreshing && mMode != Mode.DISABLED;
		}
		// Absolute, since the direction was fixed when the pull began.
		float dy = Math.abs(ev.getY() - mDownY);
		TextView hint = mHeaderShown ? getHeaderText() : getFooterText();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				show(hint, dy > mTrigger ? "松开刷新" : mHeaderShown ? "下拉刷新" : "上拉加载更多");
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPulling = false;
				// Cancel only hides the hint; a lift farther than mTrigger in either direction
				// refreshes, e.g. 200 px against 180.
				if (dy > mTrigger && ev.getAction() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					show(hint, mHeaderShown ? "正在刷新…" : "正在加载…");
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				} else {
					hint.setVisibility(GONE);
				}
				return true;
		}
		return true;
	}
}
