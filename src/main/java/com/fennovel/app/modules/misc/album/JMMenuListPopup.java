/*
 * Shows a focusable popup list of folders labelled with name and count, and reports the tapped
 * folder to a listener. Labels are built in the order of datas, so a row's position indexes datas
 * directly.
 */
package com.fennovel.app.modules.misc.album;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fennovel.app.R;

import java.util.ArrayList;
import java.util.List;

/** 选择图片文件夹的弹出列表 */
public class JMMenuListPopup extends PopupWindow {
	public interface OnImageDirSelected {
		void onSelectedDir(JMImageFloderInfo floder);
	}

	private OnImageDirSelected mListener;

	public JMMenuListPopup(Context ctx, int width, int height, final List<JMImageFloderInfo> datas, View contentView) {
		super(contentView, width, height, true);
		// A background drawable is set so that touches outside the window dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setTouchable(true);
		setOutsideTouchable(true);
		List<String> names = new ArrayList<String>();
		for (JMImageFloderInfo f : datas) {
			names.add(f.getName() + " (" + f.getCount() + ")");
		}
		ListView list = (ListView) contentView.findViewById(R.id.id_list_dir);
		list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is read at click time, so it may be set after construction; with
				// none set, a tap does nothing.
				if (mListener != null) {
					mListener.onSelectedDir(datas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected l) {
		mListener = l;
	}
}
