/*
 * Adapter that turns a list of image URLs into one ImageView per page and loads each one through
 * Universal Image Loader.
 */
package com.fennovel.app.modules.remote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 图片浏览的每一页 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mUrls;
	private ImageLoader mImageLoader;

	public ImageAdapter(Context ctx, List<String> urls, ImageLoader loader) {
		mContext = ctx;
		mUrls = urls;
		mImageLoader = loader;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no pages are shown.
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is reused only when it is an ImageView; the placeholder is set before
		// loading so a reused view does not keep showing the previous URL's picture until the
		// loader replaces it.
		ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageResource(R.drawable.default_photo_icon);
		mImageLoader.displayImage(mUrls.get(position), iv);
		return iv;
	}
}
