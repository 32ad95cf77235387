/*
 * Turns a numeric result code into a localized message from a string resource named ret_code_ plus
 * the code.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.res.Resources;

import com.fennovel.app.R;

public class RetCode {
	public static String getCodeMsg(Context ctx, int code) {
		String msg = ctx.getString(R.string.error_unkwon);

		try {
			int resId = ctx.getResources().getIdentifier("ret_code_" + code,
					"string", ctx.getPackageName());
			// getIdentifier returns 0 for an unknown name, and getString(0) throws
			// NotFoundException, which leaves the unknown-error fallback in msg.
			msg = ctx.getString(resId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
