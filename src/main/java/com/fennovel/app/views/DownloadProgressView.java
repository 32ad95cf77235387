/*
 * Round download button that draws a background ring, a progress arc colored by state, and a
 * filled shape in the middle: a square while the state is 1 and a dot otherwise. Both setters
 * store the value and invalidate, so the next draw uses them.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载按钮：圆环显示进度，中间的形状显示状态（0 新建/已在本地，1 下载中，2 等待，3 暂停/未下载，4 出错，5 完成）。
 */
public class DownloadProgressView extends View {
	private static final int[] STATE_COLORS = { 0xFF9E9E9E, 0xFF1E88E5, 0xFFFFB300, 0xFF43A047, 0xFFE53935, 0xFF2E7D32 };
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mState = 3;
	private int mProgress;

	public DownloadProgressView(Context context) {
		super(context);
	}

	public DownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmState(int state) {
		mState = state;
		invalidate();
	}

	public void setmProgress(int percent) {
		// Clamped to 0 to 100, so 130 draws a full ring and -5 draws none.
		mProgress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 3 px inset keeps the 4 px stroke inside the view bounds.
		float r = Math.min(getWidth(), getHeight()) / 2f - 3;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(0xFFE0E0E0);
		canvas.drawCircle(cx, cy, r, mPaint);
		// The state is clamped to the table, so a value above 5 uses the last color and a negative
		// one the first.
		mPaint.setColor(STATE_COLORS[Math.max(0, Math.min(5, mState))]);
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		// The arc starts at the top (-90 degrees) and sweeps clockwise; 25 percent gives 90
		// degrees.
		canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		if (mState == 1) {
			canvas.drawRect(cx - r / 3, cy - r / 3, cx + r / 3, cy + r / 3, mPaint);
		} else {
			canvas.drawCircle(cx, cy, r / 3, mPaint);
		}
	}
}
