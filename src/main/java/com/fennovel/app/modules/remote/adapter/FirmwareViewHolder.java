/*
 * Holds one firmware row's views; FirmwareUpgradeAdapter fills it from findViewById lookups and
 * reads it whenever a row is bound.
 */
package com.fennovel.app.modules.remote.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FirmwareViewHolder
{
	public View opration_layout;
	public  TextView file_name;
	public  TextView file_creation;
	public  TextView file_size;
	public  ImageView file_state;
	public  ImageView file_icon;
	public  TextView  file_sync_updata_btn;
	public  TextView  file_sync_del_btn;
}
