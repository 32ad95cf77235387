/*
 * A side menu container: child 0 is the menu, placed by FrameLayout, and child 1, the main view,
 * is the only view the ViewDragHelper captures and is shifted right between 0 and mRange. Drags,
 * releases and open/close calls all move its left edge, and each move reaches dispatchDrag, which
 * reports the open fraction and sets mStatus, calling onOpen or onClose only when the status
 * becomes Open or Close. onLayout re-applies mMainLeft so relayouts keep the main view where it
 * was left.
 */
package com.fennovel.app.views.drag_left_menu;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** 侧滑菜单：第0个子View为左侧菜单，第1个为主界面；向右拖动或滑动主界面打开菜单 */
public class DragLayout extends FrameLayout {
	public enum Status {
		Drag, Open, Close
	}

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private final ViewDragHelper mDragHelper;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private final Rect mHit = new Rect();
	private DragListener mListener;
	private View mMain;
	/**
	 * Largest left offset of the main view in pixels; 0 until the first size change unless open()
	 * estimates it.
	 */
	private int mRange;
	private int mMainLeft;
	private Status mStatus = Status.Close;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == mMain;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return mRange;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return Math.max(0, Math.min(mRange, left));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mMainLeft = left;
				dispatchDrag();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A rightward fling opens and a leftward one closes; with zero velocity it opens
				// past half the range, e.g. range 600 and left 320 opens.
				boolean open = xvel > 0 || (xvel == 0 && mMainLeft > mRange / 2);
				if (mDragHelper.settleCapturedViewAt(open ? mRange : 0, 0)) {
					ViewCompat.postInvalidateOnAnimation(DragLayout.this);
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMain = getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 60% of the width, e.g. 648 px for 1080; an open menu is kept at the new full range.
		mRange = (int) (w * 0.6f);
		if (mStatus == Status.Open) {
			mMainLeft = mRange;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mMain != null) {
			mMain.layout(mMainLeft, 0, mMainLeft + mMain.getMeasuredWidth(), mMain.getMeasuredHeight());
		}
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void dispatchDrag() {
		float percent = mRange == 0 ? 0 : mMainLeft / (float) mRange;
		if (mListener != null) {
			mListener.onDrag(percent);
		}
		Status last = mStatus;
		// Open only at exactly mRange and Close only at 0; any position between is Drag, which
		// fires no open or close callback.
		mStatus = mMainLeft == 0 ? Status.Close : mMainLeft == mRange ? Status.Open : Status.Drag;
		if (mListener != null && last != mStatus) {
			if (mStatus == Status.Open) {
				mListener.onOpen();
			} else if (mStatus == Status.Close) {
				mListener.onClose();
			}
		}
	}

	private void moveTo(int left, boolean animate) {
		// Animates only when asked, laid out and the helper reports movement to do; otherwise the
		// view jumps and dispatchDrag runs now.
		if (animate && mMain != null && isLaidOut() && mDragHelper.smoothSlideViewTo(mMain, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
			return;
		}
		mMainLeft = left;
		if (mMain != null) {
			mMain.offsetLeftAndRight(left - mMain.getLeft());
		}
		dispatchDrag();
	}

	public void setDragListener(DragListener l) {
		mListener = l;
	}

	public Status getStatus() {
		return mStatus;
	}

	public void open() {
		open(true);
	}

	public void open(boolean animate) {
		// Before the first size change the range is estimated from the screen width.
		if (mRange == 0) {
			mRange = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
		}
		moveTo(mRange, animate);
	}

	public void close() {
		close(true);
	}

	public void close(boolean animate) {
		moveTo(0, animate);
	}

	/** 从这些View上开始的拖动不会移动菜单 */
	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		mIgnoredViews.remove(v);
	}

	private boolean onIgnoredView(MotionEvent ev) {
		for (View v : mIgnoredViews) {
			if (v != null && v.isShown() && v.getGlobalVisibleRect(mHit) && mHit.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Ignored views block a drag only while closed, matched by raw screen point against each
		// shown view's visible rectangle.
		if (mStatus == Status.Close && onIgnoredView(ev)) {
			return false;
		}
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDragHelper.processTouchEvent(ev);
		// Consumes every event so the helper receives the whole gesture once it intercepts.
		return true;
	}
}
