/*
 * Handles JPush custom-message broadcasts: it parses the JSON extra with Gson, posts a
 * notification that opens MainActivity with the model, and posts an EventBus event of type
 * TYPE_INFO_CENTER. Other actions and a null parse result are ignored.
 */
package com.fennovel.app.modules.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/** 告警推送：通知栏提示（点击打开消息中心），并点亮菜单上的消息红点 */
public class PushReceiver extends BroadcastReceiver {
	private static final String CHANNEL = "alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		NotifiPushModel model = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), NotifiPushModel.class);
		if (model == null) {
			return;
		}
		Intent open = new Intent(context, MainActivity.class).putExtra("type", 1).putExtra("msg_model", model)
				.putExtra("msg_click", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager nm = MainApplication.getNotificationManager();
		// From Android O a notification needs a channel; creating one with an existing id makes no
		// duplicate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.msg_center), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The id is the current time cut to int, so each alarm gets its own entry instead of
		// replacing the last one; FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
		// later.
		nm.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.logo)
				.setContentTitle(model.devName + " " + model.statusName).setContentText(model.message).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build());
		EventBus.getDefault().post(new EventBusModel<Object>(EventBusModel.TYPE_INFO_CENTER));
	}
}
