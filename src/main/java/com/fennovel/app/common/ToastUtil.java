/*
 * Shows toasts from any thread: on the main thread at once, otherwise posted to a Handler bound to
 * the main looper when the class loads. Null messages are ignored.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** 提示，可在任意线程调用 */
public class ToastUtil {
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void showToast(Context ctx, int resId) {
		showToast(ctx, ctx.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context ctx, String msg) {
		showToast(ctx, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context ctx, int resId, int duration) {
		showToast(ctx, ctx.getString(resId), duration);
	}

	/** duration为毫秒或Toast的LENGTH_* */
	public static void showToast(final Context ctx, final String msg, int duration) {
		if (msg == null) {
			return;
		}
		// Millisecond values collapse to the two toast lengths; e.g. 3000 gives long and 1500
		// gives short.
		final int length = duration > 2000 || duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, length).show();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, length).show();
				}
			});
		}
	}
}
