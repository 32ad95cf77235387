/*
 * Dialog with three wheels for year, month and day, preset to today. Each wheel's listener writes
 * the picked text into mYear, mMonth or mDay, and the confirm button passes those strings to the
 * listener without closing the dialog; the cancel button and the background close it.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.app.Dialog;
import android.view.View;

import com.fennovel.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 选择年月日的对话框，确定时回调（月、日为两位数字） */
public class DateSelectDialog extends Dialog implements View.OnClickListener {
	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}

	private OnBirthListener mListener;
	private String mYear, mMonth, mDay;

	public DateSelectDialog(Context ctx) {
		super(ctx, R.style.my_dialog);
		setContentView(R.layout.misc_wheeldate_activity);
		Calendar now = Calendar.getInstance();
		mYear = "" + now.get(Calendar.YEAR);
		mMonth = twoDigits(now.get(Calendar.MONTH) + 1);
		mDay = twoDigits(now.get(Calendar.DATE));
		// The year wheel has 11 entries, from ten years before the current year up to the current
		// year.
		int firstYear = now.get(Calendar.YEAR) - 10;
		wheel(R.id.wv_wheeldate_year, firstYear, now.get(Calendar.YEAR), now.get(Calendar.YEAR), 0);
		wheel(R.id.wv_wheeldate_month, 1, 12, now.get(Calendar.MONTH) + 1, 1);
		// The day wheel always offers 31 entries, independent of the month wheel.
		wheel(R.id.wv_wheeldate_day, 1, 31, now.get(Calendar.DATE), 2);
		findViewById(R.id.tv_wheel_cancle).setOnClickListener(this);
		findViewById(R.id.tv_wheel_yes).setOnClickListener(this);
		findViewById(R.id.rl_wheeldate).setOnClickListener(this);
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	/**
	 * field 0 is the year and keeps plain numbers, while 1 and 2 pad to two digits, so 3 becomes
	 * 03. The selection index is current minus from, so month 5 selects index 4.
	 */
	private void wheel(int id, int from, int to, int current, final int field) {
		List<String> items = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			items.add(field == 0 ? "" + i : twoDigits(i));
		}
		WheelView wv = (WheelView) findViewById(id);
		wv.setOffset(1);
		wv.setItems(items);
		wv.setSelection(current - from);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				if (field == 0) {
					mYear = item;
				} else if (field == 1) {
					mMonth = item;
				} else {
					mDay = item;
				}
			}
		});
	}

	public void setBirthdayListener(OnBirthListener l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		// Confirm leaves closing to the listener; with no listener set, it does nothing.
		if (v.getId() == R.id.tv_wheel_yes && mListener != null) {
			mListener.onClick(mYear, mMonth, mDay);
		} else if (v.getId() != R.id.tv_wheel_yes) {
			dismiss();
		}
	}
}
