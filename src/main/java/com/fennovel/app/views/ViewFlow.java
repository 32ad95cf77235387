/*
 * AdapterView that shows one adapter item at a time, filling the whole view, and moves to the next
 * or previous item on a horizontal swipe. show() drops the old child and asks the adapter for a
 * fresh view of mCurrent; measure and layout give that single child the full size of this view.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/** 左右滑动翻页，每页为适配器的一项 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int mCurrent;
	private View mCurrentView;
	private float mDownX;

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		show();
	}

	@Override
	public View getSelectedView() {
		return mCurrentView;
	}

	@Override
	public void setSelection(int position) {
		// Out-of-range positions are ignored, so swiping past the first or last page does nothing.
		if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
			mCurrent = position;
			show();
		}
	}

	/** 当前页两侧保留的页数：这里每次只建当前页，两侧不保留 */
	public void setmSideBuffer(int n) {
	}

	private void show() {
		removeAllViewsInLayout();
		mCurrentView = null;
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// No convertView is passed, so the adapter builds a new view on each page change.
			mCurrentView = mAdapter.getView(mCurrent, null, this);
			addViewInLayout(mCurrentView, 0, generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mCurrentView != null) {
			mCurrentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mCurrentView != null) {
			mCurrentView.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		// Takes the gesture from the child once the finger moves more than 20 px sideways from the
		// down point, so children still receive taps.
		return isEnabled() && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// A release more than a quarter of the width from the down point flips a page: in a
			// 400 px view, lifting 120 px to the left moves to the next item, and to the right
			// moves back.
			if (Math.abs(dx) > getWidth() / 4f) {
				setSelection(mCurrent + (dx < 0 ? 1 : -1));
			}
		}
		// Returns true while enabled so the move and up events keep arriving; when the gesture was
		// taken from a child, mDownX was already set in onInterceptTouchEvent.
		return true;
	}
}
