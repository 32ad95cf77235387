/*
 * Builds a dialog with a title, a pre-filled text field and up to two buttons from a single
 * layout. The builder collects texts and listeners, then create() inflates the layout, binds each
 * button and exposes the inflated view in layout so callers can read the field. A button tap calls
 * its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and never dismisses the
 * dialog itself, so the listener must do that.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;

/** 编辑名称的对话框：确定按钮不会自动关闭对话框 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveText, mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;
		/** 对话框的布局，create()后可用 */
		public View layout;

		public Builder(Context ctx) {
			mContext = ctx;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/** 输入框中预先填入的文字 */
		public Builder setMessage(String msg) {
			mMessage = msg;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener l) {
			mPositiveText = text;
			mPositiveListener = l;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener l) {
			mNegativeText = text;
			mNegativeListener = l;
			return this;
		}

		public CustomDialog create() {
			// Each create() builds a new dialog and replaces layout, so layout always refers to
			// the most recently created dialog.
			final CustomDialog dialog = new CustomDialog(mContext, R.style.my_dialog);
			layout = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(mTitle);
			((EditText) layout.findViewById(R.id.message)).setText(mMessage);
			bind(dialog, (Button) layout.findViewById(R.id.positiveButton), mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) layout.findViewById(R.id.negativeButton), mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A null text hides the button; a text with a null listener shows a button that does
		 * nothing when tapped.
		 */
		private void bind(final CustomDialog dialog, Button button, String text, final DialogInterface.OnClickListener l, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (l != null) {
						l.onClick(dialog, which);
					}
				}
			});
		}
	}
}
