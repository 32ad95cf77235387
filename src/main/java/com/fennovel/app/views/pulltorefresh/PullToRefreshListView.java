/*
 * A ListView with pull-to-refresh: the list gets a header and a footer row that cannot be
 * selected, each wrapping a hidden TextView the base class uses as its top and bottom hint. The
 * edge checks tell the base when the list is fully at its top or bottom, and the other methods
 * pass calls through to the list.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** 可下拉刷新的ListView；列表带一个自己的头部（刷新提示），点击位置因此比数据多1 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView mHeaderText;
	private TextView mFooterText;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		mHeaderText = hint(context);
		mFooterText = hint(context);
		// Added before any caller header, so it is list position 0 and later headers follow it.
		list.addHeaderView(wrap(context, mHeaderText), null, false);
		list.addFooterView(wrap(context, mFooterText), null, false);
		return list;
	}

	private static TextView hint(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// Padding in raw pixels, not dp.
		tv.setPadding(0, 20, 0, 20);
		tv.setVisibility(View.GONE);
		return tv;
	}

	private static View wrap(Context context, View v) {
		LinearLayout l = new LinearLayout(context);
		l.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return l;
	}

	@Override
	protected TextView getHeaderText() {
		return mHeaderText;
	}

	@Override
	protected TextView getFooterText() {
		return mFooterText;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// An empty list counts as at the top; otherwise position 0, the hint header, must be
		// visible and not scrolled above the top padding.
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int n = list.getChildCount();
		// Likewise at the bottom: the last position, the footer row, must be visible with its
		// bottom inside the bottom padding.
		return n == 0 || (list.getLastVisiblePosition() >= list.getCount() - 1 && list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		getRefreshableView().setOnItemClickListener(l);
	}

	public void addHeaderView(View v) {
		getRefreshableView().addHeaderView(v);
	}
}
