/*
 * Narrows BaseViewHolderAdapter to grid items built from one layout resource. The base hooks
 * forward to createViewHolder and bind, dropping the position, and the image loader comes from the
 * BaseActivity passed in.
 */
package com.fennovel.app.modules.misc.album;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.List;

/** 相册网格的适配器基类 */
public abstract class JMImageBaseAdapter<T, VH> extends BaseViewHolderAdapter<T, VH> {
	private int mItemLayoutId;

	public JMImageBaseAdapter(BaseActivity ctx, List<T> datas, int itemLayoutId) {
		super(ctx, ctx.getImageLoaderHelper());
		mItemLayoutId = itemLayoutId;
		setData(datas);
	}

	public abstract VH createViewHolder(View convertView);

	public abstract void bind(VH holder, T itemData);

	/** 显示本地图片 */
	public void loadImage(ImageView iv, String filePath) {
		mImageLoader.loadImage("file://" + filePath, iv);
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		// Inflating with a null parent ignores the layout root's layout params.
		return inflater.inflate(mItemLayoutId, null);
	}

	@Override
	public VH createAndBindViewHolder(View view, int position) {
		return createViewHolder(view);
	}

	@Override
	public void bindDataToView(VH holder, T data, int position) {
		bind(holder, data);
	}
}
