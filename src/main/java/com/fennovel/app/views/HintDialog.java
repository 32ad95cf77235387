/*
 * Message dialog built from the shared alert layout: createHint inflates it, adds a centered title
 * view on top, hides the cancel button, makes OK dismiss, and sizes the window to 70% of the
 * screen width. setTitle(int) and setMsg write into the views that createHint creates.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * 提示框：标题、内容和一个确定按钮。createHint()须在各setter之前调用。
 */
public class HintDialog extends Dialog {
	private Activity mContext;
	private TextView mTitle, mMsg;

	public HintDialog(Activity context) {
		super(context, R.style.my_dialog);
		mContext = context;
	}

	public HintDialog createHint() {
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_dialog, null);
		mMsg = (TextView) view.findViewById(R.id.msg);
		mTitle = new TextView(mContext);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setPadding(0, 24, 0, 0);
		// Index 0 places the title above the layout's own children.
		view.addView(mTitle, 0);
		view.findViewById(R.id.cancel).setVisibility(View.GONE);
		Button ok = (Button) view.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		// A 1080 px wide screen gives a 756 px wide dialog.
		lp.width = (int) (d.widthPixels * 0.7);
		getWindow().setAttributes(lp);
		return this;
	}

	@Override
	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setMsg(CharSequence msg) {
		mMsg.setText(msg);
	}
}
