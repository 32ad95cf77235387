/*
 * Button whose long-click listener starts a self-reposting runnable on the main thread. Touch up
 * or cancel clears mRepeating, and the runnable stops the next time it sees the flag cleared or
 * the button no longer pressed.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/** 点击执行一次；长按时每100毫秒重复执行，直到松开 */
public class LongClickButton extends Button {
	public interface LongClickRepeatListener {
		void repeatAction();
	}

	private static final long INTERVAL = 100;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LongClickRepeatListener mRepeatListener;
	private boolean mRepeating;

	private final Runnable mRepeat = new Runnable() {
		@Override
		public void run() {
			// Checking isPressed as well stops the loop if the button loses its pressed state
			// without an up event.
			if (mRepeating && isPressed()) {
				if (mRepeatListener != null) {
					mRepeatListener.repeatAction();
				}
				mHandler.postDelayed(this, INTERVAL);
			} else {
				mRepeating = false;
			}
		}
	};

	public LongClickButton(Context context) {
		super(context);
		init();
	}

	public LongClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mRepeating = true;
				mHandler.post(mRepeat);
				// Returning true consumes the long press, so the ordinary click does not also fire
				// when the finger lifts.
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Only the flag is cleared here; the run already posted sees it and ends without
			// calling the listener.
			mRepeating = false;
		}
		return super.onTouchEvent(event);
	}

	public void setLongClickRepeatListener(LongClickRepeatListener l) {
		mRepeatListener = l;
	}
}
