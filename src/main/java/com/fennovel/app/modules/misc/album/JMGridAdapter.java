/*
 * Grid adapter for one folder's image names: each cell shows a placeholder, loads the file at
 * folder path plus name, and reports a tap to the listener with the full path.
 */
package com.fennovel.app.modules.misc.album;

import android.view.View;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;

import java.util.List;

public class JMGridAdapter extends
		JMImageBaseAdapter<String, JMGridAdapter.ViewHolder> {

	/**
	 * Folder that every item name is relative to; joined with "/" to form full paths.
	 */
	private String mDirPath;
	/**
	 * Receives taps; taps are ignored while it is null.
	 */
	public OnSelectImageListener mDelegate;

	public static class ViewHolder {
		ImageView mItemImage;
	}

	public JMGridAdapter(BaseActivity context, List<String> datas,
			int itemLayoutId, String dirPath) {
		super(context, datas, itemLayoutId);

		mDirPath = dirPath;
	}

	@Override
	public ViewHolder createViewHolder(View convert) {
		ViewHolder holder = new ViewHolder();
		holder.mItemImage = (ImageView) convert.findViewById(R.id.id_item_image);
		return holder;
	}

	@Override
	public void bind(ViewHolder holder, final String itemData) {
		// Cells are reused, so the placeholder and a cleared color filter reset whatever the
		// previous item left before the new image loads.
		holder.mItemImage
				.setImageResource(R.drawable.pictures_no);
		holder.mItemImage.setColorFilter(null);
		loadImage(holder.mItemImage, mDirPath + "/" + itemData);
		holder.mItemImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt here from the captured name so the click reports this item's path even
				// after the cell is reused.
				String selImagePath = mDirPath + "/" + itemData;

				if (mDelegate != null) {
					mDelegate.onSelectImage(selImagePath);
				}

			}
		});

	}

	public interface OnSelectImageListener {
		void onSelectImage(String path);
	}

}
