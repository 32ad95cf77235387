/*
 * Draws the scanning overlay. A square frame sits in the centre of the view, sized to three fifths
 * of its shorter side; everything outside it is filled with the mask color, and the frame itself
 * is outlined with a 4-pixel stroke. The frame is recomputed from the current size on every call.
 */
package com.ning.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ning.app.zxing.R;

/** 扫描框：框外半透明遮罩，框线 */
public final class ViewfinderView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 屏幕中间的正方形扫描框 */
	public Rect getFrame() {
		// Example for a 1080x1920 view: side = 1080 * 3 / 5 = 648, left = (1080 - 648) / 2 = 216,
		// top = (1920 - 648) / 2 = 636.
		int side = Math.min(getWidth(), getHeight()) * 3 / 5;
		int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// Four bands cover the outside: full-width above, left and right strips beside the frame,
		// and full-width below. They never overlap the frame interior, so it stays unmasked.
		canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(getResources().getColor(R.color.possible_result_points));
		canvas.drawRect(frame, mPaint);
	}
}
