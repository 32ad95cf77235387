/*
 * Shows a list of data-package rows, one per FlowInfoModel. createItemView inflates the row
 * layout, createAndBindViewHolder looks up its seven views into a FlowViewHoder, and
 * bindDataToView writes one model's values into the holder it is given. The row shows the package
 * title, a progress bar of remaining flow against total flow, the remaining amount, used and total
 * text, and the expiry date.
 */
package com.fennovel.app.modules.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FlowInfoModel;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class FlowQueryAdater extends BaseViewHolderAdapter<FlowInfoModel, FlowViewHoder> {

    public FlowQueryAdater(Context context, ImageHelper imgloader) {
        super(context, imgloader);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // Inflated with no parent, and the position is not used, so every row gets the same
        // layout.
        return inflater.inflate(R.layout.mall_flow_query_item,null);
    }

    @Override
    public FlowViewHoder createAndBindViewHolder(View view, int position) {
        FlowViewHoder vFlowViewHoder = new FlowViewHoder();
        vFlowViewHoder.mLimitTime = (TextView) view.findViewById(R.id.end_time);
        vFlowViewHoder.mData = (TextView) view.findViewById(R.id.flow_size);
        vFlowViewHoder.mOverplusHint = (TextView)view.findViewById(R.id.flow_overplus_hint);
        vFlowViewHoder.mOverplus = (TextView)view.findViewById(R.id.flow_overplus);
        vFlowViewHoder.mUsed = (TextView) view.findViewById(R.id.flow_used);
        vFlowViewHoder.mAll = (TextView) view.findViewById(R.id.flow_all);
        vFlowViewHoder.mProgressBar = (ProgressBar) view.findViewById(R.id.progress_flow);
        return vFlowViewHoder;
    }

    @Override
    public void bindDataToView(FlowViewHoder holder, FlowInfoModel flowInfoModel, int position) {
        holder.mData.setText(flowInfoModel.packageTitle);
        // The bar's maximum is the total flow and its progress is the remaining flow, so it shows
        // the share left; for example, total 1024 with 256 remaining fills a quarter of the bar.
        holder.mProgressBar.setMax(flowInfoModel.packageFlow);
        holder.mProgressBar.setProgress(flowInfoModel.packageRemFlow);
        // The hint is replaced only for type 1; for any other type the view keeps the text it
        // already has.
        if (flowInfoModel.packageType==1){
            holder.mOverplusHint.setText(R.string.month_overplus);
        }
        // Appending "" turns the int into a String, because setText(int) would treat the number as
        // a string resource id.
        holder.mOverplus.setText(flowInfoModel.packageRemFlow+"");
        holder.mUsed.setText(flowInfoModel.packageUseFlowStr);
        holder.mAll.setText(flowInfoModel.packageFlowStr);
        holder.mLimitTime.setText(flowInfoModel.expiryDateStr);
    }
}
