/*
 * Shows remote photographs grouped into rows, where each row is a MsgInfo whose result list holds
 * one group's MediaBeans, shown as a date above a non-scrolling grid. Each refresh builds a new
 * RemotePhotographMediaAdapter for the grid, hands it to every bean through the bean's adapter
 * field and loads the beans into it. Grid taps act on state kept on the RemotePhotograph activity.
 * In choose mode a tap toggles a bean in mDeletMediaBeans and relabels the delete button;
 * otherwise it opens the photo browser.
 */
package com.fennovel.app.modules.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.remote.RemotePhotograph;
import com.fennovel.app.views.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class RemotePhotographListAdapter extends BaseViewHolderAdapter<MsgInfo<MediaBean>, RemotePhotographListAdapter.ViewHolder>
{
	private RemotePhotograph mRemotePhoto;
	
	public RemotePhotographListAdapter(Context ctx, ImageHelper imgloader)
	{
		super(ctx, imgloader);
		// The context must be a RemotePhotograph activity, or this cast throws.
		mRemotePhoto = (RemotePhotograph)ctx;
	}
	
	@Override
	public View createItemView(LayoutInflater inflater, int position)
	{
		return inflater.inflate(R.layout.remote_video_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position)
	{
		ViewHolder vViewHolder = new ViewHolder();
		// xUtils fills the holder's @ViewInject fields from the row view, matching them by
		// resource id.
		ViewUtils.inject(vViewHolder, view);
		return vViewHolder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, MsgInfo<MediaBean> value, int position)
	{
		holder.update(value);
	}
	
	class ViewHolder
	{
		@ViewInject(R.id.remote_video_date)
		public TextView mDate;
		
		@ViewInject(R.id.remote_video_media)
		public NoScrollGridView mImgsGV;
		
		MsgInfo<MediaBean> mMsgInfo;
		public void update(MsgInfo<MediaBean> msgInfo)
		{
			mMsgInfo = msgInfo;
			refresh();
		}
		
		public void refresh()
		{
		    List<MediaBean> vMediaBeans = mMsgInfo.result;
		    // The date comes from the first bean's createAt, so result must hold at least one
		    // bean; an empty list makes get(0) throw.
		    mDate.setText(DateToStringUtils.dateStr2StrYMD(vMediaBeans.get(0).createAt));
		    final RemotePhotographMediaAdapter vAdapter = new RemotePhotographMediaAdapter(mCtx, mImageLoader);
	        mImgsGV.setAdapter(vAdapter);
	        mImgsGV.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id)
                {
                    MediaBean vMediaBean = (MediaBean)parent.getItemAtPosition(position);
                    RemotePhotographMediaAdapter vAdapter = (RemotePhotographMediaAdapter)parent.getAdapter();
                    if(mRemotePhoto.isChooseModel)
                    {
                        // Each tap flips the bean's isChoose flag and keeps mDeletMediaBeans in
                        // step, adding the bean on select and removing it on deselect.
                        vMediaBean.isChoose = !vMediaBean.isChoose;
                        if(vMediaBean.isChoose)
                        {
                            mRemotePhoto.mDeletMediaBeans.add(vMediaBean);
                        }
                        else
                        {
                            mRemotePhoto.mDeletMediaBeans.remove(vMediaBean);
                        }
                        
                        // The label is left alone while it reads common_ok. Otherwise it shows
                        // delete when anything is selected and delete_all when nothing is.
                        if(!mRemotePhoto.mDeletBtn.getText().toString().equals(mCtx.getString(R.string.common_ok)))
                        {
                            mRemotePhoto.mDeletBtn.setText(mRemotePhoto.mDeletMediaBeans.size() > 0 ? R.string.delete : R.string.delete_all);
                        }
                        // Redrawing the grid lets each cell show or hide its check mark from the
                        // new flag.
                        vAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Beans with status 1 or 2 ignore taps, and a missing or empty url shows a
                        // data error toast instead of opening the browser.
                        if(vMediaBean.status == 1 || vMediaBean.status == 2)
                        {
                            return;
                        }
                        else if(vMediaBean.url == null || vMediaBean.url.length() == 0)
                        {
                            mRemotePhoto.showToast(R.string.data_error);
                        }
                        else
                        {
                            mRemotePhoto.toPhotoBrowse(position, vAdapter.getList());
                        }
                    }
                }
            });
	        for (MediaBean mediaBean : vMediaBeans) {
	            mediaBean.adapter = vAdapter;
            }
	        vAdapter.setData(vMediaBeans);
	        vAdapter.notifyDataSetChanged();
		}
		
	}
}
