/*
 * Shows alarm messages in a list: the base adapter inflates each row, MsgAdapter finds its two
 * text views and icon and keeps them in a MsgViewHolder, and bindDataToView fills them from an
 * AlarmMsgInfo. The icon is chosen from the alarm type, and the message text is built from a
 * string resource with device name, status and push time.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.AlarmMsgInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class MsgAdapter extends
		BaseViewHolderAdapter<AlarmMsgInfo, MsgViewHolder> {
	public MsgAdapter(Context ctx, ImageHelper imgloader) {
		super(ctx, imgloader);
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		// Passing a null root means the item layout's root layout parameters are not applied when
		// inflating.
		return inflater.inflate(R.layout.item_msg, null);
	}

	@Override
	public MsgViewHolder createAndBindViewHolder(View view, int position) {
		// Looks up the three child views once, so bindDataToView can reuse them without searching
		// the row again.
		MsgViewHolder vMsgViewHolder = new MsgViewHolder();
		vMsgViewHolder.mTime = (TextView) view.findViewById(R.id.tv_msg_time);
		vMsgViewHolder.mMsg = (TextView) view.findViewById(R.id.tv_msg_content);
		vMsgViewHolder.mImage = (ImageView) view.findViewById(R.id.iv_msg_left);
		return vMsgViewHolder;

	}

	@Override
	public void bindDataToView(MsgViewHolder holder,
			AlarmMsgInfo alarmMsgInfo, int position) {
		String type = alarmMsgInfo.alarmType;

		// Each type is compared with equals on the literal, so a null type falls through to the
		// last branch; any type not listed gets alarm_other_icon.
		if ("geozone".equals(type)) {
			holder.mImage.setImageResource(R.drawable.alarm_weilan_icon);
		} else if ("cardflowsell".equals(type)) {
			holder.mImage.setImageResource(R.drawable.msg_center);
		} else if ("cardflowshort".equals(type)) {
			holder.mImage.setImageResource(R.drawable.alarm_obd_icon);
		} else if ("hditshake".equals(type)) {
			holder.mImage.setImageResource(R.drawable.alarm_other_icon);
		} else if ("obd".equals(type)) {
			holder.mImage.setImageResource(R.drawable.alarm_obd_icon);
		} else if ("overSpeed".equals(type)) {
			holder.mImage.setImageResource(R.drawable.alarm_other_icon);
		} else if ("other".equals(type)) {
			holder.mImage.setImageResource(R.drawable.alarm_obd_icon);
		} else {
			holder.mImage.setImageResource(R.drawable.alarm_other_icon);
		}

		holder.mTime.setText(alarmMsgInfo.pushTime);

		// The device name is used when it is non-empty; otherwise the IMEI is shown, so an unnamed
		// device still shows an identifier. Three values fill the template in order: name, status,
		// push time.
		holder.mMsg.setText(String.format(mCtx.getString(R.string.alarm_content),
				alarmMsgInfo.devName.length() > 0 ? alarmMsgInfo.devName
						: alarmMsgInfo.imei, alarmMsgInfo.statusName,alarmMsgInfo.pushTime));
	}
}
