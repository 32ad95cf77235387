/*
 * Renders nearby-search results as a keywords line, with the first match of the current search
 * text coloured red, above an optional address line. The search text comes from setmActext and is
 * read on every bind, so it needs setting before rows are bound.
 */
package com.fennovel.app.modules.map.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.map.LocationResult;

public class SertchNearestAdapter extends BaseViewHolderAdapter<LocationResult, SertchNearestViewHolder> {
    /**
     * Search text to highlight; matching is case-sensitive because it relies on String.contains
     * and indexOf.
     */
    private String mActext;

    public SertchNearestAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
    }

    public void setmActext( String actext) {
        mActext = actext;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.map_sertchnearest_item, null);
    }

    @Override
    public SertchNearestViewHolder createAndBindViewHolder(View view, int position) {
        SertchNearestViewHolder sertchNearestViewHolder = new SertchNearestViewHolder();
        sertchNearestViewHolder.mBigAddress = (TextView) view.findViewById(R.id.tv_address_big);
        sertchNearestViewHolder.mSmallAddress = (TextView) view.findViewById(R.id.tv_address_small);
        return sertchNearestViewHolder;
    }

    @Override
    public void bindDataToView(SertchNearestViewHolder holder, LocationResult locationResult, int position) {
        // The address line is hidden when the address is empty or contains "null" anywhere.
        if (locationResult.address.indexOf("null") == -1&&!"".equals(locationResult.address)) {
            holder.mSmallAddress.setVisibility(View.VISIBLE);
        } else {
            holder.mSmallAddress.setVisibility(View.GONE);
        }
        String longText = locationResult.keywords;

        // Highlight the first occurrence of the search text in red
        if (longText.contains(mActext)) {
            // Splits the keywords around the first match: keywords "Central Park" with search text
            // "Park" give tb 8, prefix "Central ", match "Park" and an empty suffix.
            int tb = longText.indexOf(mActext);
            String text_b = longText.substring(0,tb);
            String text_m = longText.substring(tb, mActext.length() + tb);
            String text_e = longText.substring(mActext.length() + tb);
            // Only this branch goes through Html.fromHtml, so the keywords are parsed as HTML here
            // but shown as plain text in the other branch.
            holder.mBigAddress.setText(Html.fromHtml(text_b + "<font color=red>"+ text_m+ "</font>" + text_e));
        } else {
            holder.mBigAddress.setText(longText);
        }


        String detailsAddress = locationResult.address;
        holder.mSmallAddress.setText(detailsAddress);
    }
}
