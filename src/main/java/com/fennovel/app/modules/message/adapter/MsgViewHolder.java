/*
 * Holds the views of one message row for MsgAdapter.
 */
package com.fennovel.app.modules.message.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MsgViewHolder {
	TextView mTime;
	TextView mMsg;
	ImageView mImage;
}
