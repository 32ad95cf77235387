/*
 * Shows one list row per fence alert. The base adapter asks createItemView for a row inflated from
 * the item layout, then createAndBindViewHolder for a holder whose fields xUtils fills from that
 * row by view id, then bindDataToView to fill it. The status icon is read from the current car in
 * GlobalData, not from the alert.
 */
package com.fennovel.app.modules.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FenceAlert;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FenceAlertAdapter extends BaseViewHolderAdapter<FenceAlert, FenceAlertAdapter.ViewHolder>
{

	public FenceAlertAdapter(Context ctx, ImageHelper imgloader)
	{
		super(ctx, imgloader);
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position)
	{
		return inflater.inflate(R.layout.fecen_alert_list_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position)
	{
		ViewHolder viewHolder = new ViewHolder();
		ViewUtils.inject(viewHolder, view);
		return viewHolder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, FenceAlert fenceAlert, int position)
	{
		// Status 0 picks the offline drawable. Any other value, including codes the app may not
		// know, picks the online one. Because the car is read at bind time, rows bound together
		// always share one icon.
		if (GlobalData.getCar().status == 0)
		{
			holder.mState.setImageResource(R.drawable.offline_fence);
		}
		else
		{
			holder.mState.setImageResource(R.drawable.online_fence);
		}
		// Only the name comes from the alert. The mToleft view is injected but left as the layout
		// sets it.
		holder.mName.setText(fenceAlert.geoname);
	}

	static class ViewHolder
	{
		@ViewInject(R.id.img)
		public ImageView mState;

		@ViewInject(R.id.name)
		public TextView mName;

		@ViewInject(R.id.toleft)
		public ImageView mToleft;
	}
}
