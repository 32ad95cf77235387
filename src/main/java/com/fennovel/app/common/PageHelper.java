/*
 * Tracks the page index and whether more pages exist, for a listener that loads each page. The
 * caller calls nextPage, then pageDone with the number of items received, or pageFail.
 */
package com.fennovel.app.common;

/** 分页：当前页为正在请求（或最后请求）的页，pageDone后前进，pageFail不变 */
public class PageHelper {
	public interface onPageHelperListener {
		void onNextPage(int pageIdx, int pageSize);
	}

	private int mStartPageIdx;
	private int mPageSize;
	private int mCurPageIdx;
	private boolean mHasNext = true;
	private onPageHelperListener mListener;

	public PageHelper() {
		this(1, 10);
	}

	public PageHelper(int startPageIdx, int pageSize) {
		mStartPageIdx = startPageIdx;
		mPageSize = pageSize;
		mCurPageIdx = startPageIdx;
	}

	public void setOnPageHelperListener(onPageHelperListener listener) {
		mListener = listener;
	}

	public void nextPage() {
		if (mListener != null) {
			mListener.onNextPage(mCurPageIdx, mPageSize);
		}
	}

	public void reset() {
		mCurPageIdx = mStartPageIdx;
		mHasNext = true;
	}

	public boolean hasNextPage() {
		return mHasNext;
	}

	public void pageDone(int count) {
		// A short page ends the list: with page size 10, 7 items sets hasNext to false, while 10
		// keeps it true even if the next page turns out empty.
		mHasNext = count >= mPageSize;
		mCurPageIdx++;
	}

	public void pageFail() {
	}

	public int getCurPageIdx() {
		return mCurPageIdx;
	}
}
