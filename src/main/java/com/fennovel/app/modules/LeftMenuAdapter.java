/*
 * Supplies the left menu list's rows, one per entry of Constant.images, with each row's icon and
 * label taken from Constant.images and Constant.menuNames at the same position. Rows are recycled
 * through a ViewHolder kept in the view's tag. The message center row shows a red dot while
 * MainActivity.flag is set.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;

public class LeftMenuAdapter extends BaseAdapter {

	private int[] images = Constant.images;

	private int[] menuNames = Constant.menuNames;

	Context mContext;

	public LeftMenuAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The count comes from images, so menuNames must hold at least as many entries.
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_mainview_menu_listitem, null);
			vHolder.menuImage = (ImageView) convertView.findViewById(R.id.imgv_menu_listitem);
			vHolder.menuTextView = (TextView) convertView.findViewById(R.id.tv_menu_listitem);
			vHolder.redPoint = (ImageView) convertView.findViewById(R.id.imgv_menu_new_notify);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.menuImage.setBackgroundResource(images[position]);
		vHolder.menuTextView.setText(menuNames[position]);
		// The static flag is read at bind time, so a change shows only when rows are bound again.
		// Both branches set visibility because a recycled row may have been the dot row.
		if (MainActivity.flag && Constant.menuNames[position] == R.string.msg_center) {// 显示红点
			vHolder.redPoint.setVisibility(ImageView.VISIBLE);
		} else {
			vHolder.redPoint.setVisibility(ImageView.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView menuImage;
		TextView menuTextView;
		ImageView redPoint;
	}
}
