/*
 * Fills map fence search result rows from LocationResult items. It follows the same adapter
 * contract: inflate the row layout, inject a holder's three TextViews by id with xUtils, then copy
 * keywords, address and distance into them.
 */
package com.fennovel.app.modules.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.map.LocationResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchResultAdapter extends BaseViewHolderAdapter<LocationResult, SearchResultAdapter.ViewHolder>
{

	public SearchResultAdapter(Context ctx, ImageHelper imgloader)
	{
		super(ctx, imgloader);
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position)
	{
		return inflater.inflate(R.layout.map_fence_search_results_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position)
	{
		ViewHolder viewHolder = new ViewHolder();
		ViewUtils.inject(viewHolder, view);
		return viewHolder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, LocationResult obj, int position)
	{
		holder.keywords.setText(obj.keywords);
		// An address that contains the substring "null" anywhere, such as "Main St null", is shown
		// blank. The contains call needs obj.address itself to be non-null.
		if (obj.address.contains("null"))
		{
			holder.address.setText("");
		}
		else
		{
			holder.address.setText(obj.address);
		}
		// Distance is shown exactly as the result carries it, with no formatting here.
		holder.distance.setText(obj.distance);
	}

	static class ViewHolder
	{
		@ViewInject(R.id.keywords)
		public TextView keywords;
		@ViewInject(R.id.address)
		public TextView address;
		@ViewInject(R.id.distance)
		public TextView distance;
	}
}
