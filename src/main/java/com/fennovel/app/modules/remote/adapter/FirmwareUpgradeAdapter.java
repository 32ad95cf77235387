/*
 * Fills each row of a firmware file list from a FirewareFilebean and wires the row's delete and
 * upload buttons back to the hosting FirmwareUpgradeActivity. The work is split across three
 * adapter overrides: one inflates the row layout, one gathers its child views into a
 * FirmwareViewHolder, and one writes the bean's name, size and modified time into those views.
 * Both buttons pass data to the activity through its filePath field, which each click sets before
 * calling the activity.
 */
package com.fennovel.app.modules.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FirewareFilebean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.remote.FirmwareUpgradeActivity;

public class FirmwareUpgradeAdapter extends BaseViewHolderAdapter<FirewareFilebean, FirmwareViewHolder> {
	
	public FirmwareUpgradeAdapter(Context ctx, ImageHelper imgloader)
	{
		super(ctx, imgloader);
	}
	
	@Override
	public View createItemView(LayoutInflater inflater, int position)
	{
		return inflater.inflate(R.layout.file_updata_apk_list_item,null);
	}
	
	@Override
	public FirmwareViewHolder createAndBindViewHolder(View view, int position)
	{
		FirmwareViewHolder vFirmwareViewHolder = new FirmwareViewHolder();
        vFirmwareViewHolder.opration_layout = view.findViewById(R.id.opration_layout);
        vFirmwareViewHolder.file_icon = (ImageView) view.findViewById(R.id.file_icon);
        vFirmwareViewHolder.file_state = (ImageView) view.findViewById(R.id.file_state);
        vFirmwareViewHolder.file_name = (TextView) view.findViewById(R.id.file_name);
        vFirmwareViewHolder.file_creation = (TextView) view.findViewById(R.id.file_creation);
    	vFirmwareViewHolder.file_sync_del_btn = (TextView) view.findViewById(R.id.file_sync_del_btn);
        vFirmwareViewHolder.file_size = (TextView) view.findViewById(R.id.file_size);
        vFirmwareViewHolder.file_sync_updata_btn = (TextView) view.findViewById(R.id.file_sync_updata_btn);
        return vFirmwareViewHolder;
	}

	@Override
	public void bindDataToView(final FirmwareViewHolder holder, final FirewareFilebean fileBean, int position)
	{
		// The context given to the constructor must be a FirmwareUpgradeActivity, or this cast
		// throws ClassCastException.
		final FirmwareUpgradeActivity vFirmwareUpgradeActivity = (FirmwareUpgradeActivity) mCtx;
		// The bean's isopen flag decides whether the row's operation buttons are shown, and the
		// expand icon is set to match that state.
		if(fileBean.isopen)
		{
			holder.opration_layout.setVisibility(View.VISIBLE);
			holder.file_state.setImageResource(R.drawable.file_expand_open);
		}
		else
		{
			holder.opration_layout.setVisibility(View.GONE);
			holder.file_state.setImageResource(R.drawable.file_expand_close);
		}
		holder.file_name.setText(fileBean.file.getName());
		holder.file_icon.setImageResource(R.drawable.default_file_icon);
		holder.file_size.setText(AppUtil.formateFileSize(fileBean.file.length()));
		// The pattern gives the year, month, day, hour and minute of the file's last modification,
		// followed by a fixed suffix.
		holder.file_creation.setText(DateToStringUtils.longToDateFormat(fileBean.file.lastModified(),"yyyy-MM-dd HH:mm")+" 更新");
		
		holder.file_sync_del_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The row's absolute path is written to the activity's shared filePath before the
				// call, because showDelDialog takes no argument.
				vFirmwareUpgradeActivity.filePath=fileBean.absPath;
				vFirmwareUpgradeActivity.showDelDialog();
			}
		});
		holder.file_sync_updata_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vFirmwareUpgradeActivity.filePath=fileBean.absPath;
				// The row's upload button is passed to enableButton with false before uploadFile
				// runs, and filePath already holds this row's path by then.
				vFirmwareUpgradeActivity.enableButton(holder.file_sync_updata_btn,false);
				vFirmwareUpgradeActivity.uploadFile();
			}
		});
	}
}
