/*
 * Shows a confirmation dialog 70% of the screen wide, with a message and OK and cancel buttons.
 * createDialog must run before any setter, because it inflates the layout and fills the view
 * fields that the setters use.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;

public class AlertDialog extends Dialog {

	private Activity mContext;
	private TextView msg;
	private Button cancel,ok;
	public AlertDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	public AlertDialog(Activity context) {
		this(context,R.style.my_dialog);
	}
	
	/**
	 * Returns this so that creation can be chained, e.g. new AlertDialog(activity).createDialog().
	 */
	public AlertDialog createDialog() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.alert_dialog, null);
		setContentView(view);
		
		Window dialogWindow = getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
	    // For example, a 1080-pixel-wide screen gives 756; the cast truncates any fraction.
	    lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕70%
	    dialogWindow.setAttributes(lp);
	    
	    msg = (TextView) view.findViewById(R.id.msg);
	    cancel = (Button) view.findViewById(R.id.cancel);
	    ok = (Button) view.findViewById(R.id.ok);
	    
	    // Cancel dismisses by default; setCancelOnClickListener replaces this listener, so a
	    // replacement must dismiss the dialog itself.
	    cancel.setOnClickListener(mOnClickListener);
		return this;
	}
	
	public void setMsg(CharSequence pMsg) {
		msg.setText(pMsg);
	}
	
	public void setCancelOnClickListener(View.OnClickListener pOnClickListener) {
		cancel.setOnClickListener(pOnClickListener);
	}
	public void setOkOnClickListener(View.OnClickListener pOnClickListener) {
		// OK has no listener until one is set here.
		ok.setOnClickListener(pOnClickListener);
	}
	
	public void setOkButtonText(int resId){
		ok.setText(mContext.getResources().getString(resId));
	}
	
	/**
	 * The switch has no cases, so every click just dismisses the dialog.
	 */
	View.OnClickListener  mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
			dismiss();
		}
	};
}
