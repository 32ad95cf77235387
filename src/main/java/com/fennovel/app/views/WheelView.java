/*
 * A text wheel: setItems builds one fixed-height row per item plus mOffset blank rows before and
 * after, so the first and last items can reach the middle slot. Tapping a row, or lifting the
 * finger and waiting 300 ms, calls select, which clamps the index, recolours rows through refresh,
 * scrolls the chosen row to the middle and notifies the listener. setOffset has to be called
 * before setItems, because the padding rows and the view height are fixed when the rows are built.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 滚轮选择：滑动后停在最近的一项，或点击一项，回调选中的项 */
public class WheelView extends ScrollView {
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout mViews;
	private final int mItemHeight;
	private List<String> mItems = new ArrayList<String>();
	private int mOffset = 1;
	private int mSelectedIndex;
	private OnWheelViewListener mListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		mViews = new LinearLayout(context);
		mViews.setOrientation(LinearLayout.VERTICAL);
		addView(mViews);
	}

	/** 选中项上下各显示几项 */
	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setItems(List<String> items) {
		mItems = new ArrayList<String>(items);
		mViews.removeAllViews();
		// With 3 items and offset 1 this builds 5 rows, indexes -1 to 3; only rows 0 to 2 get text
		// and a click listener.
		for (int i = -mOffset; i < mItems.size() + mOffset; i++) {
			final int index = i;
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			if (i >= 0 && i < mItems.size()) {
				tv.setText(mItems.get(i));
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						select(index);
					}
				});
			}
			mViews.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			// Shows 2*offset+1 rows, e.g. 3 rows for offset 1; skipped while the view has no
			// layout params yet.
			lp.height = mItemHeight * (mOffset * 2 + 1);
			setLayoutParams(lp);
		}
		refresh();
	}

	public void setSelection(final int index) {
		// Keeps the index in 0..size-1; with an empty list the min gives -1 and the max lifts it
		// to 0.
		mSelectedIndex = Math.max(0, Math.min(index, mItems.size() - 1));
		refresh();
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout; scrollY = index*height puts row index+mOffset in
				// the middle slot.
				scrollTo(0, mSelectedIndex * mItemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener l) {
		mListener = l;
	}

	private void select(int index) {
		setSelection(index);
		if (mListener != null && !mItems.isEmpty()) {
			mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
		}
	}

	private void refresh() {
		for (int i = 0; i < mViews.getChildCount(); i++) {
			((TextView) mViews.getChildAt(i)).setTextColor(i - mOffset == mSelectedIndex ? 0xFF1565C0 : 0xFFBBBBBB);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 300 ms after the lift and rounds to the nearest row: scrollY 70 with
					// 40-pixel rows is 1.75, so item 2 is selected.
					select(Math.round(getScrollY() / (float) mItemHeight));
				}
			}, 300);
		}
		return handled;
	}
}
