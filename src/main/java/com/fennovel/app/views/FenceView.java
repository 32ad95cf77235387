/*
 * Overlay that draws a circular fence as a filled disc with an outline, a radius line to the
 * right, the radius in meters above that line and the name below the center. The public fields are
 * read directly at draw time, while the radius label position is recalculated only by setXY.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 地图上的圆形围栏：圆心(mCx,mCy)、半径mRadius像素，标注半径（米）和名称；不拦截触摸 */
public class FenceView extends View {
	public int mCx, mCy;
	public int mRadius;
	public int mRadiusText;
	public String mNameText = "";
	private float mLabelX, mLabelY;
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FenceView(Context context) {
		super(context);
		init();
	}

	public FenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mFill.setColor(0x331E88E5);
		mLine.setColor(0xFF1E88E5);
		mLine.setStyle(Paint.Style.STROKE);
		mLine.setStrokeWidth(3);
		mText.setColor(0xFF0D47A1);
		mText.setTextSize(28);
		mText.setTextAlign(Paint.Align.CENTER);
	}

	/** 圆心改变后重新计算标注位置 */
	public void setXY() {
		// The label sits at the middle of the radius line, 8 px above it: center (100,200) with
		// radius 60 gives (130,192).
		mLabelX = mCx + mRadius / 2f;
		mLabelY = mCy - 8;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero or negative radius draws nothing, not even the name.
		if (mRadius <= 0) {
			return;
		}
		canvas.drawCircle(mCx, mCy, mRadius, mFill);
		canvas.drawCircle(mCx, mCy, mRadius, mLine);
		canvas.drawLine(mCx, mCy, mCx + mRadius, mCy, mLine);
		// mRadiusText is a separate value from the pixel radius mRadius; only it appears in the
		// label.
		canvas.drawText(mRadiusText + "m", mLabelX, mLabelY, mText);
		canvas.drawText(mNameText, mCx, mCy + mRadius / 2f, mText);
	}
}
