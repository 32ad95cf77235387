/*
 * Validates form fields on their trimmed text; the three comparison checks show a toast when they
 * fail, while the empty checks stay silent.
 */
package com.fennovel.app.common;

import android.widget.TextView;

import com.fennovel.app.R;

/** 表单校验 */
public class CheckForm {
	private static CheckForm mInstance;

	public static CheckForm getInstance() {
		if (mInstance == null) {
			mInstance = new CheckForm();
		}
		return mInstance;
	}

	private String text(TextView v) {
		// Trimming makes a field of only spaces count as empty and keeps edge spaces out of length
		// checks.
		return v.getText().toString().trim();
	}

	public boolean isEmpty(TextView v) {
		return text(v).length() == 0;
	}

	/** 任一为空即为true */
	public boolean isEmptys(TextView... vs) {
		for (TextView v : vs) {
			if (isEmpty(v)) {
				return true;
			}
		}
		return false;
	}

	/** 两次密码都不少于6位 */
	public boolean isGreater6(TextView a, TextView b) {
		if (text(a).length() >= 6 && text(b).length() >= 6) {
			return true;
		}
		ToastUtil.showToast(a.getContext(), "密码不能少于6位");
		return false;
	}

	public boolean equality(TextView a, TextView b) {
		if (text(a).equals(text(b))) {
			return true;
		}
		ToastUtil.showToast(a.getContext(), "两次输入的密码不一致");
		return false;
	}

	/** 长度不超过max */
	public boolean isGreater(int max, TextView v) {
		// Returns true when the text fits; e.g. with max 20, a 21-character name fails and toasts.
		if (text(v).length() <= max) {
			return true;
		}
		ToastUtil.showToast(v.getContext(), R.string.device_name_too_long);
		return false;
	}
}
