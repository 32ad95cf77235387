/*
 * Builds and shows a loading dialog with an animated image and an optional message, keeping the
 * newest instance in mDialog so that dismiss and isShow act on it. Each show creates a new Dialog
 * and replaces the reference, so an earlier dialog that was not dismissed can no longer be reached
 * through this object. dismiss and isShow accept a null dialog, but setCancelable and
 * setCanceledOnTouchOutside need one from show or setPd first.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;

public class WaitProgressDialog {

    private Dialog mDialog; //dialog

    public Dialog getPd() {
        return mDialog;
    }

    /**
     * Lets a caller supply its own ProgressDialog; the next show replaces it.
     */
    public void setPd(ProgressDialog dialog) {
        mDialog = dialog;
    }

    /**
     * 显示dialog
     */
    public void show(Activity context, CharSequence message, boolean isCancelable) {
    	// Showing a dialog for a finishing activity can fail, so nothing is built then and mDialog
    	// keeps its earlier value.
    	if(context.isFinishing()){
    		return;
    	}
        View v = LayoutInflater.from(context).inflate(R.layout.common_progress_dialog, null);
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView)v.findViewById(R.id.img);
        TextView tipTextView = (TextView)v.findViewById(R.id.tipTextView);
        // The String is used only for the emptiness check; setText below receives the original
        // CharSequence, so any styling spans are kept.
        String msg = message == null ? null : message.toString();
        if(Functions.isEmpty(msg)){
            tipTextView.setVisibility(View.GONE);
        }else{
            tipTextView.setVisibility(View.VISIBLE);
        }
        // 获取ImageView上的动画背景
        AnimationDrawable animationDrawable = (AnimationDrawable)spaceshipImage.getBackground();
        // 播放动画
        animationDrawable.start();

        tipTextView.setText(message);
        mDialog = new Dialog(context, R.style.loading_dialog);
        
        // The dialog_view layout fills the dialog window in both directions.
        mDialog.setContentView(layout, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mDialog.setCancelable(isCancelable);
        // Outside touches never close the dialog; when isCancelable is true, only the back key can
        // cancel it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

    }

    /**
     * 消失
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 获取是否显示
     */
    public boolean isShow() {
        // Returns false before any show and after dismiss.
        return mDialog != null && mDialog.isShowing();
    }

    public void setCancelable(boolean isCancelable) {
        mDialog.setCancelable(isCancelable);
    }

    public void setCanceledOnTouchOutside(boolean isCancelable) {
        mDialog.setCanceledOnTouchOutside(isCancelable);
    }
}
