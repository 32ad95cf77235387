/*
 * Renders track history segments as rows showing start and end time, start and end address, and
 * distance. Times pass through Functions.strToHourAndMinStr1, and the distance is scaled down by
 * 1000. Each value is then formatted into a string resource through the base class's mCtx.
 */
package com.fennovel.app.modules.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class TrackHistoryAdapter extends BaseViewHolderAdapter<Segment, TrackHistoryViewHoder> {
    public TrackHistoryAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {

        View inflate = inflater.inflate(R.layout.map_track_history_item, null);
        return inflate;
    }

    @Override
    public TrackHistoryViewHoder createAndBindViewHolder(View view, int position) {
        TrackHistoryViewHoder trackHistoryViewHolder = new TrackHistoryViewHoder();
        trackHistoryViewHolder.start_text_time = (TextView) view.findViewById(R.id.start_text_time);
        trackHistoryViewHolder.start_address = (TextView) view.findViewById(R.id.start_address);
        trackHistoryViewHolder.end_text_time = (TextView) view.findViewById(R.id.end_text_time);
        trackHistoryViewHolder.end_address = (TextView) view.findViewById(R.id.end_address);
        trackHistoryViewHolder.distance_text = (TextView) view.findViewById(R.id.distance_text);
        return trackHistoryViewHolder;
    }

    @Override
    public void bindDataToView(TrackHistoryViewHoder holder, Segment model, int position) {
        // The converted time string is inserted into item_start_time_text as its single format
        // argument; the end time below takes the same path with item_end_time_text.
        String stTime = Functions.strToHourAndMinStr1(model.startTime);
        holder.start_text_time.setText(mCtx.getString(R.string.item_start_time_text,stTime));
        holder.start_address.setText(model.startAddr);
        String endTime = Functions.strToHourAndMinStr1(model.endTime);
        holder.end_text_time.setText(mCtx.getString(R.string.item_end_time_text,endTime));
        holder.end_address.setText(model.endAddr);
        // Dividing by 1000.0 forces floating-point division, so a distance of 2500 becomes 2.5
        // rather than 2; the boxed Float is then passed as the format argument.
        Float dis =(float) (model.distance/1000.0);
        String result = mCtx.getString(R.string.item_distance_text,dis);
        holder.distance_text.setText(result);
    }
}
