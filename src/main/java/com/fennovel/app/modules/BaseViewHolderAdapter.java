/*
 * Implements BaseAdapter over an internal list and leaves row creation and binding to subclasses.
 * getView creates a row and its holder only when no recycled view is offered, stores the holder in
 * the view's tag, and binds data on every call.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类创建行布局与ViewHolder，并把数据绑定到ViewHolder。
 */
public abstract class BaseViewHolderAdapter<T, VH> extends BaseAdapter {
	protected Context mCtx;
	protected ImageHelper mImageLoader;
	private List<T> mList = new ArrayList<T>();

	public BaseViewHolderAdapter(Context ctx, ImageHelper imgloader) {
		mCtx = ctx;
		mImageLoader = imgloader;
	}

	public abstract View createItemView(LayoutInflater inflater, int position);

	public abstract VH createAndBindViewHolder(View view, int position);

	public abstract void bindDataToView(VH holder, T data, int position);

	/** 替换数据 */
	public void setData(List<T> data) {
		// Copies the given list, so later changes to the caller's list do not reach the adapter;
		// neither this nor addData notifies the view, so callers call notifyDataSetChanged.
		mList = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
	}

	/** 追加数据（下一页） */
	public void addData(List<T> data) {
		if (data != null) {
			mList.addAll(data);
		}
	}

	public List<T> getList() {
		// Returns the live internal list; changes made through it change the adapter's content.
		return mList;
	}

	public void removeItem(T item) {
		mList.remove(item);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		if (convertView == null) {
			convertView = createItemView(LayoutInflater.from(mCtx), position);
			holder = createAndBindViewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			// The cast holds because every row view passed back was created and tagged above.
			holder = (VH) convertView.getTag();
		}
		bindDataToView(holder, getItem(position), position);
		return convertView;
	}
}
