/*
 * Draws each cell of a remote photo group's grid: the bean's image, loaded by url, and a check
 * mark for choose mode, both driven by state on the RemotePhotograph activity.
 */
package com.fennovel.app.modules.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.remote.RemotePhotograph;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RemotePhotographMediaAdapter extends BaseViewHolderAdapter<MediaBean, RemotePhotographMediaAdapter.ViewHolder>
{
	RemotePhotograph mRemotePhoto;
	
	public RemotePhotographMediaAdapter(Context ctx, ImageHelper imgloader)
	{
		super(ctx, imgloader);
		mRemotePhoto = (RemotePhotograph)ctx;
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position)
	{
		return inflater.inflate(R.layout.remote_photograph_gridview_item,null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position)
	{
		ViewHolder vViewHolder = new ViewHolder();
		ViewUtils.inject(vViewHolder, view);
		return vViewHolder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, MediaBean mediaBean, int position)
	{
		holder.update(mediaBean);
	}

	class ViewHolder
	{
		@ViewInject(R.id.img)
		public ImageView mImg;
		
		@ViewInject(R.id.cloose_iv)
		public ImageView mClooseIv;
		
		MediaBean mValue;
		public void update(MediaBean pMediaBean)
		{
			mValue = pMediaBean;
			refresh();
		}
		
		public void refresh()
		{
		    // Every cell takes the same mImgLayoutParams object from the activity, so all cells
		    // share one size.
		    mImg.setLayoutParams(mRemotePhoto.mImgLayoutParams);
			mImageLoader.loadImage(mValue.url, mImg);
			// In choose mode the check mark follows isChoose. Outside it, the mark is hidden and
			// isChoose is reset, so a redrawn cell carries no selection into the next choose
			// session.
			if(mRemotePhoto.isChooseModel)
			{
                mClooseIv.setVisibility(mValue.isChoose ? View.VISIBLE : View.GONE);
			}
			else
			{
			    mClooseIv.setVisibility(View.GONE);
			    mValue.isChoose = false;
			}
		}
	}
}
